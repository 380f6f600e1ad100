/*
 * Shows a modal, borderless dialog that registers one device. The user picks an interface, which
 * refills a grouped list of device models and switches the address field between a serial port
 * name and an IPv4 address. On ADD the dialog checks that both choices are made and reloads the
 * saved name mappings from XML to find the lowest free ID. It then looks up the code string for
 * the chosen model and passes everything to DeviceDB, unless a heading or blank row was picked.
 * One AddDevice instance is shared through getInstance, and each call to addDevice rebuilds every
 * control field that the handlers and helper methods later read, then blocks until the window
 * closes.
 */
package deviceinfo;

import belmeria.OSPath;

import pelbeto.DeviceDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Keeps the dialog's controls and mouse-drag state as fields so the anonymous handlers registered
 * in addDevice and the private helpers can share them.
 */
public class AddDevice {

    /**
     * True while the current mouse gesture began at the bottom-right corner, which turns drags
     * into resizing instead of moving; it is set again on every press.
     */
    private Boolean resizebottom = false;

    private DeviceInfo deviceInfo;
    /**
     * Distance from the press point to the window's right and bottom edges at the start of a
     * corner resize, added back to the pointer position while dragging so each edge keeps its
     * offset from the pointer.
     */
    private double dx;
    private double dy;
    /**
     * Scene coordinates of the press for a move gesture; subtracting them from the pointer's
     * screen position keeps the same point of the window under the pointer.
     */
    private double xOffset;
    private double yOffset;

    /**
     * Model name stored by the last ADD, or the sentinel "0" when a heading or blank row was
     * chosen.
     */
    public String devicename;
    /**
     * Shared instance, created by getInstance on first use.
     */
    public static AddDevice addDevice;
    /**
     * Interface choice; its value decides the device list and whether the address field takes an
     * IP address or a port name.
     */
    ComboBox connectionTypeBox;
    ComboBox devicenameBox;
    /**
     * Read only after a null check, here and in getinterface.
     */
    ComboBox devicetype;
    /**
     * Replaced with a freshly unmarshalled model on every ADD; generateUNIQUEID reads it, so it
     * must be loaded before that call.
     */
    DeviceNameModel deviceNameMapper;
    GridPane gridPane;
    Label baudRateLabel;
    Label portnameLabel;

    TextField baudRateText;
    /**
     * Prefilled with the model name on each device choice, and passed to DeviceDB exactly as
     * typed.
     */
    TextField frendlynameText;
    /**
     * Holds a port name or an IP address depending on the interface; connectionTypeHandler clears
     * it whenever the interface changes.
     */
    TextField portnameText;

    Scene scene;
    Stage stage;

    /**
     * Interface last chosen, empty until a choice is made, and getDeviceList answers the empty
     * string with no items. Because the instance is shared, a later dialog builds its first device
     * list from the value left by the previous one.
     */
    String connectionType = "";

    /**
     * Creates the instance on the first call and returns the same one afterwards, so values such
     * as connectionType and devicename outlive a closed dialog.
     */
    public static AddDevice getInstance() {
        if (addDevice == null) {
            addDevice = new AddDevice();
        }
        return addDevice;
    }

