/*
 * Polls the ADC channels of one device in the background and hands each reading, with its list
 * index, to a callback on the JavaFX thread. run loops while the static running flag holds,
 * calling poll, which walks every entry of the view controller's static ADC list, sends an "adc
 * read" command for it and pulls the digits out of the reply. In auto mode waitMethod repeats
 * those rounds without pause until auto or running turns false or a relay operation starts. The
 * serial path finds its streams in DeviceinfoController's maps under the parent key, while the
 * network path writes and reads the outstr and intstr fields directly. Both running and
 * relayOperationActive are static, so every instance shares them.
 */
package adc.configuration;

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

//**********************************************************************************************
//Purpose : This class is to polling the data in background to adc device
//**********************************************************************************************
public class AdcPollingThread implements DeviceDB.PollingThread {

    /**
     * Rechecked by every loop, so clearing it ends the rounds in waitMethod and makes poll and
     * setValues do nothing; poll(int) clears it itself when it drops a connection.
     */
    public Boolean auto;
    /**
     * Stays null until setProgressCallback is called, and while it is null no channel is polled at
     * all.
     */
    private Callback ProgressCallBack;
    /**
     * outstr and intstr serve only the network path; the serial path takes its streams from
     * DeviceinfoController.outsList and insList under the parent key.
     */
    public OutputStream outstr;
    public InputStream intstr;
    /**
     * Key into every DeviceinfoController map that poll(int) reads; if nothing under it is open or
     * connected, poll(int) sends nothing and returns an empty string.
     */
    public String parent; //Devicename
    /**
     * Static, so stop() on any instance ends the loop of every AdcPollingThread at its next check.
     */
    public static volatile boolean running = true;
    /**
     * Static like running: one relay operation pauses polling in every instance, and run rechecks
     * it about every 100 ms.
     */
    public static volatile boolean relayOperationActive = false;
    DeviceInfo deviceInfo;
    /**
     * When it equals 7 the serial reply is searched for digits after a line feed instead of a
     * carriage return; a PID check in poll(int) overrides this for four products.
     */
    int adccount = 0;

    //****************************************************************
    //Purpose : This method sets whether a relay operation is active (polling pauses meanwhile)
    //Parameters : boolean
    //Return Values : None
    //****************************************************************
    @Override
    public void setRelayOperationActive(boolean active) {
        AdcPollingThread.relayOperationActive = active;
    }

    //****************************************************************
    //Purpose : This method is assigning the boolean value.
    //Parameters : Boolean
    //Return Values : None
    //****************************************************************
    AdcPollingThread(Boolean auto) {
        this.auto = auto;
    }

