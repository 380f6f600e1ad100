/*
 * Polls the on/off state of each relay row listed in
 * RelayConfigurationViewController.relaylistView and reports each result to a callback on the
 * JavaFX thread. On a serial connection it sends a text "relay read" command and scans the reply
 * for "on" or "of". On an Ethernet connection it fetches the device's status.xml and reads the
 * relayN element. The static running flag is shared by every instance, so stop() on any one ends
 * the loop of all of them. Results are only reported once setProgressCallback has been called and
 * auto is true.
 */
package relay.configuration;

import deviceinfo.DeviceInfo;
import deviceinfo.DeviceinfoController;

import pelbeto.DeviceDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javafx.application.Platform;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import rhea.Rhea;
import rhea.RheaController;

public class RelayPollingThread implements DeviceDB.PollingThread {

    private Callback ProgressCallBack;
    public Boolean auto;
    public InputStream intstr;
    public OutputStream outstr;
    public String parent;
    /**
     * Static, so it is shared by every polling thread; volatile so a stop() from another thread is
     * seen by the loops.
     */
    public static volatile boolean running = true;
    /**
     * Set from another thread through setRelayOperationActive, hence volatile.
     */
    private volatile boolean relayOperationActive = false;

    @Override
    public void setRelayOperationActive(boolean active) {
        this.relayOperationActive = active;
    }

    DeviceInfo deviceInfo;

    //whether to poll continuously
    RelayPollingThread(Boolean auto) throws InterruptedException {
        this.auto = auto;
    }

    public interface Callback {

        /**
         * value is "0" for off, "1" for on or "" when unknown; count is the row's index in the
         * relay list.
         */
        void isPolling(String value, int count);
    }
    int relaycount = 0;

    @Override
    public void run() {
        if (DeviceinfoController.serialPortConnectionsList.size() >= 0) {
            // running was set by threadstart before this thread began; a stop() since then stays.
        } else {
            running = DeviceinfoController.tcp_running;
            if (running == false) {
                if (RheaController.eth_loggedNames.contains(deviceInfo.getDeviceName()) && RheaController.checkethDevice(deviceInfo.getUniqueID())) {
                    running = true;
                }
            }
        }

        // Each turn does one pass over the rows when a relay operation is active, then stays in
        // waitMethod while auto is set.
        while (running) {
            if (relayOperationActive) {
                DeviceDB.relay_running_count = 1;
                poll();
            }
            if (auto) {
                waitMethod();
            }
        }
    }

    /**
     * Clears the shared flag, so the loops in run and waitMethod of every instance end after their
     * current pass.
     */
    public void stop() {
        running = false;
    }

    /**
     * Synchronized on this instance; repeats full passes until auto or the shared running flag
     * turns false.
     */
    private synchronized void waitMethod() {
        while (auto && running) {
            poll();
        }
    }

