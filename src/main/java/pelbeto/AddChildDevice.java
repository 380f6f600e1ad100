/*
 * Shows a modal JavaFX dialog that lists the unused channel indexes of one kind for one module,
 * lets the user tick and rename them, and stores the ticked ones as name-to-index mappings in a
 * ModuleModel kept as an XML file. The kind comes from the name field (GPO, GPI, ADC or RELAY) and
 * the module from pid. Callers must first set deviceInfo, then call loadNameMappings to fill
 * deviceNameMapper, and set name, pid and childInformation before calling addChildDevice.
 * addChildDevice works out the free indexes from the used values in deviceNameMapper, builds the
 * table and blocks until the window closes. The ADD button passes each ticked row to
 * addDeviceNameSerialMapping, and each call rewrites the whole XML file through saveNameMappings.
 */
package pelbeto;

import belmeria.OSPath;

import deviceinfo.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Holds the per-dialog state as instance fields, so one instance serves one module and one channel
 * kind at a time.
 */
public class AddChildDevice {

    /**
     * Supplies the unique ID and pid that form the mapping file name, so it must be set before
     * loadNameMappings or saveNameMappings runs.
     */
    private DeviceInfo deviceInfo;

    /**
     * True while a drag that began in the bottom-right corner is resizing the window. False means
     * the drag moves the window.
     */
    private Boolean resizebottom = false;
 
    /**
     * Updated on every key press that reaches the table and true only for Escape.
     * EditingCell.cancelEdit reads it to decide whether typed text is kept.
     */
    private boolean lastCancelled = false;
    /**
     * dx and dy hold the gap between the press point and the bottom-right corner, and a resize
     * adds them back so the corner stays under the pointer.
     */
    private double dx;
    private double dy;
    /**
     * Scene coordinates of the press point, subtracted from the pointer's screen position while
     * the window is moved.
     */
    private double xOffset;
    private double yOffset;
    /**
     * Passed unchanged to every mapping the ModuleModel records for this dialog.
     */
    public String childInformation;
    /**
     * Channel kind: picks the label texts, the branch of the free-index search and the ModuleModel
     * method that stores a mapping.
     */
    public String name;
    /**
     * Module identifier compared against fixed codes and descriptive names to choose the channel
     * count and the pin-sharing rules.
     */
    public String pid;
    public String devicename;
    /**
     * Number of channels scanned. It is set only when pid matches one of the tables below,
     * otherwise it keeps its current value, which is 0 on a new instance and gives an empty list.
     */
    public int count;
    public static AddChildDevice addChildDevice;
    /**
     * Mapping model read by loadNameMappings. addChildDevice reads used indexes from it and
     * addDeviceNameSerialMapping adds to it.
     */
    ModuleModel deviceNameMapper;
    String referenceName;
    TableColumn checkColumn;
    TableView addchildListTable;
    TableColumn<ModuleName, String> itemColumn;
    TableColumn<ModuleName, String> nameColumn;
    /**
     * Used GPO, GPI and ADC values (or relay values for RELAY), searched as plain strings to
     * decide whether an index is free.
     */
    List<String> mainList = new ArrayList<>();

    private AddChildDevice() {
    }

    /**
     * Returns the object held in the static field when it is set. Otherwise each call creates a
     * new object, so state such as name, pid and deviceNameMapper belongs to the instance the
     * caller keeps.
     */
    public static AddChildDevice getInstance() {
        if (addChildDevice != null) {
            return addChildDevice;
        }
        return new AddChildDevice();
    }

    /*
     * Shows a dialog listing the free indexes of the current type (GPO, GPI,
     * ADC or RELAY) so they can be added as child devices.
     */
    public void addChildDevice() {
        final Stage stage = new Stage();
        BorderPane borderPane = new BorderPane();
        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(10));
        gridPane.setHgap(20);
        gridPane.setVgap(20);
        gridPane.setStyle("-fx-background-color:#35607e;");
        Label devicenameLabel = new Label("IO Index");
        devicenameLabel.setFont(new Font(17));
        // Only ADC and RELAY change the label. GPO and GPI keep "IO Index".
        if (name.equals("ADC")) {
            devicenameLabel.setText("ADC Index");
        } else if (name.equals("RELAY")) {
            devicenameLabel.setText("Relay Index");
        }
        final ComboBox devicenameBox = new ComboBox();
        GridPane.setHalignment(devicenameBox, HPos.LEFT);
        GridPane.setHgrow(devicenameBox, Priority.ALWAYS);
        devicenameBox.setMaxSize(java.lang.Double.MAX_VALUE, 5);
        List<String> ioList = new ArrayList<>();
        List<String> gpoList = new ArrayList<>();
        List<String> gpiList = new ArrayList<>();
        List<String> adcList = new ArrayList<>();
        List<String> relayList = new ArrayList<>();
        // Channel count per module for the GPIO kinds. RELAY replaces it later with its own table.
        if (pid.equals("0C03")) {
            count = 10;
        } else if (pid.equals("0C04") || pid.equals("0C10") || pid.equals("0C1A")||pid.equals("0800")) {
            count = 8;
        } else if (pid.equals("16 Channel Ethernet Pluggable GPIO Module")) {
            count = 16;
        } else if (pid.equals("32 Channel Ethernet Pluggable GPIO Module")) {
            count = 32;
        } else if (pid.equals("0C01")) {
            count = 6;
        }