    /**
     * Builds the whole dialog from scratch each time, replacing the stage and the control fields,
     * then shows it modally; the call returns only after the window is closed by ADD, CANCEL or
     * Escape.
     */
    public void addDevice() {

        stage = new Stage();
        BorderPane borderPane = new BorderPane();
        gridPane = new GridPane();
        gridPane.setPadding(new Insets(20, 20, 20, 20));
        gridPane.setHgap(20);  // Horizontal Gap between components- Grid initialized
        gridPane.setVgap(20);  // Vertical Gap between components
        gridPane.setStyle("-fx-background-color:#35607e;");

        Label connectionTypeLabel = new Label("Interface");
        connectionTypeLabel.setFont(new Font(17));
        connectionTypeLabel.setStyle("-fx-text-fill: white;");
        connectionTypeBox = new ComboBox();// creating combo box
        GridPane.setHalignment(connectionTypeBox, HPos.LEFT);
        GridPane.setHgrow(connectionTypeBox, Priority.ALWAYS);
        connectionTypeBox.setMaxSize(Double.MAX_VALUE, 5);
        // These four strings are compared literally in getDeviceList and connectionTypeHandler, so
        // a change here has to be made there as well.
        connectionTypeBox.setItems(FXCollections.observableArrayList("USB",
                "Ethernet", "Power over Ethernet (PoE)", "Wifi"));

        // Creating Filter which accepts IPv4 address format
        final String regex = makePartialIPRegex();
        // A TextFormatter filter that returns null vetoes the edit; here an edit survives only if
        // the whole resulting text matches the partial IPv4 pattern, so "192.16" passes while
        // "192.256" is refused.
        final UnaryOperator<TextFormatter.Change> ipAddressFilter = c -> {
            String text = c.getControlNewText();
            if (text.matches(regex)) {
                return c;
            } else {
                return null;
            }
        };
        // Lets every edit through unchanged.
        final UnaryOperator<TextFormatter.Change> portFilter = c -> {
            String text = c.getControlNewText();
            return c;
        };

        // Choosing an interface refills the device list and reconfigures the address field through
        // connectionTypeHandler.
        connectionTypeBox.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                connectionTypeHandler();
            }
        });

        gridPane.add(connectionTypeLabel, 1, 1);
        gridPane.add(connectionTypeBox, 2, 1);

        Label devicenameLabel = new Label("Device Type");
        devicenameLabel.setFont(new Font(17));
        devicenameLabel.setStyle("-fx-text-fill: white;");
        devicenameBox = new ComboBox(); // Combo box for device list associated with connection type selected
        GridPane.setHalignment(devicenameBox, HPos.LEFT);
        GridPane.setHgrow(devicenameBox, Priority.ALWAYS);
        devicenameBox.setMaxSize(Double.MAX_VALUE, 5);

        // Cells are drawn by DeviceItemListCell so that headings stand out from selectable models.
        devicenameBox.setCellFactory(listView -> new DeviceItemListCell());
        // On a fresh instance connectionType is empty, so the list stays empty until an interface
        // is chosen.
        devicenameBox.setItems(FXCollections.observableArrayList(getDeviceList(connectionType)));
        devicenameBox.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                // Items are DeviceItem objects whose toString is the name, so this yields the
                // model name, or an empty string when nothing is selected.
                String deviceName = devicenameBox.getValue() != null ? devicenameBox.getValue().toString() : "";
                // The friendly name is overwritten with the model name on every choice and stays
                // editable afterwards.
                frendlynameText.setText(deviceName);
                // Headings and blank spacer rows can be selected like any other item, so picking
                // one only raises a warning and the value stays selected. These strings must match
                // the heading names in getDeviceList.
                if (deviceName.equals("") || deviceName.equals("GPIO Devices") || deviceName.equals("Pluggable GPIO Devices")
                        || deviceName.equals("Relay Devices") || deviceName.equals("Powered Relay Devices") || deviceName.equals("Solid State Relay Devices")
                        || deviceName.equals("Reed Relay Devices")) {
                    Alert alert = new Alert(Alert.AlertType.WARNING, "Please select device.", ButtonType.OK);
                    alert.showAndWait();
                }

                if (devicetype != null) {
                    devicetype.setVisible(false);
                }
                // Moving focus to the grid leaves the combo box closed and unfocused after a
                // choice.
                gridPane.requestFocus(); // Move focus away from the combo box
                gridPane.requestLayout();
            }
        });

        gridPane.add(devicenameLabel, 1, 2);
        gridPane.add(devicenameBox, 2, 2);

        // portnameLabel
        portnameLabel = new Label("Port Name");
        portnameLabel.setFont(new Font(17));
        portnameLabel.setStyle("-fx-text-fill: white;");
        portnameText = new TextField();
        portnameText.setMaxSize(Double.MAX_VALUE, 5);
        GridPane.setHalignment(portnameText, HPos.LEFT);
        GridPane.setHgrow(portnameText, Priority.ALWAYS);
        portnameText.setPromptText("COM10");
        // On Windows the port field upper-cases whatever is typed, so "com3" becomes "COM3"; on
        // other systems the text is kept as typed.
        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().contains("windows")) {
            portnameText.textProperty().addListener((observable, oldValue, newValue) ->
            {
                portnameText.setText(newValue.toUpperCase());
            });
        }
        gridPane.add(portnameLabel, 1, 3);
        gridPane.add(portnameText, 2, 3);

        // frendlynameLabel
        Label frendlynameLabel = new Label("Friendly Name");
        frendlynameLabel.setFont(new Font(17));
        frendlynameLabel.setStyle("-fx-text-fill: white;");
        frendlynameText = new TextField();
        GridPane.setHalignment(frendlynameText, HPos.LEFT);
        GridPane.setHgrow(frendlynameText, Priority.ALWAYS);
        frendlynameText.setMaxSize(Double.MAX_VALUE, 5);
        gridPane.add(frendlynameLabel, 1, 4);
        gridPane.add(frendlynameText, 2, 4);

        HBox hBox = new HBox();
        hBox.setStyle("-fx-background-color:#35607e;");
        Button addButton = new Button("ADD");
        // As the default button, ADD also fires when Enter is pressed in the dialog.
        addButton.setDefaultButton(true);
        addButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The interface is checked before the device type. Each failure shows a warning,
                // puts focus back on the missing choice and leaves the dialog open.
                if (connectionTypeBox.getValue() == null) {
                    Alert alert = new Alert(Alert.AlertType.WARNING, "Please select interface.", ButtonType.OK);
                    alert.showAndWait();
                    connectionTypeBox.requestFocus();
                } else if (devicenameBox.getValue() == null) {
                    Alert alert = new Alert(Alert.AlertType.WARNING, "Please select device type.", ButtonType.OK);
                    alert.showAndWait();
                    devicenameBox.requestFocus();
                } else {

                    // The mapping file is reread on every ADD so the IDs already in use are
                    // current. A missing file means an empty model and therefore ID 1, and so does
                    // one that cannot be read, whose trace is printed.
                    File DeviceNameMappingsFile = new File(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml");
                    if (DeviceNameMappingsFile.exists()) {
                        try {
                            JAXBContext context = JAXBContext.newInstance(DeviceNameModel.class);
                            Unmarshaller unmarshaller = context.createUnmarshaller();
                            deviceNameMapper = (DeviceNameModel) unmarshaller.unmarshal(DeviceNameMappingsFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceNameMapper = new DeviceNameModel();
                        }
                    } else {
                        deviceNameMapper = new DeviceNameModel();
                    }

                    // Depends on deviceNameMapper loaded just above. If the file lists IDs 1, 2
                    // and 4, this yields 3.
                    int uniqueID = generateUNIQUEID();
                    // The value is trimmed before comparing, so a heading or the blank spacer that
                    // got past the earlier warning is stored as the sentinel "0".
                    if (devicenameBox.getValue().toString().trim().equals("") || devicenameBox.getValue().toString().trim().equals("GPIO Devices") || devicenameBox.getValue().toString().trim().equals("Pluggable GPIO Devices")
                            || devicenameBox.getValue().toString().trim().equals("Relay Devices") || devicenameBox.getValue().toString().trim().equals("Powered Relay Devices") || devicenameBox.getValue().toString().trim().equals("Solid State Relay Devices")
                            || devicenameBox.getValue().toString().trim().equals("Reed Relay Devices")) {
                        devicename = "0";
                    } else {
                        devicename = devicenameBox.getValue().toString();
                    }
                    // For "8 Channel USB GPIO Module" this gives "0800"; network models and the
                    // sentinel give an empty string.
                    String pid = getDevicePID(devicename);
                    // The static DeviceInfo.deviceinfo_2 is set to null right before
                    // DeviceInfo.getInstance() supplies the instance handed to DeviceDB, and that
                    // result replaces any value given through setDeviceInfo.
                    DeviceInfo.deviceinfo_2 = null;
                    deviceInfo = DeviceInfo.getInstance();
                    // devicename holds the literal "0" only when it was set just above, so this
                    // test stores nothing for a heading or blank row, yet the dialog still closes
                    // below.
                    if (devicename != "0") {
                        // uniqueID is the free unique ID found above. The friendly name and the port
                        // or IP text are passed as typed, even when empty.
                        DeviceDB.getInstance().addDeviceNameSerialMapping(deviceInfo, devicename, pid, frendlynameText.getText(), portnameText.getText(), "", uniqueID, "admin", "admin");
                    }
                    // Reached only once both choices exist; the dialog closes whether or not a
                    // mapping was stored.
                    stage.close();
                }


            }
        });
        // CANCEL closes without reading the mapping file or storing anything.
        Button cancelButton = new Button("CANCEL");
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stage.close();
            }
        });

        // Empty label placed after the two buttons as trailing space inside the box.
        Label label = new Label();
        hBox.setSpacing(10);
        hBox.setAlignment(Pos.BOTTOM_RIGHT);
        hBox.setPadding(new Insets(15, 12, 15, 12));

        hBox.getChildren().addAll(addButton, cancelButton, label);// Adding buttons and some space into Horizontal box
        borderPane.setCenter(gridPane);
        borderPane.setBottom(hBox);

        // Escape closes the dialog the same way as CANCEL. It works while focus is on any control
        // inside the pane, because key events bubble up to it.
        borderPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent t) {
                KeyCode key = t.getCode();
                if (key == KeyCode.ESCAPE) { // if escape key pressed then the dialog is closed
                    stage.close();
                }
            }
        });
