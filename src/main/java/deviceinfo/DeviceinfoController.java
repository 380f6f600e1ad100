/*
 * Shows the details of the device selected in RheaController's tree, saves in-place edits through
 * DeviceDB.addDeviceNameSerialMapping, and opens or closes the device's serial or telnet
 * connection. Serial ports are opened, queried with "id get" and closed on the JavaFX thread in
 * onportConnection. Listed network modules connect in a daemon Task running etherNetConnection,
 * which posts its login and widget updates with Platform.runLater. Ports, clients and streams live
 * in static maps keyed by the selected node's text in obj, next to RheaController's id and name
 * lists. setDeviceInfo must run before UpdateDeviceDetails and any handler, because they all read
 * the static deviceInfo.
 */
package deviceinfo;

import com.fazecast.jSerialComm.SerialPort;

import de.re.easymodbus.exceptions.ModbusException;

import pelbeto.DeviceDB;

import exception.ModuleException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.net.telnet.TelnetClient;

import rhea.RheaController;

/**
 * The FXML fields belong to one pane, but most connection state is static. A controller built for
 * a newly selected device therefore sees, and can close, the ports and clients that earlier
 * instances opened.
 */
public class DeviceinfoController {

    @FXML
    GridPane informationGridPane;

    @FXML
    private TextField txtDeviceName;
    @FXML
    private TextField txtPortName;
    @FXML
    private TextField txtUserID;
    @FXML
    private TextField txtUserName;
    @FXML
    private TextField txtPassword;
    @FXML
    private Label deviceName;
    @FXML
    private Label manufacturer;
    @FXML
    private Label hostInterface;
    @FXML
    private Label userName;
    @FXML
    private Label password;
    @FXML
    private Label passwordLabel;
    @FXML
    private Label lblUserName;
    @FXML
    private Label lblPassword;
    @FXML
    private Label vidPid;
    @FXML
    private Label userID;
    @FXML
    private Label lblport;
    @FXML
    private ImageView imgEditDeviceName;
    @FXML
    private ImageView imgEditPortName;
    @FXML
    private ImageView imgEditUserID;
    @FXML
    private ImageView imgEditUserName;
    @FXML
    private ImageView imgEditPassword;
    @FXML
    private Button connect;
    @FXML
    private StackPane loadingStackPane;
    @FXML
    private Label connectionStatus;
    @FXML
    private Label loginStatus;
    @FXML
    private Label deviceType;

    /**
     * Set by the dialog's mouse-press handler: true when the press landed within 10 pixels of the
     * bottom-right corner, false otherwise. The drag handler reads it to choose between resizing
     * and moving the undecorated stage.
     */
    Boolean resizebottom = false;
    DropShadow dropShadow = new DropShadow();
    /**
     * Each of these five strings is both the tooltip text and the mode of its edit icon. The click
     * handlers compare it with the "Click to edit ..." text to decide whether to open the field or
     * save it. Changing the wording in one place but not in the matching equals test breaks that
     * toggle.
     */
    String editDeviceName = "Click to edit device name";
    String editPortName = "Click to edit port name";
    String editUserID = "Click to edit user ID";
    String editUserName = "Click to edit user name";
    String editPassword = "Click to edit password";
    /**
     * A new Task is built for every network connect or disconnect. Its progress property drives
     * progressIndicator while it runs.
     */
    Task connectWorker;
    /**
     * dx and dy hold the distance from the pointer to the dialog's bottom-right corner at the
     * moment of a resize press, and are added back while dragging. xOffset and yOffset hold the
     * scene position of a move press, and are subtracted from the screen position while dragging.
     */
    double dx = 0, dy = 0, xOffset = 0, yOffset = 0;
    final ProgressIndicator progressIndicator = new ProgressIndicator(0);
    /**
     * Shared by all five edit fields. It is raised by an Escape press and set back to 0 by
     * whichever focus listener fires next, so it is non-zero only in that short gap.
     */
    int escapeCount = 0;

    private Thread connectThread;

    /**
     * Set to true when this controller opens a serial or telnet connection and to false when it
     * closes one. It is static, so every instance sees the same value.
     */
    public static Boolean img = false;
    /**
     * These two streams belong to the serial port that was opened last. The copies for each node
     * are kept in insList and outsList, and the user ID edits use those maps, not these fields.
     */
    public static DataInputStream ins;
    public static DataOutputStream outs;
    public static DeviceInfo deviceInfo;
    public static InputStream intstr;
    public static OutputStream outstr;
    public static String pids;
    /**
     * Holds the unique id of the device last shown by UpdateDeviceDetails. checkDevice tests it
     * against RheaController.deviceIds to choose the button state.
     */
    public static int connected_device_id = 0;
    /**
     * Read again from the hostInterface label at each connect and disconnect. It is used in status
     * messages and passed to DeviceStatusTracker.updatePortStatus. Text still being typed in
     * txtPortName is not seen until it has been saved to the label.
     */
    public String portName = "";

    /**
     * Telnet state, keyed by tree node text. connectionsList maps a node to its client, imgList
     * maps the client back to the node, and outstrList and intstrList hold that client's streams.
     * The connect runnable fills all four together and the disconnect runnable empties them
     * together. The edit handlers look up a node's command stream through outstrList.
     */
    public static Map<String, TelnetClient> connectionsList = new HashMap<String, TelnetClient>();
    public static Map<TelnetClient, String> imgList = new HashMap<TelnetClient, String>();
    public static Map<String, OutputStream> outstrList = new HashMap<String, OutputStream>();
    public static Map<String, InputStream> intstrList = new HashMap<String, InputStream>();
    /**
     * Serial state, keyed the same way. A node maps to its SerialPort and the port maps back to
     * the node. outsList and insList hold the data streams built on that port. All four are filled
     * when onportConnection opens a port.
     */
    public static Map<String, SerialPort> serialPortConnectionsList = new HashMap<String, SerialPort>();
    public static Map<SerialPort, String> serialPortImgList = new HashMap<SerialPort, String>();
    public static Map<String, DataOutputStream> outsList = new HashMap<String, DataOutputStream>();
    public static Map<String, DataInputStream> insList = new HashMap<String, DataInputStream>();
    public static Map<String, Boolean> portStatusMap = new HashMap<String, Boolean>();
    /**
     * The port most recently opened by onportConnection. onportDisconnect closes this port
     * whichever node is selected.
     */
    public static SerialPort port;
    /**
     * The text of the selected tree node, used as the key into every map above. Most entry points
     * read it again from the selection before using it. The user name and password focus listeners
     * and editPassword use the value left by the last refresh.
     */
    public static String obj = "";
    /**
     * The trimmed version text read back with "ver" after a serial or telnet connect. A failed or
     * skipped read leaves the previous value in place.
     */
    public static String module_version = "";
    /**
     * The client of the latest network connect. The disconnect path only checks it for null and
     * closes the node's client found through connectionsList.
     */
    public static TelnetClient tc = null;
    /**
     * Set to true each time a network connect task is started, before its outcome is known.
     */
    public static boolean tcp_running = false;

