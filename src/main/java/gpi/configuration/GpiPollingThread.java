/*
 * Polls the input channels listed in the GPI configuration view and passes each reading to a
 * callback on the JavaFX application thread. run() loops while the static running flag holds. On
 * each pass with no relay operation active, poll() walks the list rows, and poll(int) sends a
 * "gpio read" command for each row's channel over the serial port or TCP connection stored under
 * parent. With auto set, the synchronized waitMethod repeats those rounds until auto or running is
 * cleared or a relay operation starts. Because running is static, stop() on any instance ends the
 * loops of every instance.
 */
package gpi.configuration;

import deviceinfo.DeviceInfo;
import deviceinfo.DeviceinfoController;

import pelbeto.DeviceDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;

import rhea.RheaController;

public class GpiPollingThread implements DeviceDB.PollingThread {

    /**
     * Receives each reading with its row index; while it is null, poll() sends no commands at all.
     */
    private Callback ProgressCallBack;
    /**
     * Set from another thread through setRelayOperationActive; volatile so both polling loops see
     * a change at once and stop sending read commands while a relay operation runs.
     */
    private volatile boolean relayOperationActive = false;
    /**
     * Boxed flag that must be non-null before run() starts, since the loop unboxes it; poll(int)
     * clears it when flushing a TCP command fails, which ends continuous polling.
     */
    public Boolean auto;
    /**
     * TCP streams of the connection stored under parent; poll(int) reads the prompt and the reply
     * from intstr and writes commands to outstr.
     */
    public InputStream intstr;
    public OutputStream outstr;
    /**
     * Key into the connection, port, stream and icon maps of DeviceinfoController; every poll
     * looks the device up by it.
     */
    public String parent;
    /**
     * Static, so all instances share one flag; volatile so a stop() from another thread ends the
     * loops in run() and waitMethod.
     */
    public static volatile boolean running = true;
    /**
     * poll(int) reads its PID to choose the serial command format, so it must be set before a
     * serial device is polled.
     */
    DeviceInfo deviceInfo;
    
    @Override
    public void setRelayOperationActive(boolean active) {
        this.relayOperationActive = active;
    }

    GpiPollingThread(Boolean auto) throws InterruptedException {
        this.auto = auto;
    }

    @Override
    public void run() {
        if (DeviceinfoController.serialPortConnectionsList.size() >= 0) {
            // running was set by threadstart before this thread began; a stop() since then stays.
        } else {
            running = DeviceinfoController.tcp_running;
            if (!running && RheaController.eth_loggedNames.contains(deviceInfo.getDeviceName())) {
                if (RheaController.checkethDevice(deviceInfo.getUniqueID())) {
                    running = true;
                }
            }
        }
        // When auto is set, waitMethod keeps polling and returns only after auto or running is
        // cleared or a relay operation begins. The outer loop then checks running again.
        while (running) {
            // While a relay operation is active, the pass sends nothing and only rechecks the
            // flags.
            if (!relayOperationActive) {
                // Marks a round in progress; poll(int) sets it back to 0 once a TCP reply line has
                // been read.
                DeviceDB.gpi_running_count = 1;
                poll();
            }
            // With auto false, poll() returns at once, so the loop only keeps rechecking running
            // and the relay flag.
            if (auto) {
                waitMethod();
            }
        }

    }

    public void stop() {
        // Affects every instance, since running is static; each loop finishes its current poll
        // before it sees the change.
        running = false;
    }
    
    /**
     * Holds this object's monitor for as long as auto and running both stay true and no relay
     * operation is active.
     */
    synchronized private void waitMethod() {
        while (auto && running && !relayOperationActive) {
            poll();
        }
    }