    //****************************************************************
    //Purpose : This method will check for relays and adc running or not based on that data
    //Parameters : None
    //Return Values : None
    //****************************************************************
    @Override
    public void run() {
        if (DeviceinfoController.serialPortConnectionsList.size() >= 0) {
            // running was set by threadstart before this thread began; a stop() since then stays.
        } else {
            running = DeviceinfoController.tcp_running;
            if (!(running) && RheaController.eth_loggedNames.contains(deviceInfo.getDeviceName()) && RheaController.checkethDevice(deviceInfo.getUniqueID())) {
                running = true;
            }
        }
        // While auto is false, poll returns at once, so each pass only sleeps 100 ms and the
        // thread idles until auto or running changes.
        while (running) {
            // An IOException from waitMethod is dropped by the outer catch and the loop simply
            // goes round again while running holds.
            try {
                if (!relayOperationActive) {
                    try {
                        // Set to 1 before every round; the network path sets it back to 0 only
                        // after a reply line has been read.
                        DeviceDB.adc_running_count = 1;
                        poll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // In auto mode waitMethod keeps polling until auto or running turns false or a
                // relay operation begins, and only then does this loop go on.
                if (auto) {
                    waitMethod();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {

            }
        }
    }

    //****************************************************************
    //Purpose : This method is to stop the running thread
    //Parameters : None
    //Return Values : None
    //****************************************************************
    public void stop() {
        // Writes the static flag, so it halts every instance; a round already inside poll still
        // goes on through the rest of the list before the loop sees the change.
        running = false;
    }

    //****************************************************************
    //Purpose : This method keeps polling while auto mode is on, the thread is running and no relay operation is active
    //Parameters : None
    //Return Values : None
    //****************************************************************
    private synchronized void waitMethod() throws IOException {
        // No sleep between rounds here; the pacing comes only from the short sleeps inside
        // poll(int). poll is synchronized on the same monitor, which Java lets this thread
        // reenter.
        while (auto && running && !relayOperationActive) {
            try {
                poll();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //****************************************************************
    //Purpose : This method polls every ADC channel in the list and reports each value (auto mode only).
    //Parameters : None
    //Return Values : None
    //****************************************************************
    private synchronized void poll() throws InterruptedException, IOException {
        // Nothing is polled until a callback has been set and auto mode is on.
        if (ProgressCallBack != null & auto) {
            // The size is taken once before the loop, so entries added during a round are only
            // picked up in the next round.
            int size = AdcConfigurationViewController.adclistView.getItems().size();
            int count;
            for (count = 0; count < size; count++) {
                String values;
                // Each reading is handed on as soon as it is read, so the UI fills in one entry at
                // a time; a channel with no open connection yields an empty string.
                values = poll(count);
                setValues(values, count);
            }
        }
    }

    //****************************************************************
    //Purpose : This method passes a polled value to the callback on the FX thread.
    //Parameters : String and int.
    //Return Values : None
    //****************************************************************
    private void setValues(String values, int count) throws InterruptedException {
        if (ProgressCallBack != null & auto) {
            // Platform.runLater makes the callback touch the UI only on the JavaFX application
            // thread; values and count are captured now, so later rounds don't change what this
            // call delivers.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ProgressCallBack.isPolling(values, count);
                }
            });
        }
    }

    //****************************************************************
    //Purpose : This method sets the progress callback.
    //Parameters : Callback
    //Return Values : None
    //****************************************************************
    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }

    //****************************************************************
    //Purpose : This method sends an adc read command for the given list entry over serial or ethernet and returns the parsed reading.
    //Parameters : Int
    //Return Values : String (result)
    //****************************************************************
    private String poll(int action) {
        // Stays empty unless one of the two paths below fills it, and is what a swallowed
        // exception leaves to be returned.
        String result = "";
        byte[] data;

        try {
            // The serial and network paths are separate ifs, not else; if both connections under
            // parent are up, a network reading replaces the serial one.
            if (DeviceinfoController.serialPortConnectionsList.get(parent) != null && DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {//add for serial
                // The entry's serial is the channel number; text that isn't an integer throws here
                // and the outer catch returns an empty string.
                int serialNumber = Integer.parseInt(AdcConfigurationViewController.adclistView.getItems().get(action).getDeviceSerial());
                data = new byte[256];
                
                if (serialNumber > 9) {
                    // Channels above 9 become letters by ASCII arithmetic: 10 gives 'A' (65), 12
                    // gives 'C', 15 gives 'F'.
                    char channelLetter = (char) (55 + serialNumber);
                    // PID 0804, or the controller's static pids equal to 0805, send the decimal
                    // number instead, so channel 12 goes out as "adc read 12\r" rather than "adc
                    // read C\r".
                    if (deviceInfo.getPid().equals("0804") || AdcConfigurationViewController.pids.equals("0805")) {
                        data = ("adc read " + serialNumber + "\r").getBytes("UTF-8");
                    } else {
                        data = ("adc read " + channelLetter + "\r").getBytes("UTF-8");
                    }
                } else {
                    // Channels of 9 or less are zero-padded by product: 5 becomes "adc read 05\r"
                    // for 0804/0805, "adc read 005\r" for the PIDs listed next, and "adc read 5\r"
                    // otherwise.
                    if (deviceInfo.getPid().equals("0804") || AdcConfigurationViewController.pids.equals("0805")) {
                        data = ("adc read 0" + serialNumber + "\r").getBytes("UTF-8");
                    } else if (deviceInfo.getPid().equals("0808") || deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A") || deviceInfo.getPid().equals("0C0F") || AdcConfigurationViewController.pids.equals("0C1A") || AdcConfigurationViewController.pids.equals("0C10") || AdcConfigurationViewController.pids.equals("0C1B")) {
                        data = ("adc read 00" + serialNumber + "\r").getBytes("UTF-8");
                    } else {
                        data = ("adc read " + serialNumber + "\r").getBytes("UTF-8");
                    }
                }
                // The 10 ms sleeps before and after the write give the device a gap between
                // commands and time to answer before the single read below.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                }
                DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                }
                try {
                    data = new byte[256];
                    // One read of up to 256 bytes; a reply that is longer or arrives in parts is
                    // cut at what this read gets, and a return of -1 makes the String constructor
                    // throw, leaving the result empty.
                    int bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
                    String outputData = new String(data, 0, bytes);
                    result = outputData;
                    if (outputData != null) {
                        outputData = outputData.trim();
                    } else {
                        this.auto = false;
                        if (DeviceinfoController.serialPortConnectionsList.get(parent) != null && DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
                            DeviceinfoController.serialPortConnectionsList.get(DeviceinfoController.obj).closePort();
                        }
                        DeviceinfoController.serialPortImgList.remove(DeviceinfoController.serialPortConnectionsList.get(DeviceinfoController.obj));
                        DeviceinfoController.serialPortConnectionsList.remove(DeviceinfoController.obj);
                        RheaController.treeViewDevices.refresh();
                        DeviceinfoController.img = false;
                    }

                    Pattern rx;
                    // Digits are sought right after the first carriage return (or line feed when
                    // adccount is 7); group 0 includes that character, which trim then removes, so
                    // "x\r1023\r\n" gives "1023".
                    if (adccount == 7) {
                        rx = Pattern.compile("\n([0-9]*)");
                    } else {
                        rx = Pattern.compile("\r([0-9]*)");
                    }
                    // These four PIDs always use the carriage-return pattern whatever adccount
                    // holds.
                    if (deviceInfo.getPid().equals("0802") || deviceInfo.getPid().equals("0801") || deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A")) {
                        rx = Pattern.compile("\r([0-9]*)");
                    }
                    if (result != null) {
                        result = result.trim();
                    } else {
                        result = "";
                        this.auto = false;
                        DeviceinfoController.serialPortConnectionsList.get(DeviceinfoController.obj).closePort();
                        DeviceinfoController.serialPortImgList.remove(DeviceinfoController.serialPortConnectionsList.get(DeviceinfoController.obj));
                        DeviceinfoController.serialPortConnectionsList.remove(DeviceinfoController.obj);
                        RheaController.treeViewDevices.refresh();
                        DeviceinfoController.obj = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getValue().toString();
                        DeviceinfoController.img = false;
                    }
                    // If the pattern finds nothing, result remains the whole trimmed reply; if it
                    // matches a return followed by no digits, result becomes empty and the
                    // line-feed retry below runs.
                    Matcher m = rx.matcher(result);
                    if (m.find()) {
                        result = m.group(0).trim();
                    }
                    // The retry looks for digits after the first line feed of the trimmed reply,
                    // so "adc read 5\n1023" gives "1023".
                    if (result.isEmpty()) {
                        rx = Pattern.compile("\n([0-9]*)");
                        m = rx.matcher(outputData != null ? outputData.trim() : "");
                        if (m.find()) {
                            result = m.group(0).trim();
                        }
                    }

                    if (DeviceinfoController.outsList.size() > 0) {
                        DeviceinfoController.outsList.get(parent).flush();
                    }
                } catch (Exception e) {

                }
            }//end of adding for serial            
            // Network path: after a 50 ms wait it reads whatever the device has sent, and writes a
            // command only if that text contains the ">" prompt; without the prompt this path
            // leaves result untouched.
            if (DeviceinfoController.connectionsList.get(parent) != null && DeviceinfoController.connectionsList.get(parent).isConnected()) {
                data = new byte[256];
                byte[] inputdata = new byte[256];
                int bytes = 0;
                String responseData = "";
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {

                }
                // Once running has been cleared nothing is read here, responseData stays empty and
                // no command is sent.
                if (running) {
                    bytes = intstr.read(inputdata, 0, inputdata.length);
                    responseData = new String(inputdata, 0, bytes);
                }
                if (responseData.contains(">")) {
                    int serialNumber = Integer.parseInt(AdcConfigurationViewController.adclistView.getItems().get(action).getDeviceSerial());
                    try {
                        // Same letter rule as the serial path, except that the 32-channel module
                        // sends "adc read 0" plus the number, so 12 becomes "adc read 012\r\n";
                        // network commands end with "\r\n".
                        if (serialNumber > 9) {
                            char channelLetter = (char) (55 + serialNumber);
                            if (AdcConfigurationViewController.pids.equals("32 Channel Ethernet Pluggable GPIO Module")) {
                                data = ("adc read 0" + serialNumber + "\r\n").getBytes("UTF-8");
                            } else {
                                data = ("adc read " + channelLetter + "\r\n").getBytes("UTF-8");
                            }
                        } else {
                            // Here pids is compared with module names rather than hex PIDs; the
                            // three named modules pad channels of 9 or less with two zeros, as in
                            // "adc read 003\r\n", and others send no padding.
                            if (AdcConfigurationViewController.pids.equals("16 Channel Ethernet Pluggable GPIO Module") || AdcConfigurationViewController.pids.equals("32 Channel Ethernet Pluggable GPIO Module") || AdcConfigurationViewController.pids.equals("3 Channel Ethernet Relay Module")) {
                                data = ("adc read 00" + serialNumber + "\r\n").getBytes("UTF-8");
                            } else {
                                data = ("adc read " + serialNumber + "\r\n").getBytes("UTF-8");
                            }
                        }
                    } catch (UnsupportedEncodingException e) {

                    }
                    // Write errors are dropped; only a failed flush is treated as a lost
                    // connection.
                    try {
                        outstr.write(data, 0, data.length);
                    } catch (IOException e) {

                    }
                    try {
                        outstr.flush();
                    } catch (IOException ex) {
                        if (DeviceinfoController.connectionsList.get(parent) != null && DeviceinfoController.connectionsList.get(parent).isConnected()) {
                            try {
                                DeviceinfoController.connectionsList.get(parent).disconnect();
                            } catch (IOException e) {

                            }
                        }
                        // Clearing auto ends waitMethod and turns later rounds into no-ops, and
                        // removing parent from the maps makes later poll(int) calls for that key
                        // return empty.
                        this.auto = false;
                        DeviceinfoController.imgList.remove(DeviceinfoController.connectionsList.get(parent));
                        DeviceinfoController.connectionsList.remove(parent);
                        DeviceinfoController.outstrList.remove(parent);
                        DeviceinfoController.intstrList.remove(parent);
                        RheaController.treeViewDevices.refresh();
                        AdcConfigurationViewController.adclistView.refresh();
                        DeviceinfoController.img = false;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {

                    }
                    try {
                        // Reads until a line feed (byte 10), so a reply split over several packets
                        // is gathered into one line before parsing.
                        byte[] delimiter = {10};
                        bytes = DeviceDB.readUntilDelimiter(intstr, inputdata, delimiter);
                        DeviceDB.adc_running_count = 0;
                    } catch (IOException e) {
                        // A failed read yields no reading, not the prompt read before the command.
                        bytes = 0;
                    }
                    responseData = new String(inputdata, 0, bytes);
                    String outputData = responseData;
                    Pattern rx;
                    // The pattern is tried from the start of the trimmed reply: "1023\r\n" gives
                    // "1023", but a reply starting with any other character yields an empty match
                    // at position 0.
                    rx = Pattern.compile("([0-9]*)");
                    if (responseData != null) {
                        responseData = responseData.trim();
                    } else {
                        responseData = "";
                    }
                    Matcher m = rx.matcher(responseData);
                    if (m.find()) {
                        responseData = m.group(0).trim();
                    }
                    // The retry strips every ">" and trims, so "> 1023" gives "1023"; digits that
                    // follow other text are still not picked up.
                    if (responseData.isEmpty()) {
                        outputData = outputData.replaceAll(">", "");
                        rx = Pattern.compile("([0-9]*)");
                        m = rx.matcher(outputData.trim());
                        if (m.find()) {
                            responseData = m.group(0).trim();
                        }
                    }
                    result = responseData;
                }
            }
        } catch (Exception e) {

        }

        // An exception anywhere above is swallowed, and whatever result held at that moment is
        // returned, often the empty string it started as.
        return result;
    }

    //****************************************************************
    //Purpose : Callback that receives a polled value and its list index
    //Parameters : String and int
    //Return Values : None
    //****************************************************************
    public interface Callback {

        /**
         * Called on the JavaFX thread once per list entry per round, with that entry's reading
         * (possibly empty) and its index in the ADC list view.
         */
        public void isPolling(String values, int count);
    }
}