    /**
     * Handles the Connect/Disconnect button. A blank host interface only shows a prompt. The 17
     * listed network module names start etherNetConnection on a daemon thread. Any other name
     * takes the serial path, where the button text chooses between open and close.
     */
    @FXML
    void onportConnection(ActionEvent event) throws IOException {

        // Taken from the saved label, not from the edit field, so an edit that has not been
        // committed is not used.
        portName = hostInterface.getText();
        if (portName != null && !portName.equals("")) {
            try {
                // The same 17 module names choose the network path here, in the blank-interface
                // branch below, and in UpdateDeviceDetails. A name added to one list must be added
                // to the others, or the device gets the serial handling in that place.
                if (deviceInfo.getDeviceName().equals("16 Channel Ethernet GPIO Module")
                        || deviceInfo.getDeviceName().equals("32 Channel Ethernet GPIO Module")
                        || deviceInfo.getDeviceName().equals("16 Channel Ethernet Pluggable GPIO Module")
                        || deviceInfo.getDeviceName().equals("32 Channel Ethernet Pluggable GPIO Module")
                        || deviceInfo.getDeviceName().equals("3 Channel Ethernet Relay Module")
                        || deviceInfo.getDeviceName().equals("8 Channel Ethernet Relay Module")
                        || deviceInfo.getDeviceName().equals("16 Channel Ethernet Relay Module")
                        || deviceInfo.getDeviceName().equals("32 Channel Ethernet Relay Module")
                        || deviceInfo.getDeviceName().equals("4 Channel Ethernet Solid State Relay Module")
                        || deviceInfo.getDeviceName().equals("8 Channel Ethernet Solid State Relay Module")
                        || deviceInfo.getDeviceName().equals("8 Channel PoE Relay Module")
                        || deviceInfo.getDeviceName().equals("16 Channel PoE Relay Module")
                        || deviceInfo.getDeviceName().equals("16 Channel Wifi GPIO Module")
                        || deviceInfo.getDeviceName().equals("32 Channel Wifi GPIO Module")
                        || deviceInfo.getDeviceName().equals("8 Channel Wifi Relay Module")
                        || deviceInfo.getDeviceName().equals("16 Channel Wifi Relay Module")
                        || deviceInfo.getDeviceName().equals("32 Channel Wifi Relay Module")) {
                    connectionStatus.setText("");
                    loginStatus.setText("");
                    loginStatus.setVisible(false);
                    // The indicator is reset to 0 and shown before it is bound, so a second
                    // connect does not start from the last task's final value.
                    progressIndicator.setProgress(0);
                    progressIndicator.setVisible(true);
                    // A fresh Task is needed for each press, because a JavaFX Task, like any
                    // FutureTask, runs at most once.
                    connectWorker = createConnectWorker();
                    progressIndicator.progressProperty().unbind();
                    progressIndicator.progressProperty().bind(connectWorker.progressProperty());
                    // Runs on the JavaFX thread once etherNetConnection returns. The login work
                    // that etherNetConnection posted with runLater may still be queued at that
                    // point, so hiding the indicator does not mean the login has finished.
                    connectWorker.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent t) {
                            progressIndicator.progressProperty().unbind();
                            progressIndicator.setVisible(false);
                            // The reference is cleared only when the thread still reports alive at
                            // the moment the event is handled.
                            if ((connectThread != null) && (connectThread.isAlive())) {
                                connectThread = null; //null reference to old Task
                            }
                        }
                    });
                    // Any exception that escapes etherNetConnection ends here, for example one
                    // thrown by tc.disconnect on the unconnected path. The indicator is hidden,
                    // but no status text is set and connectThread keeps its reference.
                    connectWorker.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent t) {
                            progressIndicator.progressProperty().unbind();
                            progressIndicator.setVisible(false);
                        }
                    });
                    connectThread = new Thread(connectWorker);

                    // A daemon thread does not keep the JVM running if the window closes while a
                    // connect is still blocked in tc.connect.
                    connectThread.setDaemon(true);
                    connectThread.start();
                    tcp_running = true;

                } else {

                    // Windows names containing upper-case "COM" and Linux or macOS device paths
                    // under /dev/ take the serial path. On Windows, typed names are upper-cased, so
                    // "com3" becomes "COM3". Any other name does nothing on this branch and shows
                    // no message.
                    if (portName.contains("COM") || portName.startsWith("/dev/")) {
                        // Called before both opening and closing the port, just as
                        // etherNetConnection does before its telnet work.
                        DeviceDB.getInstance().threadstop();
                        // The button's own text is the connection state: "Connect" means open the
                        // port, and any other text means close the node's port.
                        if (connect.getText().equals("Connect")) {
                            // openPort's boolean result is not used. The isOpen test below decides
                            // between the success and failure messages.
                            port = SerialPort.getCommPort(portName);
                            port.openPort();
                            if (port != null) {
                                if (port.isOpen()) {
                                    // Drops what the module sent while the port was closed, so that
                                    // "id get" below reads its own reply.
                                    port.flushIOBuffers();
                                    connectionStatus.setVisible(true);
                                    connectionStatus.setText("Serial port (" + (portName) + ") opened successfully.");
                                    connectionStatus.setTextFill(Color.web("#44a150"));
                                    loginStatus.setVisible(false);
                                    Image image = new Image(getClass().getResourceAsStream("/icons/power-button.png"));
                                    connect.setGraphic(new ImageView(image));
                                    connect.setText("Disconnect");

                                    // Refreshing lets the tree redraw the node with its new state
                                    // before the selection is read. If nothing is selected,
                                    // reading the value throws, and the outer catch reports
                                    // "Unable to open" even though the port is already open.
                                    RheaController.treeViewDevices.refresh();
                                    RheaController.treeViewDevices.requestFocus();

                                    obj = RheaController.treeViewDevices.getSelectionModel()
                                            .getSelectedItem().getValue().toString();
                                    img = true;

                                    // The port is stored in both directions under the node text.
                                    // The close branch and the user ID edits later find it through
                                    // that text.
                                    serialPortConnectionsList.put(obj, port);
                                    serialPortImgList.put(port, obj);
                                    // These wrap the port's streams. The same wrappers are stored
                                    // per node, so the user ID edits write through them.
                                    ins = new DataInputStream(port.getInputStream());
                                    outs = new DataOutputStream(port.getOutputStream());

                                    outsList.put(obj, outs);
                                    insList.put(obj, ins);
                                    // Port status is tracked by port name, for example "COM3", not
                                    // by the node text used as the map key.
                                    RheaController.DeviceStatusTracker.updatePortStatus(portName, true);

                                    // Putting the node in usb_connections and the id in deviceIds
                                    // is what makes UpdateDeviceDetails show Disconnect when this
                                    // node is selected again.
                                    RheaController.usb_connections.add(obj);
                                    RheaController.deviceIds.add(deviceInfo.getUniqueID());
                                    RheaController.usb_connectedIds.add(deviceInfo.getUniqueID());
                                    RheaController.usb_connectedNames.add(deviceInfo.getDeviceName());

                                    // The command is written with port.writeBytes, which goes
                                    // around outs, so the outs.flush that follows has none of
                                    // these bytes to send.
                                    byte[] data = new byte[256];
                                    String message = "id get";
                                    data = (message + "\r").getBytes("UTF-8");
                                    port.writeBytes(data, data.length, 0);
                                    outs.flush();
                                    try {
                                        // A 10 ms pause gives the module time to start its reply
                                        // before the read loop begins.
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {

                                    }
                                    String responseData = "";
                                    try {
                                        byte[] buffer = new byte[1024];
                                        int bytesRead;

                                        // The loop ends when read returns -1 or throws an
                                        // IOException, which the empty catch absorbs. Each pass
                                        // replaces responseData, so only the last chunk read
                                        // survives. A reply split across two reads keeps only its
                                        // tail.
                                        while ((bytesRead = ins.read(buffer)) != -1) {
                                            responseData = new String(buffer, 0, bytesRead);
                                        }
                                    } catch (java.io.IOException e) {

                                    }
                                    // The pattern matches a carriage return followed by letters,
                                    // digits and the listed symbols. For "id get\rABCDEFGH\r\n>"
                                    // the first match is "\rABCDEFGH", which trims to "ABCDEFGH".
                                    // When nothing matches, the raw reply is used as the user ID.
                                    Pattern rx = Pattern.compile("\r[a-zA-Z0-9!@#\\\\$%^&*()]*");
                                    Matcher m = rx.matcher(responseData);
                                    if (m.find()) {
                                        responseData = m.group(0).trim();
                                    }
                                    // The parsed ID is shown and copied into deviceInfo, so later
                                    // DeviceDB saves and UpdateDeviceDetails use it.
                                    userID.setVisible(true);
                                    userID.setText(responseData);
                                    deviceInfo.setUserID(userID.getText());
                                    pids = deviceInfo.getPid();
                                    // Only a pid among the 23 listed here is also asked for its
                                    // version. For every other pid, module_version keeps whatever
                                    // value it had before.
                                    if (pids.equals("0800") || pids.equals("0801") || pids.equals("0802")
                                            || pids.equals("0C00") || pids.equals("0C01") || pids.equals("0C02")
                                            || pids.equals("0C03") || pids.equals("0C04") || pids.equals("0C05")
                                            || pids.equals("0C06") || pids.equals("0C07") || pids.equals("0C0A")
                                            || pids.equals("0C0B") || pids.equals("0C0C") || pids.equals("0C0D")
                                            || pids.equals("0808") || pids.equals("0809") || pids.equals("080A")
                                            || pids.equals("5003") || pids.equals("0C0F") || pids.equals("0C10")
                                            || pids.equals("0C1A") || pids.equals("0C1B")) {

                                        // Serial
                                        data = ("ver\r").getBytes("UTF-8");
                                        // This command goes through outs rather than
                                        // port.writeBytes. Both reach the same port.
                                        outs.write(data, 0, data.length);
                                        outs.flush();
                                        try {
                                            byte[] buffer = new byte[256];
                                            try {
                                                Thread.sleep(10);
                                            } catch (Exception e) {

                                            }
                                            byte[] delimiter = new byte[]{'>'};
                                            // DeviceDB.readUntilDelimiter fills buffer from ins
                                            // with '>' as the delimiter, and the count it returns
                                            // sets how much of the buffer becomes the reply
                                            // string.
                                            int bytes = DeviceDB.readUntilDelimiter(ins, buffer, delimiter);
                                            responseData = new String(buffer, 0, bytes);

                                            // The second '\r'-separated piece is taken as the
                                            // version, so "ver\rX\r\n>" yields "X". A reply with
                                            // no '\r' has no parts[1] and leaves the version as it
                                            // was, like a failed read.
                                            String[] parts = responseData.split("\r");
                                            String version = parts[1];
                                            module_version = version.trim();
                                        } catch (java.io.IOException | ArrayIndexOutOfBoundsException e) {
                                        }
                                    }
                                } else {
                                    // When the port did not open, only the failure message is
                                    // shown. The unopened port object stays in the static port
                                    // field and is not put into any map.
                                    if (!port.isOpen()) {
                                        connectionStatus.setVisible(true);
                                        connectionStatus.setText("Unable to open " + portName + ".");
                                        connectionStatus.setTextFill(Color.web("#f30058"));
                                    }
                                }

                            }

                        } else {
                            // Closing works on the port mapped under the selected node's text, not
                            // on the static port field, so another node's connection is left
                            // alone.
                            portName = hostInterface.getText();
                            obj = RheaController.treeViewDevices.getSelectionModel().getSelectedItem()
                                    .getValue().toString();
                            try {
                                if (serialPortConnectionsList.get(obj) != null) {

                                    // The removal order matters. serialPortImgList is keyed by the
                                    // port object, which is found through
                                    // serialPortConnectionsList, so it must be removed before the
                                    // node's own entry is.
                                    if (serialPortConnectionsList.get(obj).isOpen()) {
                                        serialPortConnectionsList.get(obj).writeBytes(("\r").getBytes("UTF-8"), 1, 0);

                                        // Only the shared outs field is cleared here. The node's
                                        // entries in outsList and insList stay in their maps.
                                        outs = null;
                                        serialPortConnectionsList.get(obj).closePort();
                                        serialPortImgList.remove(serialPortConnectionsList.get(obj));
                                        serialPortConnectionsList.remove(obj);

                                        // These calls undo the open path's bookkeeping: port
                                        // status off, node out of usb_connections, and the id out
                                        // of deviceIds and RheaController's connected-id list.
                                        RheaController.DeviceStatusTracker.updatePortStatus(portName, false);

                                        RheaController.usb_connections.remove(obj);
                                        removeDeviceId(deviceInfo.getUniqueID());
                                        RheaController.removeConnectedDeviceId(deviceInfo.getUniqueID());

                                        connectionStatus.setVisible(true);
                                        connectionStatus.setText("Serial port (" + portName + ") closed successfully.");
                                        connectionStatus.setTextFill(Color.web("#44a150"));

                                        Image image = new Image(getClass().getResourceAsStream("/icons/off-button.png"));
                                        connect.setGraphic(new ImageView(image));
                                        connect.setText("Connect");

                                        RheaController.treeViewDevices.refresh();
                                        RheaController.treeViewDevices.requestFocus();

                                        obj = RheaController.treeViewDevices.getSelectionModel()
                                                .getSelectedItem().getValue().toString();
                                        img = false;
                                    }

                                } else {
                                    // No port is mapped under this node, so nothing is closed,
                                    // only the failure message is shown, and the button keeps its
                                    // text.
                                    connectionStatus.setVisible(true);
                                    connectionStatus.setText("Serial port (" + portName + ") is failed to close.");
                                    connectionStatus.setTextFill(Color.web("#f30058"));
                                }
                            } catch (Exception ex) {
                                // Any exception while closing, including a failed write of the
                                // carriage return, shows the close failure and leaves the maps as
                                // they were at that point.
                                connectionStatus.setVisible(true);
                                connectionStatus.setText("Serial port (" + portName + ") is failed to close.");
                                connectionStatus.setTextFill(Color.web("#f30058"));
                            }

                            // The user ID label is cleared after every close attempt, whether it
                            // succeeded or failed.
                            userID.setText("");
                        }
                    }

                }
            } catch (Exception ex) {
                // This catch covers the whole non-blank branch. A missing tree selection or a
                // write failure on either path therefore shows "Unable to open", even during a
                // close.
                connectionStatus.setVisible(true);
                connectionStatus.setText("Unable to open " + portName + ".");
                connectionStatus.setTextFill(Color.web("#f30058"));
            }

        } else if (deviceInfo.getDeviceName().equals("16 Channel Ethernet GPIO Module")
                || deviceInfo.getDeviceName().equals("32 Channel Ethernet GPIO Module")
                || deviceInfo.getDeviceName().equals("16 Channel Ethernet Pluggable GPIO Module")
                || deviceInfo.getDeviceName().equals("32 Channel Ethernet Pluggable GPIO Module")
                || deviceInfo.getDeviceName().equals("3 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("8 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("32 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("4 Channel Ethernet Solid State Relay Module")
                || deviceInfo.getDeviceName().equals("8 Channel Ethernet Solid State Relay Module")
                || deviceInfo.getDeviceName().equals("8 Channel PoE Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel PoE Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel Wifi GPIO Module")
                || deviceInfo.getDeviceName().equals("32 Channel Wifi GPIO Module")
                || deviceInfo.getDeviceName().equals("8 Channel Wifi Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel Wifi Relay Module")
                || deviceInfo.getDeviceName().equals("32 Channel Wifi Relay Module")) {
            // A network module with a blank address only gets a prompt. No task or thread is
            // started.
            connectionStatus.setVisible(true);
            connectionStatus.setText("Please give IP Address for connection");
            connectionStatus.setTextFill(Color.web("#f30058"));
        } else {
            // COM Port
            connectionStatus.setVisible(true);
            // Non-network devices with a blank interface are prompted for a port name instead.
            connectionStatus.setText("Please give port name for connection");
            connectionStatus.setTextFill(Color.web("#f30058"));
        }
    }

    /**
     * Closes the static port, which is the serial port opened last, whatever node is selected. It
     * leaves the per-node maps and the button text unchanged.
     */
    @FXML
    void onportDisconnect(ActionEvent event) {
        portName = hostInterface.getText();
        try {

            // A null port means no serial port has been opened since the class was loaded. An
            // existing but closed port falls through silently, with no message.
            if (port != null) {

                if (port.isOpen()) {
                    port.closePort();

                    RheaController.DeviceStatusTracker.updatePortStatus(portName, false);

                    RheaController.usb_connections.remove(obj);
                    removeDeviceId(deviceInfo.getUniqueID());
                    RheaController.removeConnectedDeviceId(deviceInfo.getUniqueID());
                    connectionStatus.setVisible(true);
                    connectionStatus.setText("Serial port (" + portName + ") closed successfully.");
                    connectionStatus.setTextFill(Color.web("#44a150"));
                }
            } else {
                connectionStatus.setVisible(true);
                connectionStatus.setText("Serial port (" + portName + ") is failed to close.");
                connectionStatus.setTextFill(Color.web("#f30058"));
            }
        } catch (Exception ex) {
            connectionStatus.setVisible(true);
            connectionStatus.setText("Serial port (" + portName + ") is failed to close.");
            connectionStatus.setTextFill(Color.web("#f30058"));
            // The failure is logged under ModuleException's logger name, not this class's.
            Logger.getLogger(ModuleException.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void initialize() {
        // Counts Escape presses. Escape hides the edit field, which takes its focus away. The
        // focus listener then sees escapeCount != 0, skips the save and resets escapeCount to 0. A cancelled edit
        // therefore never reaches DeviceDB.
        escapeCount = 0;
        // This Escape handler is attached in code. Any onKeyPressed set in FXML for the same field
        // is replaced by it.
        txtDeviceName.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().equals(KeyCode.ESCAPE)) {
                    txtDeviceName.setVisible(false);
                    deviceName.setVisible(true);
                    imgEditDeviceName
                            .setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editDeviceName = "Click to edit device name";
                    // This must run before the focus-lost listener checks escapeCount. Otherwise that
                    // listener would save the text the user just cancelled.
                    escapeCount++;

                }
            }
        });

        txtDeviceName.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                // Losing focus commits the edit, but only when it was not caused by Escape. escapeCount is
                // reset to 0 on every focus change, whether or not anything was saved. A field whose
                // pane another selection has replaced does nothing, as in the user name listener.
                if (!newPropertyValue && escapeCount == 0 && txtDeviceName.getScene() != null) {

                    deviceName.setText(txtDeviceName.getText());
                    txtDeviceName.setVisible(false);
                    deviceName.setVisible(true);
                    // The port argument is the hostInterface label text here, while the user name
                    // and password listeners pass deviceInfo.getPort().
                    DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                            deviceInfo.getPid(), deviceName.getText(), hostInterface.getText(),
                            userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());

                    imgEditDeviceName
                            .setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editDeviceName = "Click to edit device name";
                }
                escapeCount = 0;
            }
        });

        txtPortName.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().equals(KeyCode.ESCAPE)) {
                    txtPortName.setVisible(false);
                    hostInterface.setVisible(true);
                    imgEditPortName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editPortName = "Click to edit port name";
                    escapeCount++;

                }
            }
        });

        txtPortName.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                if (!newPropertyValue && escapeCount == 0 && txtPortName.getScene() != null) {
                    // The commit happens only while the deviceType label still shows deviceInfo's
                    // name, that is, while this pane still shows the current device. Otherwise the
                    // typed text is dropped and the field stays visible.
                    if (deviceInfo.getDeviceName().equals(deviceType.getText())) {

                        hostInterface.setText(txtPortName.getText());
                        txtPortName.setVisible(false);
                        hostInterface.setVisible(true);
                        // deviceInfo is updated before the DeviceDB call, because that call reads
                        // the port back through deviceInfo.getPort().
                        deviceInfo.setPort(txtPortName.getText());
                        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                                userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());


                        imgEditPortName
                                .setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                        editPortName = "Click to edit port name";
                    }
                }
                escapeCount = 0;
            }
        });

        txtUserID.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().equals(KeyCode.ESCAPE)) {
                    txtUserID.setVisible(false);
                    userID.setVisible(true);
                    imgEditUserID.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editUserID = "Click to edit user ID";
                    escapeCount++;
                }
            }
        });

        // Any text longer than 8 characters is cut to its first 8. The setText call fires this
        // listener once more with the 8-character text, which passes, so the cutting stops there.
        // Pasting "ABCDEFGHIJ" leaves "ABCDEFGH".
        txtUserID.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                if (txtUserID.getText().length() > 8) {
                    String s = txtUserID.getText().substring(0, 8);
                    txtUserID.setText(s);
                }
            }
        });

        txtUserID.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                                Boolean newPropertyValue) {
                // A user ID is written to the device only when it is exactly 8 characters. A
                // shorter one puts the edit field back with focus. It is sent over serial if this
                // node's port is open, and over telnet if a client exists. Nothing is done once
                // another selection has replaced this pane.
                if (!newPropertyValue && escapeCount == 0 && txtUserID.getScene() != null) {

                    txtUserID.setVisible(false);
                    imgEditUserID.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editUserID = "Click to edit user ID";

                    // obj is read from the selection again here, because a different node may have
                    // been selected since UpdateDeviceDetails ran.
                    obj = RheaController.treeViewDevices.getSelectionModel().getSelectedItem()
                            .getValue().toString();

                    if (serialPortConnectionsList.get(obj) != null) {

                        if (serialPortConnectionsList.get(obj).isOpen()) {
                            try {
                                // The label takes the typed text before the length check, so a
                                // short ID is shown in the label even though it is never sent or
                                // saved.
                                userID.setText(txtUserID.getText());
                                if (userID.getText().length() != 8) {
                                    connectionStatus.setText("User ID must be exactly 8 characters.");
                                    connectionStatus.setVisible(true);
                                    connectionStatus.setTextFill(Color.web("#f30058"));
                                    txtUserID.setVisible(true);
                                    userID.setVisible(true);
                                    // Focus goes back to the field. Its next loss of focus runs
                                    // this listener again, so the user stays in the field until
                                    // the ID has 8 characters or Escape is pressed.
                                    txtUserID.requestFocus();
                                    txtUserID.requestLayout();

                                }
                                if (userID.getText().length() == 8) {

                                    byte[] data = new byte[256];
                                    // The serial command sent here ends in "\r\r\n", for example
                                    // "id set ABCDEFGH\r\r\n". editUserID sends the same ID ending
                                    // in a single "\r".
                                    String message = "id set " + userID.getText() + "\r";
                                    data = (message + "\r\n").getBytes("UTF-8");
                                    outsList.get(obj).write(data, 0, data.length);
                                    // The write and the flush are 100 ms apart, and that pause
                                    // blocks the JavaFX thread for its whole length.
                                    Thread.sleep(100);
                                    outsList.get(obj).flush();

                                    userID.setText(txtUserID.getText());
                                    txtUserID.setVisible(false);
                                    userID.setVisible(true);
                                    connectionStatus.setText("");
                                    loginStatus.setText("");

                                    DeviceDB.getInstance()
                                            .addDeviceNameSerialMapping(deviceInfo, deviceType.getText(), deviceInfo.getPid(),
                                                    deviceName.getText(), hostInterface.getText(),
                                                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                                    imgEditUserID
                                            .setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                                    editUserID = "Click to edit user ID";

                                }
                            } catch (Exception e) {
                            }

                        }
                    }

                    // The telnet path is checked on its own, after the serial one. A node with
                    // entries in both maps would have the ID sent on both connections.
                    if (connectionsList.get(obj) != null) {
                        if (connectionsList.get(obj).isConnected()) {

                            userID.setText(txtUserID.getText());
                            if (userID.getText().length() != 8) {
                                connectionStatus.setText("User ID must be exactly 8 characters.");
                                connectionStatus.setVisible(true);
                                connectionStatus.setTextFill(Color.web("#f30058"));
                                txtUserID.setVisible(true);
                                txtUserID.requestFocus();
                                txtUserID.requestLayout();

                            }
                            if (userID.getText().length() == 8) {
                                try {
                                    byte[] data = new byte[256];

                                    // The telnet form ends in "\r\n", for example "id set
                                    // ABCDEFGH\r\n".
                                    data = ("id set " + userID.getText() + "\r\n").getBytes("UTF-8");
                                    outstrList.get(obj).write(data, 0, data.length);
                                    outstrList.get(obj).flush();

                                    userID.setText(txtUserID.getText());
                                    txtUserID.setVisible(false);
                                    userID.setVisible(true);
                                    connectionStatus.setText("");
                                    loginStatus.setText("");
                                    DeviceDB.getInstance()
                                            .addDeviceNameSerialMapping(deviceInfo, deviceType.getText(), deviceInfo.getPid(),
                                                    deviceName.getText(), hostInterface.getText(),
                                                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                                    imgEditUserID.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                                    editUserID = "Click to edit user ID";

                                } catch (IOException e) {
                                    System.err.println("Exception while connecting:" + e.getMessage());
                                }
                            }
                        }
                    }

                }
                escapeCount = 0;
            }
        });

        txtUserName.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().equals(KeyCode.ESCAPE)) {
                    txtUserName.setVisible(false);
                    userName.setVisible(true);
                    imgEditUserName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editUserName = "Click to edit user name";
                    escapeCount++;

                }
            }
        });

        txtUserName.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                // A field whose pane another selection has replaced does nothing: deviceInfo and obj
                // already name the newly selected device.
                if (!newPropertyValue && escapeCount == 0 && txtUserName.getScene() != null) {

                    txtUserName.setVisible(false);
                    userName.setVisible(true);
                    imgEditUserName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editUserName = "Click to edit user name";

                    // The name is stored and sent only when obj has a connected client. In every
                    // other case the typed name is neither kept nor saved, unlike the Enter and
                    // click paths through editUserName.
                    if (connectionsList.get(obj) != null) {

                        if (connectionsList.get(obj).isConnected()) {
                            deviceInfo.setUserName(txtUserName.getText());
                            userName.setText(txtUserName.getText());
                            // The name is saved to DeviceDB before "usr set" is sent, so a failed
                            // send still leaves the local copy changed.
                            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                    deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                            try {
                                byte[] data = new byte[256];
                                data = ("usr set " + deviceInfo.getUserName() + "\r\n").getBytes("UTF-8");
                                outstrList.get(obj).write(data, 0, data.length);
                                outstrList.get(obj).flush();
                            } catch (IOException e) {
                                System.err.println("Exception while connecting:" + e.getMessage());
                            }

                        }
                    }

                }
                escapeCount = 0;
            }
        });

        txtPassword.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().equals(KeyCode.ESCAPE)) {
                    txtPassword.setVisible(false);
                    password.setVisible(false);
                    passwordLabel.setVisible(true);
                    imgEditPassword.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editPassword = "Click to edit password";
                    escapeCount++;

                }
            }
        });

        txtPassword.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                // A field whose pane another selection has replaced does nothing: deviceInfo and obj
                // already name the newly selected device.
                if (!newPropertyValue && escapeCount == 0 && txtPassword.getScene() != null) {
                    txtPassword.setVisible(false);
                    password.setVisible(false);
                    passwordLabel.setVisible(true);
                    imgEditPassword.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                    editPassword = "Click to edit password";
                    // With no client for obj, the password is stored and saved locally. With a
                    // connected client it is also sent as "pass set". With a client that exists
                    // but is disconnected, it is only stored. A non-null entry means the map is
                    // not empty, so the size test always holds there.
                    if (connectionsList.get(obj) == null) {
                        deviceInfo.setPassword(txtPassword.getText());
                        password.setText(txtPassword.getText());
                        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                                userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                    } else if ((connectionsList.size() > 0)) {

                        if (connectionsList.get(obj).isConnected()) {
                            deviceInfo.setPassword(txtPassword.getText());
                            password.setText(txtPassword.getText());
                            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                    deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                            try {
                                byte[] data = new byte[256];
                                data = ("pass set " + deviceInfo.getPassword() + "\r\n").getBytes("UTF-8");
                                outstrList.get(obj).write(data, 0, data.length);
                                outstrList.get(obj).flush();
                            } catch (IOException e) {
                                System.err.println("Exception while connecting:" + e.getMessage());
                            }

                        } else {
                            deviceInfo.setPassword(txtPassword.getText());
                            password.setText(txtPassword.getText());
                            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                    deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                        }
                    }
                }
                escapeCount = 0;
            }
        });
    }

    /**
     * A new Tooltip with the current mode text is installed on every hover, so the tooltip follows
     * the edit/save toggle.
     */
    @FXML
    void onImgEditDeviceNameMouseEntered(MouseEvent event) {
        imgEditDeviceName.setEffect(dropShadow);
        Tooltip.install(imgEditDeviceName, new Tooltip(editDeviceName));
    }

    @FXML
    void onImgEditDeviceNameMouseExited(MouseEvent event) {
        imgEditDeviceName.setEffect(null);
    }

    @FXML
    void onImgEditDeviceNameClick(MouseEvent event) {
        // The first click opens the field and switches the icon and tooltip to the save mode. The
        // second click commits the same way Enter does.
        if (editDeviceName.equals("Click to edit device name")) {
            txtDeviceName.setVisible(true);
            deviceName.setVisible(false);
            // The field starts from deviceInfo's friendly name property, not from the label. A
            // label edited but not saved into that property is not reflected.
            txtDeviceName.setText(deviceInfo.getFrendlyName().get());
            imgEditDeviceName.setImage(new Image(this.getClass().getResourceAsStream("/icons/enter.png")));
            editDeviceName = "Press Enter to save this field";
            txtDeviceName.requestFocus();
        } else {
            // Saving hides the field and takes its focus, so the focus listener then saves the
            // same text a second time.
            deviceName.setText(txtDeviceName.getText());
            txtDeviceName.setVisible(false);
            deviceName.setVisible(true);
            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                    deviceInfo.getPid(), deviceName.getText(), hostInterface.getText(),
                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());

            imgEditDeviceName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editDeviceName = "Click to edit device name";
        }
    }

    @FXML
    void onDeviceNameKeyPressed(KeyEvent e) {
        // Escape restores the label without saving. Unlike the handlers added in initialize, this
        // one does not touch escapeCount.
        if (e.getCode().toString() == "ESCAPE") {
            txtDeviceName.setVisible(false);
            deviceName.setVisible(true);
            imgEditDeviceName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editDeviceName = "Click to edit device name";
        }
    }

    /**
     * Enter commits the name. Hiding the field takes its focus, so the focus listener in
     * initialize also runs and saves the same values again.
     */
    @FXML
    void OntxtDeviceNameAction(ActionEvent event) {
        deviceName.setText(txtDeviceName.getText());
        txtDeviceName.setVisible(false);
        deviceName.setVisible(true);
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                deviceInfo.getPid(), deviceName.getText(), hostInterface.getText(),
                userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
        imgEditDeviceName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
        editDeviceName = "Click to edit device name";
    }

    @FXML
    void onImgEditPortNameMouseEntered(MouseEvent event) {
        imgEditPortName.setEffect(dropShadow);
        Tooltip.install(imgEditPortName, new Tooltip(editPortName));
    }

    @FXML
    void onImgEditPortNameMouseExited(MouseEvent event) {
        imgEditPortName.setEffect(null);
    }

    @FXML
    void onImgEditPortNameClick(MouseEvent event) {
        // The port field starts from deviceInfo.getPort(). The save path writes the text back to
        // both the label and deviceInfo before saving.
        if (editPortName.equals("Click to edit port name")) {
            txtPortName.setVisible(true);
            hostInterface.setVisible(false);
            txtPortName.setText(deviceInfo.getPort());
            imgEditPortName.setImage(new Image(this.getClass().getResourceAsStream("/icons/enter.png")));
            editPortName = "Press Enter to save this field";
            txtPortName.requestFocus();
        } else {
            hostInterface.setText(txtPortName.getText());
            txtPortName.setVisible(false);
            hostInterface.setVisible(true);
            deviceInfo.setPort(txtPortName.getText());
            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                    deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(), userID.getText(),
                    deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());

            imgEditPortName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editPortName = "Click to edit port name";
        }
    }

    /**
     * Each key press adds another upper-casing listener on Windows, so the field gains one
     * listener per key press. Each listener leaves text that is already upper-case unchanged.
     */
    @FXML
    void onPortNameKeyPressed(KeyEvent e) {
        String osName = System.getProperty("os.name");
        if (e.getCode().toString() == "ESCAPE") {
            txtPortName.setVisible(false);
            hostInterface.setVisible(true);
            imgEditPortName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editPortName = "Click to edit port name";
        }
        if (osName.toLowerCase().contains("windows")) {
            txtPortName.textProperty().addListener((ov, oldValue, newValue) -> {
                // setText inside the listener fires the listeners again, but upper-case text
                // equals itself, so no further change is reported and the cycle stops. Typing
                // "com3" gives "COM3".
                txtPortName.setText(newValue.toUpperCase());
            });
        }

    }

    @FXML
    void OntxtPortNameAction(ActionEvent event) {
        hostInterface.setText(txtPortName.getText());
        txtPortName.setVisible(false);
        hostInterface.setVisible(true);
        deviceInfo.setPort(txtPortName.getText());
        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(), userID.getText(),
                deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
        imgEditPortName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
        editPortName = "Click to edit port name";
    }

    @FXML
    void onImgEditUserIDMouseEntered(MouseEvent event) {
        imgEditUserID.setEffect(dropShadow);
        Tooltip.install(imgEditUserID, new Tooltip(editUserID));
    }

    @FXML
    void onImgEditUserIDMouseExited(MouseEvent event) {
        imgEditUserID.setEffect(null);
    }

    @FXML
    void onImgEditUserIDClick(MouseEvent event) {
        // The user ID field starts from the label text, which holds the ID last read from the
        // device or typed.
        if (editUserID.equals("Click to edit user ID")) {
            txtUserID.setVisible(true);
            userID.setVisible(false);
            txtUserID.setText(userID.getText());
            imgEditUserID.setImage(new Image(this.getClass().getResourceAsStream("/icons/enter.png")));
            editUserID = "Press Enter to save this field";
            txtUserID.requestFocus();
        } else {

            // Exceptions from editUserID are logged here, while the Enter path below drops them.
            try {
                editUserID();
            } catch (Exception ex) {
                Logger.getLogger(DeviceinfoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @FXML
    void onUserIDKeyPressed(KeyEvent e) {
        if (e.getCode().toString() == "ESCAPE") {
            txtUserID.setVisible(false);
            userID.setVisible(true);
            imgEditUserID.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editUserID = "Click to edit user ID";
        }
    }

    /**
     * Enter saves through editUserID. Hiding the field also takes its focus, so the focus listener
     * may run the same checks and send the same ID again.
     */
    @FXML
    void OntxtUserIDAction(ActionEvent event) {
        try {
            editUserID();
        } catch (Exception e) {
            // do nothing
        }
    }

    @FXML
    void onImgEditUserNameMouseEntered(MouseEvent event) {
        imgEditUserName.setEffect(dropShadow);
        Tooltip.install(imgEditUserName, new Tooltip(editUserName));
    }

    @FXML
    void onImgEditUserNameMouseExited(MouseEvent event) {
        imgEditUserName.setEffect(null);
    }

    @FXML
    void onImgEditUserNameClick(MouseEvent event) {
        if (editUserName.equals("Click to edit user name")) {
            txtUserName.setVisible(true);
            userName.setVisible(false);
            // The field starts from deviceInfo's stored user name, not from the label.
            txtUserName.setText(deviceInfo.getUserName());
            imgEditUserName.setImage(new Image(this.getClass().getResourceAsStream("/icons/enter.png")));
            editUserName = "Press Enter to save this field";
            txtUserName.requestFocus();
        } else {
            editUserName();
        }
    }

    @FXML
    void onUserNameKeyPressed(KeyEvent e) {
        if (e.getCode().toString() == "ESCAPE") {
            txtUserName.setVisible(false);
            userName.setVisible(true);
            imgEditUserName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editUserName = "Click to edit user name";
        }

    }

    @FXML
    void OntxtUserNameAction(ActionEvent event) {
        editUserName();
    }

    @FXML
    void onImgEditPasswordMouseEntered(MouseEvent event) {
        imgEditPassword.setEffect(dropShadow);
        Tooltip.install(imgEditPassword, new Tooltip(editPassword));
    }

    @FXML
    void onImgEditPasswordMouseExited(MouseEvent event) {
        imgEditPassword.setEffect(null);
    }

    @FXML
    void onImgEditPasswordClick(MouseEvent event) {
        // Both password labels are hidden while the field is open, and the field starts from
        // deviceInfo's stored password.
        if (editPassword.equals("Click to edit password")) {
            password.setVisible(false);
            passwordLabel.setVisible(false);
            txtPassword.setText(deviceInfo.getPassword());
            txtPassword.setVisible(true);
            imgEditPassword.setImage(new Image(this.getClass().getResourceAsStream("/icons/enter.png")));
            editPassword = "Press Enter to save this field";
            txtPassword.requestFocus();
        } else {
            editPassword();
        }

        // Label.toString includes the label's text, so these tests see the last login message. The
        // dialog opens after both open and save clicks when a telnet client exists, the message
        // names neither a bad password nor a bad user name, this device's name is among the
        // logged-in names, and RheaController.checkethDevice accepts its id.
        if (connectionsList.size() > 0 && !loginStatus.toString().contains("Bad Password")
                && !loginStatus.toString().contains("Bad UserName.")
                && (RheaController.eth_loggedNames.contains(deviceInfo.getDeviceName()))
                && (RheaController.checkethDevice(deviceInfo.getUniqueID()))) {
            checkCredentials();
        }
    }

    @FXML
    void onPasswordKeyPressed(KeyEvent e) {
        if (e.getCode().toString() == "ESCAPE") {
            txtPassword.setVisible(false);
            password.setVisible(false);
            passwordLabel.setVisible(true);
            imgEditPassword.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editPassword = "Click to edit password";
        }
    }

    @FXML
    void OntxtPasswordAction(ActionEvent event) {
        editPassword();
    }

    /**
     * When deviceIds is a List, the cast selects remove(Object) over remove(int). Without it, id 3
     * would remove the fourth element instead of the value 3.
     */
    public static void removeDeviceId(int id) {
        if (RheaController.deviceIds.contains(id)) {
            RheaController.deviceIds.remove((Object) id);
        }
    }

    /**
     * Fills the pane from deviceInfo and sets obj from the selection. It chooses Connect or
     * Disconnect from RheaController's lists and sets up the port field for an IP address or a
     * serial port name. A tree selection must exist, because several lines read it without a null
     * check.
     */
    public void UpdateDeviceDetails() {
        txtDeviceName.setVisible(false);
        txtPortName.setVisible(false);
        txtUserID.setVisible(false);
        password.setVisible(false);
        passwordLabel.setVisible(true);
        deviceName.setVisible(true);
        manufacturer.setText(deviceInfo.getManufacturer());
        deviceName.setText(deviceInfo.getFrendlyName().get());
        deviceType.setText(deviceInfo.getDeviceName());
        hostInterface.setText(deviceInfo.getPort());
        // The shared progressIndicator is placed in this pane's loading area. The network connect
        // path later shows it and binds it.
        loadingStackPane.getChildren().addAll(progressIndicator);
        // With an empty VID, the grid child at index 3 is hidden and row 4 is collapsed to zero
        // height. Otherwise the label reads, for example, "0xABCD / 0x0C00".
        if (deviceInfo.getVid().isEmpty()) {
            informationGridPane.getChildren().get(3).setVisible(false);
            informationGridPane.getRowConstraints().get(4).setMinHeight(0);
            informationGridPane.getRowConstraints().get(4).setMaxHeight(0);
            vidPid.setText("");
        } else {

            vidPid.setText(String.format("0x%s / 0x%s", deviceInfo.getVid(), deviceInfo.getPid()));
        }
        // userID is blanked unless the node has a telnet client that imgList does not map back.
        // The button logic below sets it again in every branch.
        if (connectionsList.get(RheaController.treeViewDevices.getSelectionModel()
                .getSelectedItem().getValue().toString()) != null) {
            if (imgList.size() > 0 && connectionsList.size() > 0) {
                if ((imgList.get(connectionsList.get(
                        RheaController.treeViewDevices.getSelectionModel().getSelectedItem()
                                .getValue().toString())) != null))
                    userID.setText("");
            }
        } else {
            userID.setText("");
        }
        connectionStatus.setVisible(false);
        loginStatus.setVisible(false);
        userName.setText(deviceInfo.getUserName());
        password.setText(deviceInfo.getPassword());

        // Stored so the checkDevice test below and other readers of this static field see the id
        // of the device now shown.
        connected_device_id = deviceInfo.getUniqueID();
        // Both sizes are always at least 0, so this block runs on every call. obj is set here for
        // the edit handlers whatever state the button ends up in.
        if (((connectionsList.size() >= 0) && (serialPortConnectionsList.size() >= 0))) {
            // The button shows Disconnect only when the device id is in deviceIds and the node
            // text is in the telnet or USB connection list. Every other case shows Connect and
            // clears the user ID. obj names the selected node either way, for the edits below.
            obj = String
                    .valueOf(RheaController.treeViewDevices.getSelectionModel().getSelectedItem()
                            .getValue().toString());
            if (checkDevice(connected_device_id)) {

                // Connect is shown after a failed login: a telnet client exists somewhere, the
                // last ethernet status reports a bad password or user name, and the node is in
                // neither connection list. The id can still be in deviceIds because
                // etherNetConnection adds it before the login.
                if ((connectionsList.size() > 0) && (RheaController.ethernet_status.contains("Bad Password")
                        || RheaController.ethernet_status.contains("Bad UserName"))
                        && ((!RheaController.tcp_connections.contains(obj)) || obj == null)
                        && (!RheaController.usb_connections.contains(obj))) {

                    Image image = new Image(getClass().getResourceAsStream("/icons/off-button.png"));
                    connect.setGraphic(new ImageView(image));
                    connect.setText("Connect");
                    userID.setText("");
                } else {
                    // The outer and inner tests accept the same nodes: a node in tcp_connections
                    // or usb_connections. Only then does the button show Disconnect and the label
                    // show deviceInfo's stored user ID.
                    if ((RheaController.tcp_connections.contains(obj) && obj != null)
                            || (RheaController.usb_connections.contains(obj))) {
                        if ((RheaController.usb_connections.contains(obj) && obj != null)
                                || (RheaController.tcp_connections.contains(obj))) {
                            Image image = new Image(getClass().getResourceAsStream("/icons/power-button.png"));
                            connect.setGraphic(new ImageView(image));
                            connect.setText("Disconnect");
                            userID.setText(deviceInfo.getUserID());
                        } else {
                            Image image = new Image(getClass().getResourceAsStream("/icons/off-button.png"));
                            connect.setGraphic(new ImageView(image));
                            connect.setText("Connect");
                            userID.setText("");
                        }
                    }

                    else {
                        Image image = new Image(getClass().getResourceAsStream("/icons/off-button.png"));
                        connect.setGraphic(new ImageView(image));
                        connect.setText("Connect");
                        userID.setText("");
                    }

                }
            } else {
                Image image = new Image(getClass().getResourceAsStream("/icons/off-button.png"));
                connect.setGraphic(new ImageView(image));
                connect.setText("Connect");
                userID.setText("");
            }
        }

        // Every change to the field is tested against the whole new text, so partial addresses
        // such as "192.168." are accepted while the user types.
        String regex = makePartialIPRegex();
        // Returning null rejects the change and leaves the field as it was. Typing "256" or a
        // fifth block is refused.
        UnaryOperator<TextFormatter.Change> ipAddressFilter = c -> {
            String text = c.getControlNewText();
            if (text.matches(regex)) {
                return c; // no problems, accept the change
            } else {
                return null; // reject the change
            }
        };

        // This filter accepts every change. On Windows, port names are kept upper-case by the
        // listener added below, not by this filter.
        UnaryOperator<TextFormatter.Change> portFilter = c -> {
            @SuppressWarnings("unused")
            String text = c.getControlNewText();
            return c;
        };

        // Network modules show the user name and password rows and limit the port field to IP
        // text. Every other device hides those rows and labels the field "Port".
        if (deviceInfo.getDeviceName().equals("16 Channel Ethernet GPIO Module")
                || deviceInfo.getDeviceName().equals("32 Channel Ethernet GPIO Module")
                || deviceInfo.getDeviceName().equals("16 Channel Ethernet Pluggable GPIO Module")
                || deviceInfo.getDeviceName().equals("32 Channel Ethernet Pluggable GPIO Module")
                || deviceInfo.getDeviceName().equals("3 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("8 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("32 Channel Ethernet Relay Module")
                || deviceInfo.getDeviceName().equals("4 Channel Ethernet Solid State Relay Module")
                || deviceInfo.getDeviceName().equals("8 Channel Ethernet Solid State Relay Module")
                || deviceInfo.getDeviceName().equals("8 Channel PoE Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel PoE Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel Wifi GPIO Module")
                || deviceInfo.getDeviceName().equals("32 Channel Wifi GPIO Module")
                || deviceInfo.getDeviceName().equals("8 Channel Wifi Relay Module")
                || deviceInfo.getDeviceName().equals("16 Channel Wifi Relay Module")
                || deviceInfo.getDeviceName().equals("32 Channel Wifi Relay Module")) {
            lblUserName.setVisible(true);
            userName.setVisible(true);
            txtUserName.setVisible(false);
            lblPassword.setVisible(true);
            txtPassword.setVisible(false);
            imgEditUserName.setVisible(true);
            imgEditPassword.setVisible(true);
            lblport.setText("IP Address");
            // A new formatter replaces any earlier one, so reselecting a network device keeps a
            // single IP filter.
            txtPortName.setTextFormatter(new TextFormatter<>(ipAddressFilter));
        } else {
            lblUserName.setVisible(false);
            userName.setVisible(false);
            txtUserName.setVisible(false);
            lblPassword.setVisible(false);
            password.setVisible(false);
            passwordLabel.setVisible(false);
            txtPassword.setVisible(false);
            imgEditUserName.setVisible(false);
            imgEditPassword.setVisible(false);
            lblport.setText("Port");
            String osName = System.getProperty("os.name");

            // Each call on Windows adds another upper-casing listener to the field. Text that is
            // already upper-case passes through all of them unchanged.
            if (osName.toLowerCase().contains("windows")) {
                txtPortName.setTextFormatter(new TextFormatter<>(portFilter));
                txtPortName.textProperty().addListener((ov, oldValue, newValue) -> {
                    txtPortName.setText(newValue.toUpperCase());
                });
            }
        }
        // The indicator stays hidden until onportConnection starts a network task.
        progressIndicator.setVisible(false);
    }

    /**
     * The device is stored in a static field, so the connect Task and every controller instance
     * read the same device.
     */
    public void setDeviceInfo(DeviceInfo deviceinfo) {
        deviceInfo = deviceinfo;

    }

    /**
     * Membership in RheaController.deviceIds is the first test UpdateDeviceDetails uses to decide
     * whether a device may show Disconnect.
     */
    public boolean checkDevice(int id) {
        return RheaController.deviceIds.contains(id);
    }

    /**
     * Runs on the connect Task's thread. The blocking telnet connect to port 23 happens here, and
     * the login dialogue and all widget changes are posted to the JavaFX thread. When the button
     * reads anything other than "Connect", the whole disconnect is posted with runLater.
     */
    public void etherNetConnection() throws InterruptedException, ModbusException, IOException {
        // For network modules the stored port holds the IP address typed into the port field.
        String remoteip = deviceInfo.getPort();
        int remoteport = 23;
        // A one-element array lets the anonymous Runnable read a message assigned inside the catch
        // block, which a plain local String could not be, since it would not be effectively final.
        String error_msg[] = {""};
        DeviceDB.getInstance().threadstop();
        if (connect.getText().equals("Connect")) {

            tc = new TelnetClient();
            // The login below reads on the JavaFX thread: a module that does not answer fails it
            // after 3 seconds instead of freezing the window.
            tc.setDefaultTimeout(3000);
            try {
                // A refused or timed-out connect throws here. The message is kept, a failure text
                // is posted, and tc stays unconnected, so the else branch below runs.
                tc.connect(remoteip, remoteport);
                outstr = tc.getOutputStream();
                intstr = tc.getInputStream();
                try {
                    Thread.sleep(100); // delay to check if connection opened.
                } catch (InterruptedException e1) {

                }
            } catch (IOException e1) {
                error_msg[0] = e1.getMessage();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        connectionStatus.setVisible(true);
                        connectionStatus.setTextFill(Color.web("#f30058"));
                        loginStatus.setVisible(false);
                        // The exception text is split at colons and its first piece is shown.
                        // "Connection refused: connect" becomes "Connection refused.".
                        String[] myArray = error_msg[0].split("[\\:]");
                        if (!deviceInfo.getDeviceName().equals("16 Channel Wifi GPIO Module")
                                && !deviceInfo.getDeviceName().equals("32 Channel Wifi GPIO Module")
                                && !deviceInfo.getDeviceName().equals("8 Channel Wifi Relay Module")
                                && !deviceInfo.getDeviceName().equals("16 Channel Wifi Relay Module")
                                && !deviceInfo.getDeviceName().equals("32 Channel Wifi Relay Module")) {
                            // For non-Wifi modules, the generic text is used while fewer than 3
                            // telnet connections and no USB connections exist. Otherwise the
                            // shortened exception text is shown. Wifi modules always get the Wifi
                            // connectivity text.
                            if (RheaController.tcp_connections.size() < 3 && RheaController.usb_connections.size() == 0) {
                                connectionStatus
                                        .setText("Connection failed. Please check IP address and credentials.");
                            } else {
                                connectionStatus.setText(myArray[0] + ".");
                            }
                        } else {
                            connectionStatus.setText(
                                    "Wifi not available, Cross check your wifi connectivity and try again.");
                        }
                    }
                });
            }

            // Runnables posted with Platform.runLater run in the order posted. After a failed
            // connect, the else branch below posts no message, so the one from the catch above
            // stays.
            if (tc.isConnected()) {
                // Everything in this runnable, including each blocking read, runs on the JavaFX
                // thread, where the 3-second default timeout limits how long a silent module can
                // hold it.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loginStatus.setVisible(false);
                            connectionStatus.setVisible(true);
                            connectionStatus.setTextFill(Color.web("#44a150"));
                            if (deviceInfo.getDeviceName().equals("16 Channel Wifi GPIO Module")
                                    || deviceInfo.getDeviceName().equals("32 Channel Wifi GPIO Module")
                                    || deviceInfo.getDeviceName().equals("8 Channel Wifi Relay Module")
                                    || deviceInfo.getDeviceName().equals("16 Channel Wifi Relay Module")
                                    || deviceInfo.getDeviceName().equals("32 Channel Wifi Relay Module")) {
                                connectionStatus.setText("Connection opened successfully.");
                                // The id goes into deviceIds as soon as the socket opens, before
                                // the login. A failed login leaves it there, and
                                // UpdateDeviceDetails then relies on the bad-login status to show
                                // Connect.
                                RheaController.deviceIds.add(deviceInfo.getUniqueID());
                            } else {
                                connectionStatus
                                        .setText("Ethernet connection (" + portName + ") opened successfully.");
                                RheaController.deviceIds.add(deviceInfo.getUniqueID());
                            }
                            RheaController.treeViewDevices.refresh();
                            RheaController.treeViewDevices.requestFocus();
                            // obj is read from the selection when this runnable runs. If the user
                            // selects another node during the connect, the client is filed under
                            // that node.
                            obj = RheaController.treeViewDevices.getSelectionModel().getSelectedItem()
                                    .getValue().toString();
                            img = true;
                            // The maps are filled before the login. A failed login disconnects tc
                            // but leaves these entries, so later edits find a client whose
                            // isConnected is false.
                            connectionsList.put(obj, tc);
                            imgList.put(tc, obj);
                            outstrList.put(obj, outstr);
                            intstrList.put(obj, intstr);

                            if (tc != null) {
                                byte[] data = new byte[256];
                                // The first read should hold the "User Name: " prompt. A single
                                // read of up to 256 bytes is taken, so a prompt that arrives in
                                // two pieces may be missed.
                                int bytes = intstr.read(data, 0, data.length);
                                String responseData = new String(data, 0, bytes);
                                String result = responseData;
                                // When the prompt is missing, no name is sent but the dialogue
                                // goes on. The next read must then contain "Password: " for the
                                // login to continue.
                                if (responseData.contains("User Name: ")) {

                                    String message = deviceInfo.getUserName();
                                    data = (message + "\r\n").getBytes("UTF-8");

                                    outstr.write(data, 0, data.length);
                                    outstr.flush();

                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                data = new byte[256];
                                // This read takes the reply to the user name. "Password: " without
                                // "Bad " moves on to the password. Any other reply falls to the
                                // bad user name branch.
                                bytes = intstr.read(data, 0, data.length);
                                responseData = new String(data, 0, bytes);
                                result = result + responseData;

                                if (responseData.contains("Password: ") && !responseData.contains("Bad ")) {

                                    String message = deviceInfo.getPassword();
                                    data = (message + "\r\n").getBytes("UTF-8");
                                    outstr.write(data, 0, data.length);
                                    outstr.flush();
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    byte[] inputdata = new byte[256];
                                    bytes = intstr.read(inputdata, 0, inputdata.length);
                                    responseData = new String(inputdata, 0, bytes);

                                    // A reply containing "Access " is treated as a rejected
                                    // password. Any other reply is taken as a successful login.
                                    if (!responseData.contains("Access ")) {
                                        data = new byte[256];
                                        // The ID query is sent only after a successful login,
                                        // because the module's reply to it is read as the user ID.
                                        String message1 = "id get";
                                        data = (message1 + "\r\n").getBytes("UTF-8");
                                        outstr.write(data, 0, data.length);
                                        outstr.flush();

                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e1) {

                                        }
                                        data = new byte[256];
                                        bytes = intstr.read(data, 0, data.length);
                                        responseData = new String(data, 0, bytes);
                                        // The reply has every '>' removed and is trimmed.
                                        // "ABCDEFGH\r\n>" becomes "ABCDEFGH", and an empty reply
                                        // gives an empty ID.
                                        userID.setText(responseData.isEmpty() ? ""
                                                : responseData.replaceAll(">", "").trim());
                                        deviceInfo.setUserID(userID.getText());
                                        // pids holds the device name here, not a product id as on
                                        // the serial path.
                                        pids = deviceInfo.getDeviceName();
                                        if (pids != null) {

                                            // Over telnet, only these three module names are asked
                                            // for a version. The others keep the previous
                                            // module_version.
                                            if (pids.equals("8 Channel PoE Relay Module")
                                                    || pids.equals("4 Channel Ethernet Solid State Relay Module")
                                                    || pids.equals("8 Channel Ethernet Solid State Relay Module")) {

                                                data = "ver\r\n".getBytes("UTF-8");
                                                outstr.write(data, 0, data.length);
                                                outstr.flush();
                                                try {
                                                    byte[] buffer = new byte[256];
                                                    try {
                                                        Thread.sleep(10);
                                                    } catch (Exception e) {

                                                    }
                                                    // The first read, up to '>', is dropped. The version
                                                    // comes from the second read, which ends at '\n'.
                                                    // Its first carriage-return-separated part, trimmed,
                                                    // is stored, so "X\r\n" gives "X".
                                                    byte[] delimiter = new byte[]{'>'};
                                                    bytes = DeviceDB.readUntilDelimiter(intstr, buffer,
                                                            delimiter);
                                                    responseData = new String(buffer, 0, bytes);

                                                    byte[] delimiter1 = new byte[]{'\n'};
                                                    bytes = DeviceDB.readUntilDelimiter(intstr, buffer,
                                                            delimiter1);
                                                    responseData = new String(buffer, 0, bytes);

                                                    String[] parts = responseData.split("\r");
                                                    String version = parts[0];
                                                    module_version = version.trim();
                                                } catch (java.io.IOException e) {
                                                }
                                            }
                                        }

                                        Image image = new Image(
                                                getClass().getResourceAsStream("/icons/power-button.png"));
                                        connect.setGraphic(new ImageView(image));
                                        connect.setText("Disconnect");
                                        loginStatus.setVisible(true);
                                        loginStatus.setTextFill(Color.web("#44a150"));
                                        loginStatus.setText("Logged in successfully.");
                                        // ethernet_status keeps Label.toString, which includes the
                                        // text. UpdateDeviceDetails tests it for "Bad Password"
                                        // and "Bad UserName".
                                        RheaController.ethernet_status = loginStatus.toString();

                                        // Login success is recorded in three places: port status,
                                        // the logged-in ids and names, and below, tcp_connections.
                                        // Together these let UpdateDeviceDetails and the password
                                        // click show a logged-in module.
                                        RheaController.DeviceStatusTracker.updatePortStatus(portName, true);
                                        RheaController.eth_loggedIds.add(deviceInfo.getUniqueID());
                                        RheaController.eth_loggedNames.add(deviceInfo.getDeviceName());

                                        obj = RheaController.treeViewDevices.getSelectionModel()
                                                .getSelectedItem().getValue().toString();
                                        // Adding the node to tcp_connections is what makes
                                        // UpdateDeviceDetails show Disconnect for it later.
                                        RheaController.tcp_connections.add(obj);
                                        // Logged in, the pollers wait on the module off the JavaFX thread.
                                        tc.setSoTimeout(0);

                                    } else {
                                        loginStatus.setVisible(true);
                                        loginStatus.setTextFill(Color.web("#f30058"));
                                        loginStatus.setText("Login failed - Bad Password ("
                                                + deviceInfo.getPassword() + ").");
                                        // The failure text is kept in ethernet_status as well, so
                                        // reselecting the device shows Connect even though its id
                                        // stays in deviceIds.
                                        RheaController.ethernet_status = loginStatus.toString();
                                        tc.disconnect();
                                    }
                                } else {
                                    loginStatus.setVisible(true);
                                    loginStatus.setTextFill(Color.web("#f30058"));
                                    loginStatus.setText("Login failed - Bad UserName.");
                                    RheaController.ethernet_status = loginStatus.toString();
                                    tc.disconnect();
                                }
                            }
                        } catch (IOException e) {
                            // Any IOException in the dialogue ends up here, including a read
                            // timeout. The message is shown and the socket is closed, but the map
                            // entries stay.
                            loginStatus.setVisible(true);
                            loginStatus.setTextFill(Color.web("#f30058"));
                            loginStatus.setText("Login failed - " + e.getMessage() + ".");
                            RheaController.ethernet_status = loginStatus.toString();
                            try {
                                tc.disconnect();
                            } catch (IOException closed) {
                            }
                        }

                    }
                });
            } else {
                tc.disconnect();
                // Only when connect threw no exception is the generic message posted here. Either
                // way a single failure text reaches the label.
                if ("".equals(error_msg[0])) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            connectionStatus.setVisible(true);
                            connectionStatus.setTextFill(Color.web("#f30058"));
                            connectionStatus.setText("Connection failed. Please check IP address and credentials.");
                        }
                    });
                }
            }
        }

        else {
            // The whole disconnect runs on the JavaFX thread, so it reads the selection and
            // changes widgets directly.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    portName = hostInterface.getText();
                    // tc is null only if no network connect has been started since the class
                    // loaded. In that case a failure message is posted in a nested runnable, which
                    // runs after this one.
                    if (tc != null) {
                        obj = RheaController.treeViewDevices.getSelectionModel().getSelectedItem()
                                .getValue().toString();
                        if (connectionsList.get(obj) != null) {

                            if (connectionsList.get(obj).isConnected()) {
                                try {
                                    // The node leaves tcp_connections before the disconnect is
                                    // tried, so it is removed even if disconnect throws.
                                    RheaController.tcp_connections.remove(obj);
                                    connectionsList.get(obj).disconnect();
                                } catch (IOException e) {

                                }
                                // imgList is keyed by the client found through connectionsList, so
                                // it must be cleaned before the node's connectionsList entry is
                                // removed.
                                imgList.remove(connectionsList.get(obj));
                                connectionsList.remove(obj);
                                outstrList.remove(obj);
                                intstrList.remove(obj);

                                connectionStatus.setVisible(true);
                                connectionStatus.setTextFill(Color.web("#44a150"));

                                // Port status is switched off under the label's address text,
                                // matching the name used when the login succeeded.
                                RheaController.DeviceStatusTracker.updatePortStatus(portName, false);
                                if (deviceInfo.getDeviceName().equals("16 Channel Wifi GPIO Module")
                                        || deviceInfo.getDeviceName().equals("32 Channel Wifi GPIO Module")
                                        || deviceInfo.getDeviceName().equals("8 Channel Wifi Relay Module")
                                        || deviceInfo.getDeviceName().equals("16 Channel Wifi Relay Module")
                                        || deviceInfo.getDeviceName().equals("32 Channel Wifi Relay Module")) {
                                    connectionStatus.setText("Connection closed successfully.");
                                    removeDeviceId(deviceInfo.getUniqueID());
                                } else {
                                    loginStatus.setVisible(false);
                                    connectionStatus.setText("Ethernet connection (" + portName + ") closed successfully.");
                                    removeDeviceId(deviceInfo.getUniqueID());
                                }
                                // The Object cast makes a List remove the id by value rather than
                                // by index, as in removeDeviceId.
                                if (RheaController.eth_loggedIds.contains(deviceInfo.getUniqueID())) {

                                    RheaController.eth_loggedIds.remove((Object) deviceInfo.getUniqueID());
                                    RheaController.eth_loggedNames.remove(deviceInfo.getDeviceName());
                                }
                            }
                        }

                        // The button returns to Connect whenever tc is non-null, even when this
                        // node had no connected client to close.
                        Image image = new Image(getClass().getResourceAsStream("/icons/off-button.png"));
                        connect.setGraphic(new ImageView(image));
                        connect.setText("Connect");

                        RheaController.treeViewDevices.refresh();
                        RheaController.treeViewDevices.requestFocus();

                        img = false;
                    } else {
                        // Posting from inside a runnable only queues the message behind the
                        // current one. It still runs on the JavaFX thread.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                connectionStatus.setVisible(true);
                                connectionStatus.setText("Connection failed to close.");
                                connectionStatus.setTextFill(Color.web("#f30058"));
                            }
                        });
                    }
                    // The user ID label is cleared after every disconnect attempt.
                    userID.setText("");
                }
            });
        }
    }

    /**
     * Builds a pattern that accepts any prefix of a dotted IPv4 address, so the field can be
     * filled one key at a time.
     */
    private String makePartialIPRegex() {
        // Each block accepts "" and 0 to 199 with an optional leading 0 or 1 (for example "2",
        // "25", "199" or "019"), 200 to 249, or 250 to 255. "256" and "300" fit no alternative.
        String partialBlock = "(([01]?[0-9]{0,2})|(2[0-4][0-9])|(25[0-5]))";
        String subsequentPartialBlock = "(\\." + partialBlock + ")";
        String ipAddress = partialBlock + "?" + subsequentPartialBlock + "{0,3}";
        return "^" + ipAddress;
    }

    /**
     * Returns a Task whose call runs etherNetConnection and returns 1. An exception puts the task
     * in the FAILED state handled in onportConnection.
     */
    public Task createConnectWorker() {

        return new Task() {

            @Override
            protected Object call() throws Exception {
                etherNetConnection();
                // The returned value is not read by the handlers in onportConnection. They only
                // use the state events.
                return 1;
            }
        };
    }

    /**
     * Shared by the icon's save click and Enter. It checks the serial connection first and then
     * the telnet one, and sends "id set" only for an ID of exactly 8 characters.
     */
    private void editUserID() {
        {
            txtUserID.setVisible(false);
            imgEditUserID.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
            editUserID = "Click to edit user ID";
            // obj is read from the selection again, so the ID goes to the node now selected.
            obj = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getValue()
                    .toString();
            if (serialPortConnectionsList.get(obj) != null) {

                if (serialPortConnectionsList.get(obj).isOpen()) {
                    try {

                        userID.setText(txtUserID.getText());
                        if (userID.getText().length() != 8) {
                            connectionStatus.setText("User ID must be exactly 8 characters.");
                            connectionStatus.setTextFill(Color.web("#f30058"));
                            connectionStatus.setVisible(true);
                            txtUserID.setVisible(true);
                            userID.setVisible(true);
                            txtUserID.requestFocus();
                            txtUserID.requestLayout();

                        }
                        if (userID.getText().length() == 8) {
                            byte[] data = new byte[256];
                            // The serial form sent here ends in a single "\r", for example "id set
                            // ABCDEFGH\r", unlike the focus listener's "\r\r\n".
                            String message = "id set " + userID.getText();
                            data = (message + "\r").getBytes("UTF-8");
                            outsList.get(obj).write(data, 0, data.length);
                            Thread.sleep(100);
                            outsList.get(obj).flush();

                            txtUserID.setVisible(false);
                            userID.setVisible(true);
                            userID.setText(txtUserID.getText());
                            connectionStatus.setText("");
                            loginStatus.setText("");

                            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                    deviceInfo.getPid(), deviceName.getText(), hostInterface.getText(),
                                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());

                            imgEditUserID
                                    .setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                            editUserID = "Click to edit user ID";
                            // A second flush follows the DeviceDB save. The size test only checks
                            // that some stream exists, not that obj has one.
                            if (outsList.size() > 0) {
                                outsList.get(obj).flush();

                            }

                        }
                    } catch (Exception e) {

                    }

                }
            }
            // The telnet check runs even after a serial send, using the same typed text and the
            // "\r\n" ending.
            if (connectionsList.get(obj) != null) {
                if (connectionsList.get(obj).isConnected()) {
                    userID.setText(txtUserID.getText());
                    if (userID.getText().length() != 8) {
                        connectionStatus.setText("User ID must be exactly 8 characters.");
                        connectionStatus.setVisible(true);
                        connectionStatus.setTextFill(Color.web("#f30058"));
                        txtUserID.setVisible(true);
                        txtUserID.requestFocus();
                        txtUserID.requestLayout();

                    }
                    if (userID.getText().length() == 8) {
                        try {
                            byte[] data = new byte[256];
                            data = ("id set " + userID.getText() + "\r\n").getBytes("UTF-8");
                            outstrList.get(obj).write(data, 0, data.length);
                            outstrList.get(obj).flush();

                            userID.setText(txtUserID.getText());
                            txtUserID.setVisible(false);
                            userID.setVisible(true);
                            connectionStatus.setText("");
                            imgEditUserID.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
                            editUserID = "Click to edit user ID";
                            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                    deviceInfo.getPid(), deviceName.getText(), hostInterface.getText(),
                                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());

                        } catch (IOException e) {
                            System.err.println("Exception while connecting:" + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * "usr set" is sent only when the last login did not report a bad user name and the node's
     * client is still connected. Every other path only stores the name locally and in DeviceDB.
     */
    private void editUserName() {
        txtUserName.setVisible(false);
        userName.setVisible(true);
        imgEditUserName.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
        editUserName = "Click to edit user name";
        // With no client for obj, the name is stored and saved here. The branches below can store
        // and save the same values a second time.
        if (connectionsList.get(obj) == null) {
            deviceInfo.setUserName(txtUserName.getText());
            userName.setText(txtUserName.getText());
            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                    deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(), userID.getText(),
                    deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
        }

        // With no telnet clients at all, only the local store in the last else runs.
        if (connectionsList.size() > 0) {

            // After a "Bad UserName." login message the new name is only stored locally, with no
            // "usr set" sent over the socket.
            if (!loginStatus.toString().contains("Bad UserName.")) {

                if (connectionsList.get(obj) == null) {
                    deviceInfo.setUserName(txtUserName.getText());
                    userName.setText(txtUserName.getText());
                    DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                            deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                            userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                }

                else if (connectionsList.get(obj).isConnected()) {
                    deviceInfo.setUserName(txtUserName.getText());
                    userName.setText(txtUserName.getText());
                    DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                            deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                            userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());

                    try {
                        byte[] data = new byte[256];
                        data = ("usr set " + deviceInfo.getUserName() + "\r\n").getBytes("UTF-8");
                        outstrList.get(obj).write(data, 0, data.length);
                        outstrList.get(obj).flush();

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {

                    }

                } else {
                    deviceInfo.setUserName(txtUserName.getText());
                    userName.setText(txtUserName.getText());
                    DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                            deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                            userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                }
            } else {
                deviceInfo.setUserName(txtUserName.getText());
                userName.setText(txtUserName.getText());
                DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                        deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                        userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());

            }

        } else {
            deviceInfo.setUserName(txtUserName.getText());
            userName.setText(txtUserName.getText());
            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                    deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
        }
    }

    /**
     * Mirrors editUserName for the password. The password is always stored in deviceInfo, on the
     * label and in DeviceDB, and "pass set" is sent only when obj's client is connected and the
     * login status allows it.
     */
    private void editPassword() {
        txtPassword.setVisible(false);
        password.setVisible(false);
        imgEditPassword.setImage(new Image(this.getClass().getResourceAsStream("/icons/edit.png")));
        editPassword = "Click to edit password";
        if (connectionsList.size() > 0) {

            // A status with "Bad Password" and without "Bad UserName." skips the send. With "Login
            // failed - Bad Password (x).", both tests fail and only the local store runs.
            if ((!loginStatus.toString().contains("Bad Password")) || loginStatus.toString().contains("Bad UserName.")) {

                if (connectionsList.get(obj) == null) {
                    deviceInfo.setPassword(txtPassword.getText());
                    password.setText(txtPassword.getText());
                    DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                            deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                            userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                }

                else if (connectionsList.get(obj).isConnected()) {
                    deviceInfo.setPassword(txtPassword.getText());
                    password.setText(txtPassword.getText());
                    DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                            deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                            userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                    try {
                        byte[] data = new byte[256];
                        data = ("pass set " + deviceInfo.getPassword() + "\r\n").getBytes("UTF-8");
                        outstrList.get(obj).write(data, 0, data.length);
                        outstrList.get(obj).flush();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        System.err.println("Exception while connecting:" + e.getMessage());
                    }

                } else {
                    deviceInfo.setPassword(txtPassword.getText());
                    password.setText(txtPassword.getText());
                    DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                            deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                            userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                }
            } else {
                deviceInfo.setPassword(txtPassword.getText());
                password.setText(txtPassword.getText());
                DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                        deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                        userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
            }
        } else {
            deviceInfo.setPassword(txtPassword.getText());
            password.setText(txtPassword.getText());
            DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                    deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                    userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
        }
    }

    /**
     * Opens a modal, undecorated change-password dialog. showAndWait blocks the calling click
     * handler until the dialog is closed. Save checks that all three fields are filled, that the
     * new password is confirmed, and that the current password matches the password label, before
     * storing and sending the new one.
     */
    public void checkCredentials() {
        Stage stage = new Stage();
        stage.setTitle("Change Password");
        stage.initStyle(StageStyle.UNDECORATED);
        // APPLICATION_MODAL blocks input to every other window of the application until this
        // dialog closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.toFront();
        Label oldPasswordLabel = new Label("Current password: ");
        Label newPasswordLabel = new Label("New password: ");
        Label confirmNewPasswordLabel = new Label("Confirm New password: ");
        PasswordField oldPasswordTextField = new PasswordField();
        PasswordField newPasswordTextField = new PasswordField();
        PasswordField confirmNewPasswordTextField = new PasswordField();
        Label informationLabel = new Label();
        informationLabel.setStyle("-fx-text-fill: #fda12d; -fx-font-family: Segoe UI; -fx-font-size: 16px;");
        informationLabel.setWrapText(true);
        BorderPane borderPane = new BorderPane();
        borderPane.setPadding(new Insets(5));
        GridPane gridpane = new GridPane();
        gridpane.setHgap(10);
        gridpane.setVgap(10);
        gridpane.setPadding(new Insets(10));
        borderPane.setStyle("-fx-background-color : #39617c;");
        Label mainHeaderLabel = new Label("Change Password");
        mainHeaderLabel.setStyle("-fx-text-fill: #95c45b; -fx-font-family: Segoe UI; -fx-font-size: 20px;");
        HBox hBox1 = new HBox();
        hBox1.setAlignment(Pos.CENTER);
        hBox1.getChildren().add(mainHeaderLabel);
        gridpane.add(hBox1, 4, 0, 2, 1);

        gridpane.add(oldPasswordLabel, 4, 2);
        GridPane.setHalignment(oldPasswordLabel, HPos.RIGHT);
        oldPasswordLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-family: Segoe UI; -fx-font-size: 14px;");
        gridpane.add(oldPasswordTextField, 5, 2);

        gridpane.add(newPasswordLabel, 4, 3);
        GridPane.setHalignment(newPasswordLabel, HPos.RIGHT);
        newPasswordLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-family: Segoe UI; -fx-font-size: 14px;");
        gridpane.add(newPasswordTextField, 5, 3);

        gridpane.add(confirmNewPasswordLabel, 4, 4);
        GridPane.setHalignment(confirmNewPasswordLabel, HPos.RIGHT);
        confirmNewPasswordLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-family: Segoe UI; -fx-font-size: 14px;");
        gridpane.add(confirmNewPasswordTextField, 5, 4);

        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER);
        hBox.getChildren().add(informationLabel);
        borderPane.setCenter(hBox);

        borderPane.setTop(gridpane);
        HBox hbox = new HBox();
        Button addButton = new Button("Save");
        addButton.setMinWidth(60);
        // As the default button, Save also fires on Enter from any of the three fields.
        addButton.setDefaultButton(true);
        addButton.setStyle(
                " -fx-background-radius: 0px; -fx-background-color: #95ccc9; -fx-font-family: Segoe UI; -fx-text-fill: black; -fx-font-size: 12px;");

        addButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The checks run in order, and only the first failure is shown in
                // informationLabel.
                if (oldPasswordTextField.getText().equals("")) {
                    informationLabel.setText("Please enter current password. ");

                } else if (newPasswordTextField.getText().equals("")) {
                    informationLabel.setText("Please enter new password. ");
                } else if (confirmNewPasswordTextField.getText().equals("")) {
                    informationLabel.setText("Please enter confirm new password. ");
                } else if (!newPasswordTextField.getText().equals(confirmNewPasswordTextField.getText())) {
                    informationLabel.setText("New password and confirm new password must be the same. ");
                } else if (oldPasswordTextField.getText().equals(password.getText())) {

                    // The new password is stored and sent as "pass set" only when the map is not
                    // empty and obj's client is connected. Otherwise nothing is changed.
                    if ((connectionsList.size() > 0) && connectionsList.get(obj).isConnected()) {

                        deviceInfo.setPassword(newPasswordTextField.getText());
                        password.setText(newPasswordTextField.getText());
                        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, deviceType.getText(),
                                deviceInfo.getPid(), deviceName.getText(), deviceInfo.getPort(),
                                userID.getText(), deviceInfo.getUniqueID(), deviceInfo.getUserName(), deviceInfo.getPassword());
                        try {
                            byte[] data = new byte[256];
                            data = ("pass set " + deviceInfo.getPassword() + "\r\n").getBytes("UTF-8");
                            outstrList.get(obj).write(data, 0, data.length);
                            outstrList.get(obj).flush();
                        } catch (IOException e) {

                        }
                    }
                    // The success alert appears after any matching current password, whether or
                    // not a connected client received the new one. Closing it also closes the
                    // dialog.
                    Alert alert1 = new Alert(Alert.AlertType.INFORMATION);
                    String s = "Password updated successfully.";
                    alert1.setContentText(s);
                    alert1.showAndWait();
                    stage.close();
                } else {
                    informationLabel.setText("Current password is incorrect. ");
                }
            }
        });
        Button cancelButton = new Button("Cancel");
        cancelButton.setMinWidth(60);
        cancelButton.setStyle(
                " -fx-background-radius: 0px; -fx-background-color: #95ccc9; -fx-font-family: Segoe UI; -fx-text-fill: black; -fx-font-size: 12px;");

        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stage.close();
            }
        });

        Label label = new Label();
        hbox.setSpacing(10);
        hbox.setMinHeight(20);
        hbox.setAlignment(Pos.TOP_RIGHT);
        hbox.getChildren().addAll(addButton, cancelButton, label);
        borderPane.setBottom(hbox);

        // A press within 10 pixels of the bottom-right corner starts a resize. With a 470x250
        // stage, a press at (465, 245) gives dx = 5 and dy = 5.
        borderPane.setOnMousePressed((MouseEvent event) -> {
            if (event.getX() > stage.getWidth() - 10 && event.getX() < stage.getWidth() + 10
                    && event.getY() > stage.getHeight() - 10 && event.getY() < stage.getHeight() + 10) {
                resizebottom = true;
                dx = stage.getWidth() - event.getX();
                dy = stage.getHeight() - event.getY();
            } else {
                resizebottom = false;
                // Any other press starts a move. The scene offsets keep the pressed point under
                // the pointer while dragging.
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        borderPane.setOnMouseDragged((MouseEvent event) -> {
            if (!resizebottom) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            } else {
                // Dragging the resize example to (500, 300) sets the stage to 505 by 305 pixels.
                stage.setWidth(event.getX() + dx);
                stage.setHeight(event.getY() + dy);
            }
        });
        // The dialog opens at 470 by 250 pixels, and the corner test above uses the stage's
        // current size.
        Scene scene2 = new Scene(borderPane, 470, 250);
        stage.setScene(scene2);
        stage.showAndWait();
    }

}