    private void poll() {

        // A round needs both a callback and auto; setValues checks them again for each row, so
        // readings taken after auto is cleared are not reported.
        if (this.ProgressCallBack != null & auto) {
            int count = 0;
            // The row count is read once, so rows added during a round wait for the next one, and
            // a removed row makes poll(int) fail on its index and return "", which is still
            // reported.
            int size = GpiConfigurationViewController.gpilistView.getItems().size();
            while (count < size) {
                try {
                    String values = poll(count);
                    setValues(values, count);
                    count++;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void setValues(final String values, final int count) throws InterruptedException {
        if (this.ProgressCallBack != null & auto) {
            // Platform.runLater makes isPolling run on the JavaFX application thread in posting
            // order; values and count are final so the anonymous Runnable can capture them.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ProgressCallBack.isPolling(values, count);
                }
            });
        }
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    /**
     * Returns the reading for one row. The serial port under parent is tried first, then the TCP
     * connection, and a TCP reply replaces the serial one only when a prompt was seen; the result
     * is "" when neither connection is open or the command fails.
     */
    private String poll(int action) {
        String result = "";
        try {
            String outputData = "";

            if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) {
                if ((DeviceinfoController.serialPortConnectionsList.get(parent)).isOpen()) {
                    // The channel is the row's device serial parsed as an integer; a non-numeric
                    // value throws and the outer catch returns "".
                    final int serialNumber = Integer.parseInt(GpiConfigurationViewController.gpilistView.getItems().get(action).getDeviceSerial());
                    byte[] data = new byte[256];
                    // The format of the channel number depends on the PID: channel 12 goes out as
                    // "12" for 0804, as "012" for 0809 or 080A, and otherwise as the letter 'C'.
                    if (serialNumber > 9) {
                        // channels above 9 are addressed by a letter (10 -> 'A')
                        char channelLetter = (char) (55 + serialNumber);
                        if (deviceInfo.getPid().equals("0804")) {
                            data = ("gpio read " + serialNumber + "\r").getBytes("UTF-8");
                        } else if (deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A") || GpiConfigurationViewController.pids.equals("0805")) {
                            // Only two-digit channels get a leading zero: 12 becomes "012" while
                            // 100 stays "100".
                            if (String.valueOf(serialNumber).length() == 3) {
                                data = ("gpio read " + serialNumber + "\r").getBytes("UTF-8");
                            } else {
                                String str = "0" + serialNumber;
                                data = ("gpio read " + str + "\r").getBytes("UTF-8");
                            }
                        } else {
                            data = ("gpio read " + channelLetter + "\r").getBytes("UTF-8");
                        }
                    } else {
                        // Channel 5 goes out as "05" for 0804, "009" for 0C0F, "005" for the other
                        // listed IDs and "5" otherwise.
                        if (deviceInfo.getPid().equals("0804")) {
                            String str = "0" + serialNumber;
                            data = ("gpio read " + str + "\r").getBytes("UTF-8");
                        } else if (deviceInfo.getPid().equals("0808") || deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A") || deviceInfo.getPid().equals("0C0F") || GpiConfigurationViewController.pids.equals("0C1A") || GpiConfigurationViewController.pids.equals("0C10") || GpiConfigurationViewController.pids.equals("0805") || GpiConfigurationViewController.pids.equals("0C1B")) {
                            String str1;
                            if (deviceInfo.getPid().equals("0C0F")) {
                                // 0C0F channels are sent offset by 4, so row channel 0 is read as
                                // "004".
                                str1 = "00" + (serialNumber + 4);
                                data = ("gpio read " + str1 + "\r").getBytes("UTF-8");
                            } else {
                                str1 = "00" + (serialNumber);
                                data = ("gpio read " + str1 + "\r").getBytes("UTF-8");
                            }
                        } else {
                            data = ("gpio read " + serialNumber + "\r").getBytes("UTF-8");
                        }
                    }

                    // The command goes through the output stream stored under parent in outsList,
                    // not through the port object.
                    DeviceinfoController.outsList.get(parent).write(data, 0, data.length);

                    try {
                        // The 10 ms pause lets the reply arrive before the single read below,
                        // which takes at most 256 bytes of whatever is buffered.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    int bytes = 0;
                    data = new byte[256];
                    try {
                        // A read returning -1 makes the String constructor throw, and the catch
                        // below leaves result empty.
                        bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
                        outputData = new String(data, 0, bytes);
                        if (outputData != null) {
                            result = outputData.trim();
                        } else {
                            {
                                auto = false;
                                if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) {
                                    if ((DeviceinfoController.serialPortConnectionsList.get(parent)).isOpen()) {
                                        DeviceinfoController.serialPortConnectionsList.get(DeviceinfoController.obj).closePort();
                                    }
                                }
                                DeviceinfoController.serialPortImgList.remove(DeviceinfoController.serialPortConnectionsList.get(DeviceinfoController.obj));
                                DeviceinfoController.serialPortConnectionsList.remove(DeviceinfoController.obj);
                                RheaController.treeViewDevices.refresh();
                                DeviceinfoController.img = false;
                            }
                        }
                        // The reading is the first carriage return and the digits right after it;
                        // group(0) includes the carriage return, which trim removes, and a reply
                        // with no carriage return is kept whole.
                        Pattern rx = Pattern.compile("\r([0-9]*)");
                        if (result != null) {
                            result = result.trim();
                        } else {
                            result = "";
                        }

                        Matcher m = rx.matcher(result);

                        if (m.find()) {
                            result = m.group(0).trim();
                        }
                        // Example: the reply "gpio read 5\r\n1\r\n>" matches "\r" with no digits,
                        // so result is empty here, and the newline pattern then finds "\n1",
                        // giving "1".
                        if (result.isEmpty()) {
                            rx = Pattern.compile("\n([0-9]*)");
                            outputData = (outputData != null) ? outputData.trim() : "";
                            m = rx.matcher(outputData);
                            if (m.find()) {
                                result = m.group(0).trim();
                            }
                        }

                        // Flushes the stream under parent whenever outsList has any entry at all.
                        if (DeviceinfoController.outsList.size() > 0) {

                            DeviceinfoController.outsList.get(parent).flush();

                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (DeviceinfoController.connectionsList.get(parent) != null) {
                if ((DeviceinfoController.connectionsList.get(parent)).isConnected()) {
                    byte[] data = new byte[256];
                    byte[] inputdata = new byte[256];
                    int bytes = 0;
                    String str = "";

                    try {
                        // Waits 30 ms, then takes whatever is pending; a command is sent only if
                        // that text holds the ">" prompt, and once running is false nothing is
                        // read or sent.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                    }
                    if (running) {

                        bytes = intstr.read(inputdata, 0, inputdata.length);

                        str = new String(inputdata, 0, bytes);
                    }
                    if (str.contains(">")) {
                        final int serialNumber = Integer.parseInt(GpiConfigurationViewController.gpilistView.getItems().get(action).getDeviceSerial());
                        try {
                            // TCP modules are matched by product name and their commands end in
                            // "\r\n"; channel 12 goes out as "012" for the listed modules and as
                            // 'C' otherwise.
                            if (serialNumber > 9) {
                                final char channelLetter = (char) (55 + serialNumber);
                                if (GpiConfigurationViewController.pids.equals("16 Channel Ethernet Pluggable GPIO Module") || GpiConfigurationViewController.pids.equals("32 Channel Ethernet Pluggable GPIO Module") || GpiConfigurationViewController.pids.equals("16 Channel PoE Relay Module") || GpiConfigurationViewController.pids.equals("3 Channel Ethernet Relay Module")) {

                                    data = ("gpio read 0" + serialNumber + "\r\n").getBytes("UTF-8");

                                } else {

                                    data = ("gpio read " + channelLetter + "\r\n").getBytes("UTF-8");

                                }

                            } else {
                                // && binds tighter than ||, so the module version check applies
                                // only to the 8 Channel PoE Relay Module; channel 5 goes out as
                                // "005" for matching modules and as "5" otherwise.
                                if (GpiConfigurationViewController.pids.equals("16 Channel Ethernet Pluggable GPIO Module") || GpiConfigurationViewController.pids.equals("32 Channel Ethernet Pluggable GPIO Module") || GpiConfigurationViewController.pids.equals("8 Channel PoE Relay Module") && DeviceinfoController.module_version.equals("A0M02.01") || GpiConfigurationViewController.pids.equals("16 Channel PoE Relay Module") || GpiConfigurationViewController.pids.equals("3 Channel Ethernet Relay Module")) {

                                    data = ("gpio read 00" + serialNumber + "\r\n").getBytes("UTF-8");

                                } else {

                                    data = ("gpio read " + serialNumber + "\r\n").getBytes("UTF-8");

                                }

                            }
                        } catch (UnsupportedEncodingException ex) {
                        }

                        try {
                            // A failed write is ignored; the flush below still runs, and only a
                            // failed flush removes the connection.
                            outstr.write(data, 0, data.length);
                        } catch (IOException ex) {
                        }
                        try {
                            outstr.flush();
                        } catch (IOException ex) {
                            // Disconnects, stops auto polling, and removes the entries stored
                            // under parent so the device tree no longer shows the connection.
                            if (DeviceinfoController.connectionsList.get(parent) != null) {
                                if ((DeviceinfoController.connectionsList.get(parent)).isConnected()) {
                                    try {
                                        DeviceinfoController.connectionsList.get(parent).disconnect();
                                    } catch (IOException ex1) {
                                    }
                                }
                            }
                            auto = false;
                            DeviceinfoController.imgList.remove(DeviceinfoController.connectionsList.get(parent));
                            DeviceinfoController.connectionsList.remove(parent);
                            DeviceinfoController.outstrList.remove(parent);
                            DeviceinfoController.intstrList.remove(parent);
                            RheaController.treeViewDevices.refresh();
                            DeviceinfoController.img = false;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                        try {
                            byte[] delimiter = {10};
                            // Reads the reply up to a newline byte into inputdata, reusing the
                            // buffer that held the prompt.
                            bytes = DeviceDB.readUntilDelimiter(intstr, inputdata, delimiter);

                            // Clears the round marker that run() set, once a reply line has
                            // arrived.
                            DeviceDB.gpi_running_count = 0;
                        } catch (IOException e) {
                            // A failed read yields no reading, not the prompt read before the command.
                            bytes = 0;
                        }
                        str = new String(inputdata, 0, bytes);
                        // Reduces the reply to one digit, with "0" taking precedence: "10" gives
                        // "0", "1" gives "1", and a reply with neither digit is returned whole.
                        if (str.contains("0")) {
                            str = "0";
                        } else if (str.contains("1")) {
                            str = "1";
                        }
                        result = str;
                    }
                }
            }
        } catch (Exception e) {
            // The port of an unplugged module has no bytes to count (-1), and every row fails at
            // once: polling ends instead of flooding the JavaFX thread with reports.
            if (DeviceinfoController.serialPortConnectionsList.get(parent) != null && DeviceinfoController.serialPortConnectionsList.get(parent).bytesAvailable() < 0) {
                stop();
            }
        }
        return result;
    }

    /**
     * Called on the JavaFX application thread with one row's reading ("" when the read failed) and
     * the index of that row in gpilistView.
     */
    public interface Callback {

        public void isPolling(String data, int count);
    }
}