        // For each serial, position 1 of the stored entry is taken as the used index string. An
        // empty string stands in when the model has no entry, and it can never equal an index such
        // as "3".
        for (int i = 0; i < count; i++) {
            gpoList.add(deviceNameMapper.getGpoNameBySerial(i) != null ? deviceNameMapper.getGpoNameBySerial(i).get(1) : "");
            gpiList.add(deviceNameMapper.getGpiNameBySerial(i) != null ? deviceNameMapper.getGpiNameBySerial(i).get(1) : "");
            adcList.add(deviceNameMapper.getAdcNameBySerial(i) != null ? deviceNameMapper.getAdcNameBySerial(i).get(1) : "");

        }
        // mainList merges the three lists, so a later contains check treats an index used by any
        // kind as taken.
        for (int j = 0; j < gpoList.size(); j++) {
            mainList.add(gpoList.get(j));
        }
        for (int k = 0; k < gpiList.size(); k++) {
            mainList.add(gpiList.get(k));
        }
        for (int m = 0; m < adcList.size(); m++) {
            mainList.add(adcList.get(m));
        }
        // Collect the free indexes; on several modules ADC channels share pins
        // with GPIO indexes, so the paired index is checked as well.
        for (int i = 0; i < count; i++) {
            // On 0C0F, GPI and ADC share indexes, so an ADC or GPI index is free only when neither
            // list holds it. GPO is checked only against GPO, and a RELAY name adds nothing here.
            if (pid.equals("0C0F")) {
                if (name.equals("ADC") || name.equals("GPI")) {
                    if (!gpiList.contains(("" + i)) && !adcList.contains(("" + i))) {
                        ioList.add("" + i);
                    }
                }
                else if (name.equals("GPO")) {
                    if (!gpoList.contains(("" + i))) {
                        ioList.add("" + i);
                    }
                }
                
            } else if (pid.equals("0C00")) {
                  if (!adcList.contains("" + i)) {
                    if (i >= 2 && i <= 5) {
                        if ((!adcList.contains(("" + (i - 1))) && !ioList.contains(("" + i)) && !gpoList.contains("" + i) && !gpiList.contains("" + i))) {
                            ioList.add("" + i);
                        }
                        else if (!gpoList.contains(("" + (i + 1))) && !gpiList.contains(("" + (i + 1))) && i<5){
                                ioList.add("" + (i + 1));
                        }
                    } else if (i == 0) {
                        if (!adcList.contains(("" + i)) && !gpoList.contains(("" + i)) && !gpiList.contains(("" + i))) {
                            ioList.add("" + i);
                        }
                    }
                }
                if ((i == 1 || i >= 6)) {
                    if (!gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                        ioList.add("" + i);
                    }
                }
            } else if (pid.equals("0C01")) {
                if (!adcList.contains(("" + i))) {
                    if (i <= 3) {
                        if (!adcList.contains("" + i) && !gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                        }

                    }
                    if ((!adcList.contains("" + (i - 1))) && (i == 5)) {
                        if (!gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                        }
                    }
                }
                if (i == 4) {
                    if (!gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                        ioList.add("" + i);
                    }
                }

            } else if (pid.equals("0C03")) {
                if (!adcList.contains(("" + i))) {
                    if (i > 1 && i < 7) {
                    } else {
                        int j = i;
                        if (i >= 7) {
                            j = i - 5;
                        }
                        if (!adcList.contains("" + j) && !gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                        }
                    }
                }
                if (i >= 2 && i <= 6) {
                    if (!gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                    }
                }

            } else if (pid.equals("0C04") || pid.equals("0C10")) {
                if (!adcList.contains(("" + i))) {
                    if (i <3) {
                    } else {
                        int j = i - 3;
                        if (!adcList.contains("" + j) && !gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                        }
                    }
                }
                if (i <= 2 ) {
                    if (!gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                    }
                }

            } else if (pid.equals("0C1A")||pid.equals("0800")) {
                if (!adcList.contains(("" + i))) {
                    if (i <= 3 || i>= 6) {
                        int j = i;
                        if (i >= 6) {
                            j = i - 2;
                        }
                        if (!adcList.contains("" + j) && !gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                        }
                    } 
                }
                if ((i == 4) || (i == 5)) {
                    if (!gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                            ioList.add("" + i);
                    }
                }
            } else if (pid.equals("16 Channel Ethernet Pluggable GPIO Module")) {
                 if(i != 0 && i < 7) {
                    if (i >= 1 && i <= 6) {
                            if (!gpoList.contains("" + i) && !gpiList.contains("" + i))
                                ioList.add("" + i);
                    }  
                } else {
                    int j = i;
                    if (i>=7) {
                        j = i - 6;
                    }
                    if (!adcList.contains("" + j) && !gpoList.contains("" + i) && !gpiList.contains("" + i))
                                ioList.add("" + i);
                }
            } else if (pid.equals("32 Channel Ethernet Pluggable GPIO Module")) {
                // 32-channel module: 0 and 1 check ADC at the same number, 8 to 15 check ADC i-6
                // (2 to 9) and 25 checks ADC 10. The rest check only GPO and GPI.
                if (i <= 1 || (i >= 8 && i <= 15)||i == 25) {
                        int j = i;
                        if(i >=8 && i <= 15) {
                         j = i - 6;
                        } else if (i == 25) {
                            j = i-15;
                        }
                        if (!adcList.contains("" + j) && !gpoList.contains("" + i) && !gpiList.contains("" + i))
                                ioList.add("" + i);
                }
                    else if ((i >= 2 && i <= 7) || (i >= 16 && i <= 24) || (i >= 26 && i <= 31)) {
                        if (!gpoList.contains("" + i) && !gpiList.contains("" + i))
                                ioList.add("" + i);
                }
                
            } else if(!(mainList.contains(("" + i)))) {
                ioList.add(i + "");
            } 

        }