    private void poll() {
        // Re-reads the target device before each pass, so a change of device in the view takes
        // effect on the next pass.
        deviceInfo = RelayConfigurationViewController.relayDevice();
        // Nothing is polled unless a callback is set and auto is true.
        if (ProgressCallBack != null & auto) {
            try {
                int count = 0;
                // The row count is taken once per pass, so rows added during a pass are first
                // polled on the next one.
                int size = RelayConfigurationViewController.relaylistView.getItems().size();
                while (count < size) {
                    try {
                        try {
                            // count only advances after a row's value is reported, so a row whose
                            // read throws IOException is tried again; any other exception ends the
                            // whole pass.
                            String values = poll(count);
                            setValues(values, count);
                            count++;
                        } catch (IOException ex) {

                        }
                    } catch (InterruptedException ex1) {

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    //update the status value in javafx thread
    private void setValues(String values, int count) throws InterruptedException {
        // The same guard is checked again, since the callback or auto may have changed since the
        // pass began.
        if (ProgressCallBack != null & auto) {
            // The callback runs on the JavaFX application thread because it updates UI state.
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

    // Helper method to extract the status from the XML
    private static String getRelayStatus(String xml, int index) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejects any document with a DOCTYPE declaration, so no DTD or external entity is
            // processed; such a document fails to parse and yields null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(xml)));

            // For example, index 3 looks up <relay3>, and the text of the first match is the
            // status.
            String tagName = "relay" + index;
            NodeList nodeList = doc.getElementsByTagName(tagName);

            if (nodeList.getLength() > 0) {
                return nodeList.item(0).getTextContent();
            } else {
                return null;  // Return null if tag not found
            }
        } catch (Exception e) {
            // Any parse failure also yields null, which the caller maps to "".
            return null;
        }
    }

    /**
     * Returns "0", "1" or "" for the relay in row number; if both the serial and the Ethernet
     * checks pass, the Ethernet result is the one returned.
     */
    private String poll(int number) throws UnsupportedEncodingException, IOException {
        String result = "";
        byte[] data;
        if (DeviceinfoController.serialPortConnectionsList.get(parent) != null && DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
            // The row's device serial is the relay channel number; a value that is not numeric
            // throws NumberFormatException to the caller.
            int serialNumber = Integer.parseInt(RelayConfigurationViewController.relaylistView.getItems().get(number).getDeviceSerial());
            // Keeps the plain number, since serialNumber is rewritten below for channels above 9.
            int serialNum = serialNumber;
            data = new byte[256];

            try {
                String info;
                int bytes;
                try {
                    // Reads whatever reply is pending; if this fails, a carriage return is sent to
                    // prompt the device and its answer is read instead.
                    int numberRead = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
                    info = new String(data, 0, numberRead); //response
                } catch (Exception e) {
                    DeviceinfoController.outsList.get(parent).write("\r".getBytes("UTF-8"), 0, 1);
                    DeviceinfoController.outsList.get(parent).flush();
                    bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
                    info = new String(data, 0, bytes);
                }
                // The read command is only sent once the reply contains the ">" prompt.
                if (info.contains(">")) {
                    if (serialNumber > 9) {
                        // Channels above 9 become letters: 10 gives 65, 'A', and 15 gives 70, 'F'.
                        serialNumber = 55 + serialNumber;
                        char channelLetter = (char) serialNumber;
                        // PID "0C0E" takes the plain decimal number, for example "relay read 12";
                        // for 0C10 the number gets one leading zero ("relay read 012"); otherwise
                        // the letter is sent ("relay read B" for 11).
                        if (deviceInfo.getPid().equals("0C0E")) {
                            data = ("relay read " + serialNum + "\r").getBytes("UTF-8");
                        } else {
                            if (RelayConfigurationViewController.pids.equals("0C10")) {
                                data = ("relay read 0" + serialNum + "\r").getBytes("UTF-8");
                            } else {
                                data = ("relay read " + channelLetter + "\r").getBytes("UTF-8");
                            }
                        }
                    } else {
                        // Channels 0 to 9: "0C0E" pads to two digits ("relay read 05"), the PIDs
                        // listed below pad to three ("relay read 005"), others send the bare digit
                        // ("relay read 5").
                        if (deviceInfo.getPid().equals("0C0E")) {
                            data = ("relay read 0" + serialNumber + "\r").getBytes("UTF-8");
                        } else {
                            if (deviceInfo.getPid().equals("0C0F") || RelayConfigurationViewController.pids.equals("0C1A") || RelayConfigurationViewController.pids.equals("0C10") || RelayConfigurationViewController.pids.equals("0C1B")) {
                                data = ("relay read 00" + serialNumber + "\r").getBytes("UTF-8");

                            } else {
                                data = ("relay read " + serialNumber + "\r").getBytes("UTF-8");

                            }
                        }

                    }

                    try {
                        // Short pauses around the write give the device time before the command is
                        // sent and before its reply is read.
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                    DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
                    DeviceinfoController.outsList.get(parent).flush();

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                    }
                    try {
                        data = new byte[256];
                        // Reading stops at 'n' or 'f', the second letters of "on" and "of", so the
                        // reply ends just after the state word.
                        byte[] delimiters = new byte[]{'n', 'f'};
                        int n = DeviceDB.readUntilDelimiter(DeviceinfoController.insList.get(parent), data, delimiters);
                        String infoString = new String(data, 0, n);
                        // For example, a reply ending in "of" gives "0" and one ending in "on"
                        // gives "1"; anything else gives "".
                        if (infoString.contains("of")) {
                            result = "0";
                        } else if (infoString.contains("on")) {
                            result = "1";
                        } else {
                            result = "";
                        }
                    } catch (Exception ex) {
                    }
                    if (DeviceinfoController.outsList.size() > 0) {
                        DeviceinfoController.outsList.get(parent).flush();
                    }
                }
            } catch (Exception ex) {
                // The port of an unplugged module has no bytes to count (-1), and every row fails
                // at once: polling ends instead of flooding the JavaFX thread with reports.
                if (DeviceinfoController.serialPortConnectionsList.get(parent).bytesAvailable() < 0) {
                    stop();
                }
            }

        }

        // Ethernet path: taken only when the connection for parent is open and the port holds a
        // dotted host address.
        if (DeviceinfoController.connectionsList.get(parent) != null && DeviceinfoController.connectionsList.get(parent).isConnected() && deviceInfo.Port.contains(".")) {//ethernet
            try {
                outstr = DeviceinfoController.outstrList.get(parent);
                intstr = DeviceinfoController.intstrList.get(parent);
                int serialNumber = Integer.parseInt(RelayConfigurationViewController.relaylistView.getItems().get(number).getDeviceSerial());
                // Sets the shared static Rhea.URL from this device's port before fetching the
                // status page.
                Rhea.URL = "http://" + deviceInfo.getPort() + "/status.xml";
                String response = DeviceDB.fetchStatusData(Rhea.URL, "relay");
                // The row's serial number selects the relayN element, for example 2 reads
                // <relay2>.
                String relayStatus = getRelayStatus(response, serialNumber);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                }
                // Only "0" and "1" are kept; any other value, including null from a failed parse,
                // becomes "".
                if ("0".equals(relayStatus)) {
                    result = "0";
                } else if ("1".equals(relayStatus)) {
                    result = "1";
                } else {
                    result = "";
                }
                outstr.write("\r\n".getBytes("UTF-8"), 0, 2);
                outstr.flush();
            } catch (Exception e) {
            }
        }
        // Stays "" when neither connection applies or the reply could not be read.
        return result;
    }
}