//Resize the window after undecorated.
        borderPane.setOnMousePressed(event -> {
            // A press within 10 pixels of the bottom-right corner starts a resize. With the window
            // at its initial 550 by 330, a press at (545, 325) sets dx and dy to 5, so dragging
            // the pointer to x = 600 makes the width 605.
            if (event.getX() > stage.getWidth() - 10 && event.getX() < stage.getWidth() + 10
                    && event.getY() > stage.getHeight() - 10 && event.getY() < stage.getHeight() + 10) {
                resizebottom = true;
                dx = stage.getWidth() - event.getX();
                dy = stage.getHeight() - event.getY();
            } else {
                // Any other press starts a move. Pressing at scene point (100, 20) and dragging to
                // screen point (700, 400) puts the window's top-left corner at (600, 380).
                resizebottom = false;
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        // The mode chosen on the press holds for the whole drag.
        borderPane.setOnMouseDragged(event -> {
            if (!resizebottom) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            } else {
                stage.setWidth(event.getX() + dx);
                stage.setHeight(event.getY() + dy);
            }
        });

        // initModality and initStyle have to run before the stage is first shown, or JavaFX throws
        // IllegalStateException. Application modality blocks input to every other window of the
        // application while this one is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.toFront();
        stage.setTitle("Add Device");// Setting title for frame
        scene = new Scene(borderPane, 550, 330);
        stage.setScene(scene); // Setting scene to stage
        // Without the system border there is no title bar or close box, which is why Escape,
        // CANCEL and the mouse handlers above provide closing, moving and resizing.
        stage.initStyle(StageStyle.UNDECORATED);//Not displaying default window border of java
        // The stylesheet is looked up next to this class on the classpath; if it is absent,
        // getResource returns null and toExternalForm throws before the window appears.
        scene.getStylesheets().add(getClass().getResource("AddDevice.css").toExternalForm());
        // Blocks until the window closes while events keep being processed, so the handlers above
        // still run during the wait.
        stage.showAndWait();
    }

    /**
     * ADD later replaces this value with the result of DeviceInfo.getInstance().
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Returns the grouped catalogue for one interface. Each group opens with a heading flagged
     * true, and groups are separated by a blank item flagged false. The names must match
     * getDevicePID and the heading checks in the handlers character for character, and any other
     * interface string, including the empty one, returns an empty list.
     */
    private List<DeviceItem> getDeviceList(String connectionType) {
        List<DeviceItem> devicesList = new ArrayList<>();
        if (connectionType.equals("USB")) {
            devicesList.add(new DeviceItem("GPIO Devices", true));
            devicesList.add(new DeviceItem("8 Channel USB GPIO Module", false));
            devicesList.add(new DeviceItem("16 Channel USB GPIO Module", false));
            devicesList.add(new DeviceItem("32 Channel USB GPIO Module", false));
            devicesList.add(new DeviceItem("64 Channel USB GPIO Module", false));
            devicesList.add(new DeviceItem("64 Channel USB MOSFET Switch", false));
            devicesList.add(new DeviceItem("128 Channel USB GPIO Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Pluggable GPIO Devices", true));
            devicesList.add(new DeviceItem("8 Channel USB Pluggable GPIO Module", false));
            devicesList.add(new DeviceItem("16 Channel USB Pluggable GPIO Module", false));
            devicesList.add(new DeviceItem("32 Channel USB Pluggable GPIO Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Relay Devices", true));
            devicesList.add(new DeviceItem("2 Channel USB Relay Module", false));
            devicesList.add(new DeviceItem("4 Channel USB Relay Module", false));
            devicesList.add(new DeviceItem("8 Channel USB Relay Module", false));
            devicesList.add(new DeviceItem("16 Channel USB Relay Module", false));
            devicesList.add(new DeviceItem("32 Channel USB Relay Module", false));
            devicesList.add(new DeviceItem("32 Channel USB Relay (DPST) Module", false));
            devicesList.add(new DeviceItem("64 Channel USB Relay Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Powered Relay Devices", true));
            devicesList.add(new DeviceItem("1 Channel USB Powered Relay Module", false));
            devicesList.add(new DeviceItem("1 Channel USB Powered Relay(SPDT) Module", false));
            devicesList.add(new DeviceItem("2 Channel USB Powered Relay Module", false));
            devicesList.add(new DeviceItem("4 Channel USB Powered Relay Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Solid State Relay Devices", true));
            devicesList.add(new DeviceItem("1 Channel USB Solid State Relay Module", false));
            devicesList.add(new DeviceItem("2 Channel USB Solid State Relay Module", false));
            devicesList.add(new DeviceItem("4 Channel USB Solid State Relay Module", false));
            devicesList.add(new DeviceItem("8 Channel USB Solid State Relay Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Reed Relay Devices", true));
            devicesList.add(new DeviceItem("4 Channel USB Reed Relay Module", false));
            devicesList.add(new DeviceItem("8 Channel USB Reed Relay Module", false));
        }
        // The network interfaces reuse the USB heading names, so the same heading checks cover
        // every list.
        if (connectionType.equals("Ethernet")) {
            devicesList.add(new DeviceItem("GPIO Devices", true));
            devicesList.add(new DeviceItem("16 Channel Ethernet GPIO Module", false));
            devicesList.add(new DeviceItem("32 Channel Ethernet GPIO Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Pluggable GPIO Devices", true));
            devicesList.add(new DeviceItem("16 Channel Ethernet Pluggable GPIO Module", false));
            devicesList.add(new DeviceItem("32 Channel Ethernet Pluggable GPIO Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Relay Devices", true));
            devicesList.add(new DeviceItem("3 Channel Ethernet Relay Module", false));
            devicesList.add(new DeviceItem("8 Channel Ethernet Relay Module", false));
            devicesList.add(new DeviceItem("16 Channel Ethernet Relay Module", false));
            devicesList.add(new DeviceItem("32 Channel Ethernet Relay Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Solid State Relay Devices", true));
            devicesList.add(new DeviceItem("4 Channel Ethernet Solid State Relay Module", false));
            devicesList.add(new DeviceItem("8 Channel Ethernet Solid State Relay Module", false));
        }
        // PoE offers only relay models, under a single heading.
        if (connectionType.equals("Power over Ethernet (PoE)")) {

            devicesList.add(new DeviceItem("Relay Devices", true));
            devicesList.add(new DeviceItem("8 Channel PoE Relay Module", false));
            devicesList.add(new DeviceItem("16 Channel PoE Relay Module", false));
        }
        if (connectionType.equals("Wifi")) {
            devicesList.add(new DeviceItem("GPIO Devices", true));
            devicesList.add(new DeviceItem("16 Channel Wifi GPIO Module", false));
            devicesList.add(new DeviceItem("32 Channel Wifi GPIO Module", false));
            devicesList.add(new DeviceItem("", false));

            devicesList.add(new DeviceItem("Relay Devices", true));
            devicesList.add(new DeviceItem("8 Channel Wifi Relay Module", false));
            devicesList.add(new DeviceItem("16 Channel Wifi Relay Module", false));
            devicesList.add(new DeviceItem("32 Channel Wifi Relay Module", false));
        }

        return devicesList;
    }

    /**
     * Maps a model name to its code string through a chain of exact equals tests. Only USB models
     * have non-empty codes; network and Wifi models, "0" and any unknown name all end with the
     * empty string. A null name throws NullPointerException at the first test.
     */
    private String getDevicePID(String devicename) {

        String pid = devicename.equals("8 Channel USB GPIO Module") ? "0800" :
                devicename.equals("16 Channel USB GPIO Module") ? "0801" :
                        devicename.equals("32 Channel USB GPIO Module") ? "0802" :
                                devicename.equals("64 Channel USB GPIO Module") ? "0804" :
                                        devicename.equals("128 Channel USB GPIO Module") ? "0805" :
                                                devicename.equals("8 Channel USB Pluggable GPIO Module") ? "0808" :
                                                        devicename.equals("16 Channel USB Pluggable GPIO Module") ? "0809" :
                                                                devicename.equals("32 Channel USB Pluggable GPIO Module") ? "080A" :
                                                                        devicename.equals("64 Channel USB MOSFET Switch") ? "5003" :
                                                                                devicename.equals("2 Channel USB Relay Module") ? "0C00" :
                                                                                        devicename.equals("4 Channel USB Relay Module") ? "0C01" :
                                                                                                devicename.equals("8 Channel USB Relay Module") ? "0C02" :
                                                                                                        devicename.equals("16 Channel USB Relay Module") ? "0C03" :
                                                                                                                devicename.equals("32 Channel USB Relay Module") ? "0C04" :
                                                                                                                        devicename.equals("64 Channel USB Relay Module") ? "0C0E" :
                                                                                                                                devicename.equals("32 Channel USB Relay (DPST) Module") ? "0C10" :
                                                                                                                                        devicename.equals("1 Channel USB Powered Relay Module") ? "0C05" :
                                                                                                                                                devicename.equals("2 Channel USB Powered Relay Module") ? "0C06" :
                                                                                                                                                        devicename.equals("4 Channel USB Powered Relay Module") ? "0C07" :
                                                                                                                                                                devicename.equals("1 Channel USB Solid State Relay Module") ? "0C0A" :
                                                                                                                                                                        devicename.equals("2 Channel USB Solid State Relay Module") ? "0C0B" :
                                                                                                                                                                                devicename.equals("4 Channel USB Solid State Relay Module") ? "0C0C" :
                                                                                                                                                                                        devicename.equals("8 Channel USB Solid State Relay Module") ? "0C0D" :
                                                                                                                                                                                                devicename.equals("1 Channel USB Powered Relay(SPDT) Module") ? "0C0F" :
                                                                                                                                                                                                        devicename.equals("4 Channel USB Reed Relay Module") ? "0C1A" :
                                                                                                                                                                                                                devicename.equals("8 Channel USB Reed Relay Module") ? "0C1B" :
                                                                                                                                                                                                                        devicename.equals("16 Channel Ethernet GPIO Module") ? "" :
                                                                                                                                                                                                                                devicename.equals("32 Channel Ethernet GPIO Module") ? "" :
                                                                                                                                                                                                                                        devicename.equals("16 Channel Ethernet Pluggable GPIO Module") ? "" :
                                                                                                                                                                                                                                                devicename.equals("32 Channel Ethernet Pluggable GPIO Module") ? "" :
                                                                                                                                                                                                                                                        devicename.equals("3 Channel Ethernet Relay Module") ? "" :
                                                                                                                                                                                                                                                                devicename.equals("8 Channel Ethernet Relay Module") ? "" :
                                                                                                                                                                                                                                                                        devicename.equals("16 Channel Ethernet Relay Module") ? "" :
                                                                                                                                                                                                                                                                                devicename.equals("32 Channel Ethernet Relay Module") ? "" :
                                                                                                                                                                                                                                                                                        devicename.equals("4 Channel Ethernet Solid State Relay Module") ? "" :
                                                                                                                                                                                                                                                                                                devicename.equals("8 Channel Ethernet Solid State Relay Module") ? "" :
                                                                                                                                                                                                                                                                                                        devicename.equals("16 Channel Wifi GPIO Module") ? "" :
                                                                                                                                                                                                                                                                                                                devicename.equals("32 Channel Wifi GPIO Module") ? "" :
                                                                                                                                                                                                                                                                                                                        devicename.equals("8 Channel Wifi Relay Module") ? "" :
                                                                                                                                                                                                                                                                                                                                devicename.equals("16 Channel Wifi Relay Module") ? "" :
                                                                                                                                                                                                                                                                                                                                        devicename.equals("32 Channel Wifi Relay Module") ? "" :
                                                                                                                                                                                                                                                                                                                                                devicename.equals("0") ? "" : "";
        return pid;
    }

    /**
     * Collects the IDs already stored in deviceNameMapper and returns the smallest value from 1 to
     * 24 that is absent. With stored IDs 1, 2 and 4 the loop stops at 3, and with no entries the
     * result is 1. If all 24 values are taken, none is found and 1 is returned.
     */
    private int generateUNIQUEID() {
        List<DeviceName> deviceList = deviceNameMapper.getMappingEntryBySerialNumber();
        int uniqueID = 1;
        List<Integer> uniqueIDList = new ArrayList<>();
        if (deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                uniqueIDList.add(deviceList.get(i).getUniqueID());
            }
            // The bound 25 makes the candidates run from 1 through 24.
            for (int j = 1; j < 25; j++) {
                if (!uniqueIDList.contains(j)) {
                    uniqueID = j;
                    break;
                }
            }
            return uniqueID;
        } else {
            return uniqueID;
        }

    }

    // Builds a regex that accepts partially typed IPv4 addresses
    private String makePartialIPRegex() {
        // Each block is empty, or up to three digits with an optional leading 0 or 1 (covering 0
        // to 199), or 200 to 249, or 250 to 255, so a number can still be typed digit by digit.
        String partialBlock = "(([01]?[0-9]{0,2})|(2[0-4][0-9])|(25[0-5]))";
        String subsequentPartialBlock = "(\\." + partialBlock + ")";
        String ipAddress = partialBlock + "?" + subsequentPartialBlock + "{0,3}";
        return "^" + ipAddress;
    }

    //Combobox connection type handler
    private void connectionTypeHandler() {

        // Creating Filter which accepts IPv4 address format
        final String regex = makePartialIPRegex();
        final UnaryOperator<TextFormatter.Change> ipAddressFilter = c -> {
            String text = c.getControlNewText();
            if (text.matches(regex)) {
                return c;
            } else {
                return null;
            }
        };
        final UnaryOperator<TextFormatter.Change> portFilter = c -> {
            String text = c.getControlNewText();
            return c;
        };


        String osName = System.getProperty("os.name");
        // A null value becomes an empty string, which getDeviceList answers with an empty list.
        connectionType = connectionTypeBox.getValue() != null ? connectionTypeBox.getValue().toString() : "";
        devicenameBox.setItems(FXCollections.observableArrayList(getDeviceList(connectionType)));

        // Ethernet, PoE and Wifi use an IP address guarded by the partial IPv4 filter; any other
        // value goes to the serial port branch.
        if (connectionTypeBox.getValue().toString().equals("Ethernet") || connectionTypeBox.getValue().toString().equals("Power over Ethernet (PoE)")
                || connectionTypeBox.getValue().toString().equals("Wifi")) {
            portnameLabel.setText("IP Address");
            portnameText.clear();
            portnameText.setTextFormatter(new TextFormatter(ipAddressFilter));
            portnameText.setPromptText("192.168.5.146");
        } else {
            portnameLabel.setText("Port Name");
            portnameText.clear();
            // A port name is no IPv4 address: the filter of a network interface chosen before goes.
            portnameText.setTextFormatter(null);
            // On Linux and macOS only the prompt text changes; on any other system the prompt set
            // earlier stays.
            if (osName.toLowerCase().contains("windows")) {
                portnameText.setPromptText("COM10");
                // On Windows the port field gets the pass-through filter, and one more
                // upper-casing listener is attached to the text property.
                portnameText.setTextFormatter(new TextFormatter(portFilter));
                portnameText.textProperty().addListener((observable, oldValue, newValue) ->
                {
                    portnameText.setText(newValue.toUpperCase());
                });
            } else if (osName.toLowerCase().contains("linux")) {
                portnameText.setPromptText("/dev/ttyACM0");
            } else if (osName.toLowerCase().contains("mac os") || osName.toLowerCase().contains("macos") || osName.toLowerCase().contains("darwin")) {
                portnameText.setPromptText("/dev/tty.usbmodem141141");
            }

        }
    }

    /**
     * Switches the address field on the value of devicetype. "TCP" selects IP entry and hides the
     * baud rate controls, while any other value or a missing box selects a port name and shows
     * them. The baud rate controls are touched only when they exist.
     */
    private void getinterface() {
        // Creating Filter which accepts IPv4 address format
        final String regex = makePartialIPRegex();
        final UnaryOperator<TextFormatter.Change> ipAddressFilter = c -> {
            String text = c.getControlNewText();
            if (text.matches(regex)) {
                return c;
            } else {
                return null;
            }
        };
        final UnaryOperator<TextFormatter.Change> portFilter = c -> {
            String text = c.getControlNewText();
            return c;
        };


        String osName = System.getProperty("os.name");
        // A null devicetype skips straight to the port name branch.
        if (devicetype != null && devicetype.getValue().toString().equals("TCP")) {
            portnameLabel.setText("IP Address");
            portnameText.clear();
            portnameText.setTextFormatter(new TextFormatter(ipAddressFilter));
            portnameText.setPromptText("192.168.5.146");
            if (baudRateLabel != null) {
                baudRateLabel.setVisible(false);
            }
            if (baudRateText != null) {
                baudRateText.setVisible(false);
            }
        } else {
            portnameLabel.setText("Port Name");
            portnameText.clear();
            // A port name is no IPv4 address: the filter of a network interface chosen before goes.
            portnameText.setTextFormatter(null);
            if (osName.toLowerCase().contains("windows")) {
                portnameText.setPromptText("COM10");
                portnameText.setTextFormatter(new TextFormatter(portFilter));
                portnameText.textProperty().addListener((observable, oldValue, newValue) ->
                {
                    portnameText.setText(newValue.toUpperCase());
                });
            } else if (osName.toLowerCase().contains("linux")) {
                portnameText.setPromptText("/dev/ttyACM0");
            } else if (osName.toLowerCase().contains("mac os") || osName.toLowerCase().contains("macos") || osName.toLowerCase().contains("darwin")) {
                portnameText.setPromptText("/dev/tty.usbmodem141141");
            }
            if (baudRateLabel != null) {
                baudRateLabel.setVisible(true);
            }
            if (baudRateText != null) {
                baudRateText.setVisible(true);
            }
        }
    }


    /**
     * One row of the device list, either a model name or a group heading. toString returns the
     * name, so the combo box shows it and the handlers compare it as text.
     */
    public class DeviceItem {
        private final String name;
        private final boolean isHeading;

        public DeviceItem(String name, boolean isHeading) {
            this.name = name;
            this.isHeading = isHeading;
        }

        public String getName() {
            return name;
        }

        public boolean isHeading() {
            return isHeading;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Renders headings bold on a light gray background and models in plain style. Cells are reused
     * while scrolling, so each branch sets text and style again, and an empty cell clears both so
     * no earlier heading style stays on it.
     */
    public class DeviceItemListCell extends ListCell<DeviceItem> {

        @Override
        protected void updateItem(DeviceItem item, boolean empty) {
            // The super call must come first so that the cell's item and empty state are updated
            // before they are styled.
            super.updateItem(item, empty);

            if (!empty && item != null) {
                if (item.isHeading()) {
                    setText(item.getName());
                    setStyle("-fx-font-weight: bold; -fx-background-color: lightgray;");
                    setFont(Font.font("Arial", 12));
                } else {
                    setText(item.getName());
                    setStyle("");
                    setFont(Font.font("Arial", 12));
                }
            } else {
                setText(null);
                setStyle("");
            }
        }
    }
}