        // For ADC the GPIO result is dropped and the list is rebuilt over ADC channel numbers
        // using the same pin pairs seen from the ADC side.
        if (name.equals("ADC")) {
            ioList.clear();
            // Start index for the loops below. It stays 0 unless the 0802 block runs, where the
            // loop at 295 leaves it equal to the final gpoList size.
            int j = 0;
            if (pid != null) {
                // 0802 reads serials 1 to count into the lists and offers each index from 1 to
                // count that no kind uses.
                if (pid.equals("0802")) {
                    for (int i = 1; i <= count; i++) {
                        gpoList.add(deviceNameMapper.getGpoNameBySerial(i) != null ? deviceNameMapper.getGpoNameBySerial(i).get(1) : "");
                        gpiList.add(deviceNameMapper.getGpiNameBySerial(i) != null ? deviceNameMapper.getGpiNameBySerial(i).get(1) : "");
                        adcList.add(deviceNameMapper.getAdcNameBySerial(i) != null ? deviceNameMapper.getAdcNameBySerial(i).get(1) : "");
                    }
                    for (j = 0; j < gpoList.size(); j++) {
                        mainList.add(gpoList.get(j));
                    }
                    for (int k = 0; k < gpiList.size(); k++) {
                        mainList.add(gpiList.get(k));
                    }
                    for (int m = 0; m < adcList.size(); m++) {
                        mainList.add(adcList.get(m));
                    }
                    for (int i = 1; i <= count; i++) {
                        if (!mainList.contains(("" + i))) {
                            ioList.add(i + "");
                        }
                    }

                }
            }

            if (pid != null) {
                if (pid.equals("0802")) {
                    for (int i = j; i < count; i++) {
                        if (!mainList.contains(("" + i))) {
                            ioList.add(i + "");
                        }
                    }
                } else if (pid.equals("0C00")) {
                    for (int i = j; i <= count; i++) {
                        if (i >= 1) {
                            if (!gpoList.contains("" + i) && !gpiList.contains("" + i)) {
                                if (!mainList.contains(("" + (i + 1))) && i +1 <= 4) {
                                    ioList.add(i + "");
                                } else if (i <= 4){
                                    ioList.add(i + "");
                                }
                            }
                        } else {
                            if (!mainList.contains(("" + i))) {
                                ioList.add(i + "");
                            }
                        }
                    }
                } else if (pid.equals("0C01")) {
                    // 0C01 scans 0 to count-2, which is 0 to 4 for 6 channels. ADC 4 is offered
                    // only when index 5 is unused, matching the GPIO rule that refuses 5 when ADC
                    // 4 is used.
                    for (int i = j; i < count-1; i++) {
                        if ((i == 4) && (!adcList.contains(("" + i)))) {
                            if (!mainList.contains(("" + (i + 1)))) {
                                ioList.add(i + "");
                            }
                        } else {
                            if (!mainList.contains(("" + i))) {
                                ioList.add(i + "");
                            }
                        }
                    }
                } else if (pid.equals("0C03")) {
                    // 0C03: ADC 2 to 4 are offered only when GPIO i+5 (7 to 9) is unused and ADC i
                    // is not taken, ADC 0 and 1 when unused, and nothing from 5 up.
                    for (int i = j; i < count; i++) {
                        if (i >= 2 && i <= 4) {
                            if (!gpoList.contains("" + (i + 5)) && !gpiList.contains("" + (i + 5)) && !mainList.contains(("" + (i + 5))) && !adcList.contains(i + "")) {
                                ioList.add(i + "");
                            }
                        } else {
                            if (!mainList.contains(("" + i)) && i <= 1) {
                                ioList.add(i + "");
                            }
                        }
                    }
                } else if (pid.equals("0C04") || pid.equals("0C10")) {
                    // 0C04 and 0C10: GPIO index i from 3 to 7 gives ADC i-3. Example: GPIO 5 free
                    // and ADC 2 unused puts "2" in the list.
                    for (int i = j; i < count; i++) {
                        if (i >= 3) {
                            if (!gpoList.contains("" + i) && !gpiList.contains("" + i) && !mainList.contains(("" + i)) && i <= 7&& !adcList.contains(("" + (i - 3)))) {
                                ioList.add((i - 3) + "");
                            }
                        }
                    }
                } else if (pid.equals("0C1A")||pid.equals("0800")) {
                    // 0C1A and 0800: ADC 4 and 5 pair with GPIO 6 and 7, ADC 0 to 3 need only to
                    // be unused, and 6 and 7 never qualify.
                    for (int i = j; i < count; i++) {
                        
                            if ((i == 4) || (i == 5)) {
                                if (!gpoList.contains("" + (i + 2)) && !gpiList.contains("" + (i + 2)) && !mainList.contains(("" + (i + 2))) && !adcList.contains(i + "")) {
                                            ioList.add(i + "");
                                        }
                                    }
                                    else {
                                 if (!mainList.contains(("" + i)) && i <= 3) {
                                            ioList.add(i + "");
                                        }
                            }
                        
                    }
                    } else if (pid.equals("16 Channel Ethernet Pluggable GPIO Module")) {
                    // 16-channel module: ADC 1 to 9 pair with GPIO 7 to 15, ADC 0 needs only to be
                    // unused, and 10 to 15 never qualify.
                    for (int i = j; i < count; i++) {
                        if (i >= 1 && i <= 9) {
                            if (!gpoList.contains("" + (i + 6)) && !gpiList.contains("" + (i + 6)) && !mainList.contains(("" + (i + 6))) && !adcList.contains(("" + (i)))) {
                                ioList.add((i) + "");
                            }
                        } else {
                            if (!mainList.contains(("" + i)) && i == 0) {
                                ioList.add(i + "");
                            }
                        }
                    }
                } else if (pid.equals("32 Channel Ethernet Pluggable GPIO Module")) {
                    // 32-channel module: ADC 2 to 9 pair with GPIO 8 to 15, ADC 10 pairs with GPIO
                    // 25, ADC 0 and 1 need only to be unused, and higher numbers never qualify.
                    for (int i = j; i < count; i++) {
                        if (i >= 2 && i <= 9) {
                            if (!gpoList.contains("" + (i + 6)) && !gpiList.contains("" + (i + 6)) && !mainList.contains(("" + (i + 6))) && !adcList.contains(("" + (i)))) {
                                ioList.add((i) + "");
                            }
                        } else if (i == 10) {
                            if (!gpoList.contains("" + (i + 15)) && !gpiList.contains("" + (i + 15)) && !mainList.contains(("" + (i + 15))) && !adcList.contains(("" + (i)))) {
                                ioList.add((i) + "");
                            }
                        } else {
                            if (!mainList.contains(("" + i)) && i <= 1) {
                                ioList.add(i + "");
                            }
                        }
                    }
                }
                else {
                    for (int i = j; i < count; i++) {
                        // 0C0F keeps the shared GPI/ADC rule. Every other module offers each index
                        // that no kind uses.
                        if (pid.equals("0C0F")) {
                            if (!gpiList.contains("" + i) && !adcList.contains(("" + i)) ) {
                                 ioList.add(i + "");
                            }
                        }
                        else if (!mainList.contains(("" + i))){
                                ioList.add(i + "");
                        }
                    }
                }
            }
        }
        // RELAY ignores the GPIO lists entirely: the shared lists are emptied and a relay count is
        // chosen for the module.
        if (name.equals("RELAY")) {
            mainList.clear();
            ioList.clear();
            relayList.clear();
            // Number of relays by module
            if (pid.equals("0C0A") || pid.equals("0C05")|| pid.equals("0C0F")) {
                count = 1;
            } else if (pid.equals("0C0B") || pid.equals("0C06") || pid.equals("0C00")) {
                count = 2;
            } else if (pid.equals("3 Channel Ethernet Relay Module")) {
                count = 3;
            } else if (pid.equals("0C1A") || pid.equals("0C01") || pid.equals("0C0C") || pid.equals("4 Channel Ethernet Solid State Relay Module")) {
                count = 4;
            } else if (pid.equals("0C0D") || pid.equals("0C02") || pid.equals("0C1B") || pid.equals("8 Channel Ethernet Relay Module") || pid.equals("8 Channel Ethernet Solid State Relay Module") || pid.equals("8 Channel PoE Relay Module") || pid.equals("8 Channel Wifi Relay Module")) {
                count = 8;
            } else if (pid.equals("0C03") || pid.equals("16 Channel Ethernet Relay Module") || pid.equals("16 Channel PoE Relay Module") || pid.equals("16 Channel Wifi Relay Module")) {
                count = 16;
            } else if (pid.equals("0C04") || pid.equals("0C10") || pid.equals("32 Channel Ethernet Relay Module") || pid.equals("32 Channel Wifi Relay Module")) {
                count = 32;
            } else if (pid.equals("0C0E")) {
                count = 64;
            }
            // Relay values are read from serials 0 to count-1, and every index not among them is
            // offered.
            for (int i = 0; i < count; i++) {
                relayList.add(deviceNameMapper.getRelayNameBySerial(i) != null ? deviceNameMapper.getRelayNameBySerial(i).get(1) : "");
            }
            for (int m = 0; m < relayList.size(); m++) {
                mainList.add(relayList.get(m));
            }
            for (int i = 0; i < count; i++) {
                if (!mainList.contains(("" + i))) {
                    ioList.add(i + "");
                }
            }
        }
        // The combo box gets the same free indexes as the table.
        devicenameBox.setItems(FXCollections.observableArrayList(ioList));

        Label portnameLabel = new Label("Name");
        portnameLabel.setFont(new Font(17));
        final TextField portnameText = new TextField(name);
        GridPane.setHalignment(portnameText, HPos.RIGHT);
        GridPane.setHgrow(portnameText, Priority.ALWAYS);

        // Choosing an index fills the name field with the kind and the index, for example "GPO 3",
        // and copies that into referenceName.
        devicenameBox.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                portnameText.setText(name + " " + devicenameBox.getValue().toString());
                referenceName = portnameText.getText();
            }
        });

        final CheckBox selectAllButton = new CheckBox();
        selectAllButton.setText("Select All");
        selectAllButton.setStyle("-fx-text-fill: white; -fx-font-size: 14px; -fx-font-family: Segoe UI;");
        gridPane.add(selectAllButton, 1, 0);
        selectAllButton.setAlignment(Pos.BOTTOM_LEFT);
        // Both branches call selectAllBoxes, which reads the checkbox's new state from the event
        // source, so ticking selects every row and unticking clears every row.
        selectAllButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                if (selectAllButton.isSelected()) {
                    selectAllBoxes(e);
                } else {
                    selectAllBoxes(e);
                }
            }
        });

        /**
         * TableView of the free indexes to choose from *
         */
        StackPane centerStackPane = new StackPane();
        addchildListTable = new TableView();
        addchildListTable.setEditable(true);
        addchildListTable.autosize();
        addchildListTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        addchildListTable.getSelectionModel().setCellSelectionEnabled(true);
        addchildListTable.getSelectionModel().selectFirst();

        // An event filter runs before the table's own key handling, so consuming TAB and ENTER
        // here stops the default focus move and row change.
        addchildListTable.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.TAB) {
                    int focusIndex = addchildListTable.getSelectionModel().getFocusedIndex();
                    if (focusIndex == -1) {
                        return;
                    }
                    TableColumn column;
                    TablePosition tp = addchildListTable.getFocusModel().getFocusedCell();
                    column = tp.getTableColumn();
                    String colid = column.getId();
                    // TAB on the last row of the name column reselects the same cell so focus
                    // stays put. Anywhere else it moves one row down and scrolls to the row that
                    // had focus.
                    if (colid != null && focusIndex == addchildListTable.getItems().size() - 1 && colid.equals("name")) {
                        addchildListTable.getSelectionModel().select(focusIndex, nameColumn);
                    } else {
                        addchildListTable.getSelectionModel().selectBelowCell();
                        addchildListTable.scrollTo(focusIndex);
                    }
                    e.consume();
                    return;
                } else if (e.getCode() == KeyCode.ENTER) {
                    int focusIndex = addchildListTable.getSelectionModel().getFocusedIndex();
                    if (focusIndex == -1) {
                        return;
                    }
                    TableColumn column;
                    TablePosition tp = addchildListTable.getFocusModel().getFocusedCell();
                    column = tp.getTableColumn();
                    String colid = column.getId();
                    // ENTER moves down only from the name column but is consumed in every column.
                    if (colid != null && focusIndex < addchildListTable.getItems().size() && colid.equals("name")) {
                        addchildListTable.getSelectionModel().selectBelowCell();
                        addchildListTable.scrollTo(focusIndex);
                    }
                    e.consume();
                    return;
                }
                // A letter or digit pressed while no cell is editing starts editing the focused
                // cell, so the user can rename without double-clicking.
                if (addchildListTable.getEditingCell() == null) {
                    if (e.getCode().isLetterKey() || e.getCode().isDigitKey()) {
                        TablePosition focusedCellPosition = addchildListTable.getFocusModel().getFocusedCell();
                        addchildListTable.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
                    }
                }
            }
        });
        // Runs on every key press that reaches the table. cancelEdit uses the flag to tell an
        // Escape cancel apart from any other end of editing.
        addchildListTable.setOnKeyPressed((final KeyEvent keyEvent) -> {
           lastCancelled = keyEvent.getCode() == KeyCode.ESCAPE;
        });

        // Only the name column uses EditingCell, so only names can be edited.
        Callback<TableColumn<ModuleName, String>, TableCell<ModuleName, String>> cellFactory
                = (TableColumn<ModuleName, String> p) -> new EditingCell();

        checkColumn = new TableColumn(" ");
        checkColumn.setMinWidth(50.0);
        checkColumn.setMaxWidth(50.0);
        checkColumn.setPrefWidth(50.0);
        // The check cells read and write the row's "selected" property. isSelected in the ADD
        // handler sees a tick only if PropertyValueFactory found a writable selectedProperty on
        // ModuleName.
        checkColumn.setCellFactory(CheckBoxTableCell.forTableColumn(checkColumn));
        checkColumn.setCellValueFactory(new PropertyValueFactory("selected"));
        checkColumn.setEditable(true);

        itemColumn = new TableColumn("IO Index");
        itemColumn.setCellValueFactory(new PropertyValueFactory("IOIndex"));
        itemColumn.setPrefWidth(180);
        // The id is informational. The key handler tests only for "name".
        itemColumn.setId("IOIndex");
        if (name.equals("ADC")) {
            itemColumn.setText("ADC Index");
        } else if (name.equals("RELAY")) {
            itemColumn.setText("Relay Index");
        }

        nameColumn = new TableColumn("Name");
        nameColumn.setCellValueFactory(new PropertyValueFactory("name"));
        nameColumn.setCellFactory(cellFactory);
        nameColumn.setPrefWidth(180);
        // This id is what the TAB and ENTER handling looks for.
        nameColumn.setId("name");
        addchildListTable.getColumns().addAll(checkColumn, itemColumn, nameColumn);

        // Each row gets a 1-based running number, the free index and a default name of the kind
        // plus the index, for example "RELAY 2".
        List<ModuleName> ioNameList = new ArrayList<>();
        for (int i = 0; i < ioList.size(); i++) {
            ModuleName moduleName = new ModuleName();
            moduleName.setSNO(("" + (i + 1)));
            moduleName.setIOIndex(ioList.get(i));
            moduleName.setName(name + " " + ioList.get(i));
            ioNameList.add(moduleName);
        }
        addchildListTable.setItems(FXCollections.observableArrayList(ioNameList));

        centerStackPane.getChildren().add(addchildListTable);
        centerStackPane.setPadding(new Insets(10));
        centerStackPane.setStyle("-fx-background-color:#35607e;");
        HBox hBox = new HBox();
        hBox.setStyle("-fx-background-color:#35607e;");
        Button addButton = new Button("ADD");
        addButton.setDefaultButton(true);
        // With no free index there is nothing to add, so ADD starts disabled.
        if (ioNameList.size() == 0) {
            addButton.setDisable(true);
        }
        addButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // Walks every row rather than the table's selection, since only the checkbox state
                // matters.
                List<ModuleName> selectedList = addchildListTable.getItems();
                for (int i = 0; i < selectedList.size(); i++) {
                    if (selectedList.get(i).isSelected()) {
                        String ioIndex = selectedList.get(i).getIOIndex();
                        String ioname = selectedList.get(i).getName();
                        // The row's possibly edited name is stored as the display name, while the
                        // reference name is always the kind plus the index. Each call saves the
                        // file, so N ticked rows rewrite it N times.
                        addDeviceNameSerialMapping(ioname, (ioIndex + ""), name + " " + ioIndex);
                    }
                }
                stage.close();
            }
        });
        Button cancelButton = new Button("CANCEL");
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stage.close();
            }
        });
        Label label = new Label();
        hBox.setSpacing(10);
        hBox.setAlignment(Pos.BOTTOM_RIGHT);
        hBox.setPadding(new Insets(15, 12, 15, 12));
        hBox.getChildren().addAll(addButton, cancelButton, label);

        borderPane.setTop(gridPane);
        borderPane.setCenter(centerStackPane);
        borderPane.setBottom(hBox);
        // Escape anywhere in the dialog closes it without saving.
        borderPane.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                KeyCode key = t.getCode();
                if (key == KeyCode.ESCAPE) {
                    stage.close();
                }
            }
        });
        // A press near the bottom-right corner starts a resize, elsewhere a move
        borderPane.setOnMousePressed((MouseEvent event) -> {
            // A press counts as a corner grab when it lies within 10 pixels of both the right and
            // bottom edges of the stage.
            if (event.getX() > stage.getWidth() - 10 && event.getX() < stage.getWidth() + 10 && event.getY() > stage.getHeight() - 10 && event.getY() < stage.getHeight() + 10) {
                resizebottom = true;
                // Example: a 550-wide stage pressed at x=545 gives dx=5, so dragging to x=600
                // makes the width 605 and the edge stays 5 pixels past the pointer.
                dx = stage.getWidth() - event.getX();
                dy = stage.getHeight() - event.getY();
            } else {
                resizebottom = false;
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        borderPane.setOnMouseDragged((MouseEvent event) -> {
            if (!resizebottom) {
                // Example: pressed at scene (100, 20) and dragged to screen (800, 300), the stage
                // moves to (700, 280), keeping the grab point under the pointer.
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            } else {
                stage.setWidth(event.getX() + dx);
                stage.setHeight(event.getY() + dy);
            }
        });

        // Blocks input to the application's other windows while the dialog is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.toFront();
        stage.setTitle("Add Child Device");
        Scene scene = new Scene(borderPane, 550, 400);
        stage.setScene(scene);
        stage.initStyle(StageStyle.UNDECORATED);
        // The second initStyle call replaces the first, so the stage is transparent with no system
        // frame, which is why the mouse handlers above supply moving and resizing.
        stage.initStyle(StageStyle.TRANSPARENT);
        // The stylesheet is looked up next to this class in the package.
        scene.getStylesheets().add(getClass().getResource("AddChildDevice.css").toExternalForm());

        // Blocks until ADD, CANCEL or Escape closes the stage, so any mappings are already saved
        // when addChildDevice returns.
        stage.showAndWait();
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void addDevice() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void loadNameMappings() {
        // The file name is the OS-based home path, then the unique ID, a dot, the pid and ".xml".
        // saveNameMappings builds the same name, so both refer to one file per device.
        File DeviceNameMappingsFile = new File(OSPath.basedOSTypeHomePath() + deviceInfo.getUniqueID() + "." + deviceInfo.getPid() + ".xml");
        if (DeviceNameMappingsFile.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(ModuleModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                deviceNameMapper = (ModuleModel) unmarshaller.unmarshal(DeviceNameMappingsFile);
            } catch (Exception e) {
                // If reading fails, the error is only printed and deviceNameMapper keeps its
                // previous value, which is null on a new instance.
                e.printStackTrace();
            }
        } else {
            // With no file yet, an empty model is used so lookups find no used indexes and every
            // index counts as free.
            deviceNameMapper = new ModuleModel();
        }
    }

    /*
     Adds a name serial mapping for the current type and saves the mappings
     */
    public void addDeviceNameSerialMapping(String gpoName, String index, String referenceName) {
        // The index strings built by addChildDevice are always decimal digits. Other input would
        // throw NumberFormatException before anything is recorded.
        int indexs = Integer.parseInt(index);
        // The kind picks the ModuleModel method. For a name outside the four kinds nothing is
        // added, but the file is still saved.
        if (name.equals("GPO")) {
            deviceNameMapper.addGpoNameSerialMapping(gpoName, indexs, referenceName, childInformation, false);
        }
        if (name.equals("GPI")) {
            deviceNameMapper.addGpiNameSerialMapping(gpoName, indexs, referenceName, childInformation);
        }
        if (name.equals("ADC")) {
            deviceNameMapper.addAdcNameSerialMapping(gpoName, indexs, referenceName, childInformation);
        }
        if (name.equals("RELAY")) {
            deviceNameMapper.addRelayNameSerialMapping(gpoName, indexs, referenceName, childInformation, false);
        }
        this.saveNameMappings();
    }

    public void saveNameMappings() {
        try {
            // Writes the whole model as indented XML in UTF-8, replacing the file loaded by
            // loadNameMappings. The writer is closed by try-with-resources.
            JAXBContext context = JAXBContext.newInstance(ModuleModel.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
            try (FileWriter writer = new FileWriter(OSPath.basedOSTypeHomePath() + deviceInfo.getUniqueID() + "." + deviceInfo.getPid() + ".xml", StandardCharsets.UTF_8)) {
                marshaller.marshal(deviceNameMapper, writer);
            }
        } catch (Exception e) {
            // Errors are only printed, so the caller is not told when a save fails.
            e.printStackTrace();
        }
    }

    /**
     * Sets the selection of every row to the state of the Select All checkbox
     */
    public void selectAllBoxes(ActionEvent e) {
        // Expects the event source to be a CheckBox, as it is for the Select All handler, and
        // copies its state to every row.
        List<ModuleName> itemsearchlist = addchildListTable.getItems();
        for (final ModuleName item : itemsearchlist) {
            item.setSelected(((CheckBox) e.getSource()).isSelected());
        }

    }
        
            /**
             * Table cell that swaps its label for a text field while editing. The new text reaches
             * the row only in cancelEdit and is never passed to commitEdit.
             */
            private class EditingCell extends TableCell<ModuleName, String> {

                /**
                 * Created anew by each startEdit, so it always starts from the cell's current
                 * value.
                 */
                private TextField textField;
      /**
       * The row's name property for the cell being edited, captured in startEdit and written in
       * cancelEdit.
       */
      private SimpleStringProperty modelValue;

        public EditingCell() {
        }

        @Override
        public void startEdit() {
            // Empty rows below the data cannot be edited.
            if (!isEmpty()) {
                super.startEdit();
                createTextField();
                setText(null);
                setGraphic(textField);
                textField.requestFocus();
                // Selecting all the text lets the first typed character replace the old name.
                textField.selectAll();
                // The cast needs the name column's value factory to return a SimpleStringProperty,
                // which PropertyValueFactory does only when ModuleName has a nameProperty method
                // of that type.
                modelValue = (SimpleStringProperty)getTableColumn().getCellObservableValue(getIndex());
            }
        }

        @Override
        public void cancelEdit() {
            // Called when editing ends by focus change, row change or Escape. The cell first shows
            // the old value again, then writes the typed text into the row unless Escape ended the
            // edit.
            super.cancelEdit();

            setText(getItem());
            setGraphic(null);
            /**
             * Keep the typed text unless editing was cancelled with Escape
             */
            if (!lastCancelled) {
                modelValue.set(textField.getText());
            }

        }

        @Override
        public void updateItem(String item, boolean empty) {
            // Cells are reused as rows scroll, so both the empty and the editing states must reset
            // text and graphic every time.
            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // While editing, the cell keeps showing the text field, updated with the latest
                // value, instead of the plain text.
                if (isEditing()) {
                    if (textField != null) {
                        textField.setText(getString());
                    }
                    setText(null);
                    setGraphic(textField);
                } else {
                    setText(getString());
                    setGraphic(null);
                }
            }
        }

        private void createTextField() {
            textField = new TextField(getString());
            // Sizes the field to the cell width less a gap on each side so it fits inside the
            // cell.
            textField.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
        }

        private String getString() {
            // Null items show as an empty string so the field and label never show "null".
            return getItem() == null ? "" : getItem().toString();
        }

    }
}
