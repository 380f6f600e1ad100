/*
 * Backs a JavaFX view that lists a device's ADC rows, lets the user rename each row and the module
 * header, add or remove rows, and shows live readings beside each row. Mappings are loaded into
 * deviceNameMapper from deviceInfo, so setDeviceInfo must run before InitializeUI. InitializeUI
 * derives a count from the pid. createTabs then rebuilds the list from the mappings, and
 * listViewEditing installs the row cells and starts an AdcPollingThread over the serial or network
 * connection. The poller reports through isPolling with a row index, and that write reaches the
 * row's bound reading label. Each rename ends in addDeviceNameSerialMapping, which saves the whole
 * mapping set back through ModuleModel; add and remove go through the AddChildDevice and
 * RemoveAllIOIndexs singletons, then reload and rebuild.
 */
package adc.configuration;

import deviceinfo.DeviceInfo;
import deviceinfo.DeviceListNode;
import deviceinfo.DeviceinfoController;

import pelbeto.AddChildDevice;
import pelbeto.DeviceDB;
import pelbeto.ModuleModel;
import pelbeto.ModuleName;
import pelbeto.RemoveAllIOIndexs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import rhea.RheaController;

/**
 * Implements the poller's callback so readings reach isPolling; listViewEditing hands this
 * instance to each poller it starts.
 */
public class AdcConfigurationViewController implements AdcPollingThread.Callback {

    /**
     * Network input stream for the selected device's parent, taken from
     * DeviceinfoController.intstrList and passed to the network poller.
     */
    private InputStream intstr;
    /**
     * Current name mappings, replaced by loadNameMappings and by the confirmed single-row delete;
     * createTabs, the header edit and every save read it, so it must be loaded before any of them
     * runs.
     */
    private ModuleModel deviceNameMapper;
    /**
     * Network output stream for the same parent, taken from DeviceinfoController.outstrList and
     * passed to the network poller.
     */
    private OutputStream outstr;
    /**
     * Last value passed to createTabs; reused as AddChildDevice's count and as the argument of
     * every rebuild after an edit.
     */
    private int childcount = 0;
    public  DeviceInfo deviceInfo;
    /**
     * Set when Escape ends an edit so the focus-loss listener that follows skips saving; each
     * focus listener resets it to 0 afterwards.
     */
    public int escapeCount = 0;
    public int previous = 0;
    /**
     * Set by InitializeUI from getCount and passed only to the serial poller.
     */
    public static int adccount;
    /**
     * Product id stored by InitializeUI and reused as AddChildDevice's pid.
     */
    public static String pids;
    public static Thread configThread = null;
    /**
     * Poller started by the most recent listViewEditing call.
     */
    AdcPollingThread pollingThread;
    DropShadow dropShadow = new DropShadow();
    /**
     * Row name captured when a row edit opens, written back to the row if Escape cancels the edit.
     */
    String labelText;
    /**
     * Text of the tree parent of the selected device; the key into DeviceinfoController's
     * connection and stream maps.
     */
    String parent ;
    /**
     * Holds both the header edit mode and its tooltip text: the value "Click to edit ADC name"
     * means not editing, and onImgEditAdcNameClick branches on it.
     */
    String editAdcName = "Click to edit ADC name";
    /**
     * Tooltip text for the row edit icons; the row edit mode itself is kept in each icon's id.
     */
    String tooltipAdcName = "Click to edit ADC name";


    @FXML
    private StackPane adcStackPane;

    /**
     * Replaced with a new ListView by every createTabs call, which then places it in adcStackPane;
     * removal, cell handlers and isPolling all read whichever list is current.
     */
    @FXML
    public static ListView<ModuleName> adclistView;

    @FXML
    private TextField txtAdcName;

    @FXML
    private ImageView imgEditAdcName;


    @FXML
    private Label adcName;

    /**
     * Fills the AddChildDevice singleton's fields first, with the header label's text as child
     * information, because its own loadNameMappings and addChildDevice run on them.
     */
    @FXML
    void addDeviceChildMouseClick(MouseEvent e) {

        AddChildDevice addChildDevice = AddChildDevice.getInstance();
        addChildDevice.count = childcount;
        addChildDevice.setDeviceInfo(deviceInfo);
        addChildDevice.name = "ADC";
        addChildDevice.pid = pids;
        addChildDevice.childInformation = adcName.getText();
        addChildDevice.loadNameMappings();
        addChildDevice.addChildDevice();
        // The new row is only visible after the mappings are reloaded here, since createTabs
        // builds rows from deviceNameMapper.
        loadNameMappings();
        createTabs(childcount);
    }

    @FXML
    void removeDeviceChildMouseClick(MouseEvent ex) {
            // With no row selected the index is -1, and the button then removes every listed row
            // instead of one.
            if (adclistView.getSelectionModel().getSelectedIndex() < 0) {
                List<ModuleName> adcLists = adclistView.getItems();
                List<ModuleName> removeLists = new ArrayList<>();
                 if (adcLists.size() > 0) {
                     // Each row is copied into a ModuleName carrying its serial as IO index and
                     // its name; an empty list yields an empty removal list.
                     for (int i = 0; i < adcLists.size(); i++) {
                         ModuleName moduleName = new ModuleName();
                         moduleName.setIOIndex(adcLists.get(i).getDeviceSerial());
                         moduleName.setName(adcLists.get(i).getAdcName());
                         removeLists.add(moduleName);
                     }
                 }

                RemoveAllIOIndexs removeIOIndex = RemoveAllIOIndexs.getInstance();
                removeIOIndex.setDeviceInfo(deviceInfo);
                removeIOIndex.name = "ADC";
                // Removal runs on the singleton for this device, then the mappings are reloaded
                // before the rebuild so removed rows drop out.
                removeIOIndex.removeAllIOIndexs(removeLists);
                loadNameMappings();
                createTabs(childcount);
            } else {
                // A selected row is deleted only when the user answers Yes; any other result
                // leaves the mappings untouched.
                Alert alert = new Alert(
                        Alert.AlertType.CONFIRMATION,
                        "Are you sure want to delete "
                                + adclistView.getSelectionModel().getSelectedItem().getAdcName() + " ?",
                        ButtonType.YES, ButtonType.NO);
                alert.showAndWait();
                if (alert.getResult() == ButtonType.YES) {
                    // The mapping set is loaded fresh before the selected serial is removed and
                    // the set saved, then loaded again for the rebuild.
                    ModuleModel modulemodel = new ModuleModel();
                    deviceNameMapper =modulemodel.loadNameMappings(deviceInfo);
                    deviceNameMapper.removeAdcNameSerialMapping(adclistView.getSelectionModel().getSelectedItem().getDeviceSerial());
                    modulemodel.saveNameMappings(deviceNameMapper,deviceInfo);
                    loadNameMappings();
                    createTabs(childcount);
                }
            }
    }

   /**
    * Runs after FXML injection and wires the header name field: Escape cancels the edit, and
    * losing focus saves unless Escape came first.
    */
   @FXML
   private void initialize() {
        escapeCount = 0;
       txtAdcName.setOnKeyPressed(new EventHandler<KeyEvent>() {
           @Override
           public void handle(KeyEvent ke) {

               // Escape restores the label and edit icon without copying the typed text, and bumps
               // escapeCount so a focus loss that follows does not save.
               if (ke.getCode().equals(KeyCode.ESCAPE)) {
                   txtAdcName.setVisible(false);
                   adcName.setVisible(true);
                   imgEditAdcName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
                   editAdcName = "Click to edit ADC name";
                   escapeCount++;
               }
           }
       });
       txtAdcName.focusedProperty().addListener(new ChangeListener<Boolean>() {

           @Override
           public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
               // Saves only on focus loss with no Escape before it; the new ModuleName is filed
               // under serial 100 by addDeviceNameSerialMapping when its serial is null.
               if (!newPropertyValue && escapeCount == 0) {
                   adcName.setText(txtAdcName.getText());
                   txtAdcName.setVisible(false);
                   adcName.setVisible(true);
                   addDeviceNameSerialMapping(new ModuleName());
                   imgEditAdcName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
                   editAdcName = "Click to edit ADC name";
               }
               // Reset on every focus change so the next header edit saves normally.
               escapeCount = 0;
           }
       });
    }

    /**
     * Hover adds the drop shadow and installs a tooltip with the current editAdcName, so it reads
     * edit or Enter depending on the mode.
     */
    @FXML
    void onImgEditAdcNameMouseEntered(MouseEvent event) {
        imgEditAdcName.setEffect(dropShadow);
        Tooltip.install(imgEditAdcName, new Tooltip(editAdcName));
    }

    @FXML
    void onImgEditAdcNameMouseExited(MouseEvent event) {
        // Clearing the effect on exit undoes the hover shadow; the tooltip stays installed.
        imgEditAdcName.setEffect(null);
    }

    /**
     * Toggles the header editor by the editAdcName text: the first click opens the field, the
     * second commits as Enter would.
     */
    @FXML
    void onImgEditAdcNameClick(MouseEvent event) {
        if (editAdcName.equals("Click to edit ADC name")) {
            txtAdcName.setVisible(true);
            adcName.setVisible(false);
            // The field starts from the fourth element of the stored serial 100 entry, the same
            // value createTabs puts in the header, and falls back to the label's text when no
            // entry exists.
            List<String> adcList = deviceNameMapper.getAdcNameBySerial(100);
            txtAdcName.setText(adcList != null ? adcList.get(3) : adcName.getText());
            imgEditAdcName.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));
            editAdcName = "Press Enter to save this field";
            txtAdcName.requestFocus();
        } else {
            // The label is updated before saving because addDeviceNameSerialMapping stores
            // adcName's text as the header value.
            adcName.setText(txtAdcName.getText());
            txtAdcName.setVisible(false);
            adcName.setVisible(true);
            addDeviceNameSerialMapping(new ModuleName());
            imgEditAdcName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
            editAdcName = "Click to edit ADC name";
        }
    }

    /**
     * Cancels a header edit from a key press on the label, restoring label, icon and mode, but
     * without touching escapeCount.
     */
    @FXML
    void onAdcNameKeyPressed(KeyEvent e) {
        if ((e.getCode().toString()) == "ESCAPE") {
            txtAdcName.setVisible(false);
            adcName.setVisible(true);
            imgEditAdcName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
            editAdcName = "Click to edit ADC name";
        }
    }


    /**
     * Fired by Enter in the header field; commits the same way as the second icon click.
     */
    @FXML
    void OntxtAdcNameAction(ActionEvent event) {
        adcName.setText(txtAdcName.getText());
        txtAdcName.setVisible(false);
        adcName.setVisible(true);
        addDeviceNameSerialMapping(new ModuleName());
        imgEditAdcName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
        editAdcName = "Click to edit ADC name";
    }

    /**
     * Reloads deviceNameMapper for the current deviceInfo,
     * so setDeviceInfo must run first.
     */
    public void loadNameMappings(){

        // A new ModuleModel is used on each call, and its result replaces deviceNameMapper
        // outright.
        ModuleModel modulemodel = new ModuleModel();
        deviceNameMapper = modulemodel.loadNameMappings(deviceInfo);
    }

    /*
     * Sets the device whose ADC configuration is shown.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /*
     * Loads the ADC name mappings for the given product id and builds the list.
     *
     * @param pid
     */
    public void InitializeUI(String pid) {
        // Example: pid "0804" gives 24 and an unlisted pid gives 0; the count is kept as adccount
        // for the serial poller and passed on to createTabs.
        int count = getCount(pid);
        pids = pid;
        adccount = count;
        // Mappings must be loaded before createTabs, which reads deviceNameMapper without a null
        // check.
        loadNameMappings();
        createTabs(count);
    }

    /*
     * Builds the ADC list view from the stored name mappings.
     *
     * @param sizes
     */
    public void createTabs(int sizes) {
        // sizes only sets childcount; the rows themselves come from the mappings, not from this
        // number.
        childcount = sizes;
        // Polling stops before the list is replaced, so no pass reads the module's prompt for a
        // row the new list no longer has.
        DeviceDB.getInstance().threadstop();
        // A fresh ListView on each rebuild, so earlier cells and their handlers go with the old
        // list.
        adclistView = new ListView<ModuleName>();
        adclistView.setMaxWidth(Double.MAX_VALUE);
        List<ModuleName> adcLists = deviceNameMapper.getAdcMappingList();
            for (int i = 0; i < adcLists.size(); i++) {

                ModuleName c = new ModuleName();
                // Serials are stored as text and parsed here, so a non-numeric serial throws
                // NumberFormatException and stops the rebuild; a null lookup skips that row.
                // Elements 0 to 2 are the row name, serial and module name.
                List<String> adcList = deviceNameMapper.getAdcNameBySerial(Integer.parseInt(adcLists.get(i).getDeviceSerial()));
                if (adcList != null) {
                    // serial 100 holds the name of the ADC module itself
                    if (!adcList.get(1).equals("100")) {
                        c.setAdcName(adcList.get(0));
                        c.setDeviceSerial(adcList.get(1));
                        c.setModuleName(adcList.get(2));
                        adclistView.getItems().add(c);
                        adclistView.setEditable(true);

                    } else {
                        adcName.setText(adcList.get(3));
                    }
                }
            }
        // Cells and the poller are set up before the list is shown, so the poller's row indexes
        // refer to this new list.
        listViewEditing();
        // Clearing the pane first leaves only the new list in it.
        adcStackPane.getChildren().clear();
        adcStackPane.getChildren().add(adclistView);
        adcStackPane.setMaxWidth(Double.MAX_VALUE);
        // Hidden on each rebuild so the header always starts in label mode.
        txtAdcName.setVisible(false);
    }

    /*
     * Sets up the editable list cells and starts polling the connected device.
     *
     */
    public void listViewEditing() {
        // The two arrays are fields of the factory, so every cell it creates shares them, and each
        // updateItem reallocates them to the current list size.
        adclistView.setCellFactory(new Callback<ListView<ModuleName>, ListCell<ModuleName>>() {
            TextField[] textField;
            Label[] labeledit;

            @Override
            public ListCell<ModuleName> call(ListView<ModuleName> listView) {
                ListCell<ModuleName> configSetupCell = new ListCell<ModuleName>() {

                    @Override
                    protected void updateItem(ModuleName item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty or null rows take the else branch and clear both text and graphic,
                        // since cells are reused for other rows.
                        if (!empty && item != null) {
                            HBox hBox = new HBox();
                            textField = new TextField[adclistView.getItems().size()];
                            labeledit = new Label[adclistView.getItems().size()];
                            // Every slot gets a label bound to this cell's item; only the slot at
                            // this cell's index is placed in the row below.
                            for (int j = 0; j < adclistView.getItems().size(); j++) {
                                labeledit[j] = new Label();
                                labeledit[j].setMaxWidth(400.0);
                                labeledit[j].setMinWidth(400.0);
                                labeledit[j].textProperty().bindBidirectional(item.AdcNameProperty());
                                labeledit[j].getStyleClass().add("common-label-header4-black");
                            }
                            Label label = new Label();
                            label.setMaxWidth(Double.MAX_VALUE);
                            HBox.setHgrow(label, Priority.ALWAYS);
                            label.setAlignment(Pos.BOTTOM_LEFT);

                            ImageView imageview = new ImageView();
                            imageview.setFitHeight(20);
                            imageview.setFitWidth(20);
                            imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
                            Tooltip.install(imageview, new Tooltip("Click to edit ADC name"));
                            imageview.setId("Click to edit ADC name");
                            // The press does not select the row: a selection rebuilds the cell and drops the
                            // rename field that the click opens.
                            imageview.setOnMousePressed(MouseEvent::consume);
                            // The icon's id doubles as the row mode: the edit text opens the
                            // field, any other id commits. getIndex picks the slot in the arrays
                            // and the item in the list.
                            imageview.setOnMouseClicked(event -> {
                                int selectedIndex = getIndex();
                                if (imageview.getId().equals("Click to edit ADC name")) {
                                    // The field is bound both ways to the item's name, so typing
                                    // changes the item at once; labelText keeps the old name for
                                    // Escape.
                                    textField[selectedIndex] = new TextField();
                                    textField[selectedIndex].setMaxWidth(400.0);
                                    textField[selectedIndex].setMinWidth(400.0);
                                    textField[selectedIndex].textProperty().bindBidirectional(item.AdcNameProperty());
                                    textField[selectedIndex].setVisible(true);
                                    textField[selectedIndex].getStyleClass().add("common-label-header4-black");
                                    labelText = item.AdcNameProperty().get();
                                    // Slot 0 of the row box always holds the name label or field,
                                    // so removing and re-adding at 0 swaps only the name.
                                    hBox.getChildren().remove(0);
                                    hBox.getChildren().add(0, textField[selectedIndex]);
                                    textField[selectedIndex].requestFocus();
                                    imageview.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));
                                    tooltipAdcName = "Press Enter to save this field";
                                    imageview.setId(tooltipAdcName);
                                    Tooltip.install(imageview, new Tooltip(tooltipAdcName));
                                } else {
                                    // Commit by a second icon click: a new label bound to the item
                                    // replaces the field, and the row's item is saved.
                                    labeledit[selectedIndex] = new Label();
                                    labeledit[selectedIndex].setMaxWidth(400.0);
                                    labeledit[selectedIndex].setMinWidth(400.0);
                                    labeledit[selectedIndex].setVisible(true);
                                    labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
                                    hBox.getChildren().remove(0);
                                    hBox.getChildren().add(0, labeledit[selectedIndex]);
                                    labeledit[selectedIndex].textProperty().bindBidirectional(item.AdcNameProperty());
                                    addDeviceNameSerialMapping(adclistView.getItems().get(selectedIndex));
                                    labelText = "";
                                    imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
                                    tooltipAdcName = "Click to edit ADC name";
                                    imageview.setId(tooltipAdcName);
                                    Tooltip.install(imageview, new Tooltip(tooltipAdcName));
                                }

                                // Enter keeps the typed name and saves it. Escape writes back the
                                // saved labelText and increments escapeCount, so the focus loss caused by
                                // the swap does not save again.
                                if (textField[selectedIndex] != null) {
                                    textField[selectedIndex].setOnKeyPressed((ke) -> {
                                        if ((ke.getCode().toString().equals("ENTER")) || (ke.getCode().toString().equals("ESCAPE"))) {
                                            // The label swap and icon reset run for both keys;
                                            // only the branch below decides between saving and
                                            // restoring.
                                            labeledit[selectedIndex] = new Label();
                                            labeledit[selectedIndex].setMaxWidth(400.0);
                                            labeledit[selectedIndex].setMinWidth(400.0);
                                            labeledit[selectedIndex].setVisible(true);
                                            labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
                                            hBox.getChildren().remove(0);
                                            hBox.getChildren().add(0, labeledit[selectedIndex]);

                                            if (ke.getCode().toString().equals("ENTER")) {
                                                labeledit[selectedIndex].textProperty().bindBidirectional(item.AdcNameProperty());
                                                addDeviceNameSerialMapping(adclistView.getItems().get(selectedIndex));
                                            } else {
                                                // On this path the new label is left unbound and
                                                // shows labelText directly; the item gets the same
                                                // value so label and model agree.
                                                labeledit[selectedIndex].setText(labelText);
                                                item.setAdcName(labelText);
                                                escapeCount++;
                                            }
                                            labelText = "";
                                            imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
                                            tooltipAdcName = "Click to edit ADC name";
                                            imageview.setId(tooltipAdcName);
                                            Tooltip.install(imageview, new Tooltip(tooltipAdcName));
                                        }
                                    });
                                }
                                // Focus loss saves the row unless Escape just set escapeCount. The listener
                                // then resets escapeCount for the next edit.
                                if (textField[getIndex()] != null) {
                                    textField[getIndex()].focusedProperty().addListener(new ChangeListener<Boolean>() {
                                        @Override
                                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
                                            if (!newPropertyValue && escapeCount == 0) {
                                                // This listener reads getIndex when focus changes,
                                                // not the index captured at the click, so it follows
                                                // the cell's current row.
                                                labeledit[getIndex()] = new Label();
                                                labeledit[getIndex()].setMaxWidth(400.0);
                                                labeledit[getIndex()].setMinWidth(400.0);
                                                labeledit[getIndex()].setVisible(true);
                                                labeledit[getIndex()].getStyleClass().add("common-label-header4-black");
                                                hBox.getChildren().remove(0);
                                                hBox.getChildren().add(0, labeledit[getIndex()]);
                                                labeledit[getIndex()].textProperty().bindBidirectional(item.AdcNameProperty());
                                                addDeviceNameSerialMapping(adclistView.getItems().get(getIndex()));
                                                imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
                                                tooltipAdcName = "Click to edit ADC name";
                                                imageview.setId(tooltipAdcName);
                                                Tooltip.install(imageview, new Tooltip(tooltipAdcName));
                                            }
                                            escapeCount = 0;
                                        }

                                    });
                                }
                            });
                            // The module name is copied once, unbound, while the reading label
                            // below is bound both ways to ReadAdcProperty so isPolling's writes
                            // show up in the row.
                            Label ioNamelabel = new Label(item.ModuleNameProperty().get());
                            ioNamelabel.setAlignment(Pos.BOTTOM_LEFT);
                            ioNamelabel.setMaxWidth(Double.MAX_VALUE);
                            HBox.setHgrow(ioNamelabel, Priority.ALWAYS);
                            ioNamelabel.getStyleClass().add("common-label-header4-black");
                            Label readLabel = new Label();
                            readLabel.setMaxWidth(80.0);
                            readLabel.setMinWidth(80.0);
                            readLabel.setAlignment(Pos.BOTTOM_RIGHT);
                            readLabel.textProperty().bindBidirectional(item.ReadAdcProperty());
                            readLabel.getStyleClass().add("common-label-header4-black");
                            // Row order is name, edit icon, module name, reading; the edit
                            // handlers rely on the name sitting at slot 0.
                            hBox.getChildren().addAll(labeledit[getIndex()], imageview, ioNamelabel, readLabel);
                            hBox.setAlignment(Pos.CENTER);
                            hBox.setSpacing(5);
                            setGraphic(hBox);

                        } else {
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };
                return configSetupCell;
            }
        });
        // Throws if nothing is selected in RheaController's device tree or the selection has no
        // parent; the parent's text keys every connection lookup below.
        parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();
        // Serial path: the poller gets deviceInfo and adccount. An exception here is printed, and
        // the view then shows no readings. Both this block and the network block can run if both
        // connections exist for parent.
        if (DeviceinfoController.serialPortConnectionsList.get(parent) != null && DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
            try {
                // threadstop runs before each start, as in createTabs, and the new poller then
                // gets deviceInfo, parent and adccount before threadstart.
                DeviceDB.getInstance().threadstop();
                pollingThread = new AdcPollingThread(true);
                pollingThread.setProgressCallback(this);
                pollingThread.deviceInfo  = deviceInfo;
                pollingThread.parent = parent;
                pollingThread.adccount = adccount;
                DeviceDB.getInstance().threadstart(pollingThread);
                DeviceDB.getInstance();
                DeviceDB.threadList.add(configThread);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Network path: needs a live connection and an imgList entry for it; this poller gets the
        // streams and parent but not deviceInfo or adccount.
        if (DeviceinfoController.connectionsList.get(parent) != null && DeviceinfoController.connectionsList.get(parent).isConnected()) {
            try {
                DeviceDB.getInstance().threadstop();
                if (DeviceinfoController.imgList.get(DeviceinfoController.connectionsList.get(parent)) != null) {
                    outstr = DeviceinfoController.outstrList.get(parent);
                    intstr = DeviceinfoController.intstrList.get(parent);
                    pollingThread = new AdcPollingThread(true);
                    pollingThread.setProgressCallback(this);
                    pollingThread.outstr = outstr;
                    pollingThread.intstr = intstr;
                    pollingThread.parent = parent;
                    DeviceDB.getInstance().threadstart(pollingThread);
                    DeviceDB.getInstance();
                    DeviceDB.threadList.add(configThread);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves one row's name under its serial, or under 100 when the ModuleName has no serial, with
     * the header label's text as the fourth value, then writes the whole set for deviceInfo.
     * Example: a header commit passes a new ModuleName, so intvalue becomes "100".
     */
    public void addDeviceNameSerialMapping(ModuleName adcNames) {
        ModuleModel modulemodel = new ModuleModel();
       // Concatenating with "" turns either the serial string or the number 100 into text, so one
       // parseInt call handles both cases.
       String intvalue = "" + (adcNames.getDeviceSerial() != null ? adcNames.getDeviceSerial() : 100);
        deviceNameMapper.addAdcNameSerialMapping(adcNames.getAdcName(), Integer.parseInt(intvalue), adcNames.getModuleName(), adcName.getText());
        modulemodel.saveNameMappings(deviceNameMapper, deviceInfo);
    }

    /**
     * Called by the poller with a reading and the row it belongs to; setReadAdc on that row's item
     * feeds the bound reading label.
     */
    @Override
    public void isPolling(String responseData, int i) {
	// The parameter i is the row index. Readings for rows beyond the current
	// list size are dropped.
	if (i < adclistView.getItems().size()) {
	    if (DeviceinfoController.connectionsList.get(parent) != null && DeviceinfoController.connectionsList.get(parent).isConnected()) {
                    adclistView.getItems().get(i).setReadAdc(responseData);
                } else {
                    adclistView.getItems().get(i).setReadAdc(responseData);
                }
	}
    }

    /**
     * Maps a product id, or one of several longer module names, to a fixed count through a chain
     * of equals tests; the first match wins and anything unlisted gives 0. Example: "0C0F" returns
     * 3 and "32 Channel Wifi Relay Module" returns 8. A null pid throws NullPointerException at
     * the first test.
     */
    public int getCount(String pid) {
        int count = 0;
        count = pid.equals("0800")? 6:pid.equals("0801")? 7: pid.equals("0802")? 7: pid.equals("0804")? 24:
                pid.equals("0808")? 6: pid.equals("0809")? 7:pid.equals("080A")? 7: pid.equals("0805")? 32:
                        pid.equals("0C00")? 5:pid.equals("0C01")? 5:pid.equals("0C03")? 5:pid.equals("0C04")? 5:
                                pid.equals("0C0E")? 6:pid.equals("0C05")? 4:pid.equals("0C06")? 4:pid.equals("0C07")? 4:
                                        pid.equals("0C0A")? 4:pid.equals("0C0B")? 4:pid.equals("0C0C")? 4:pid.equals("0C0F")? 3:
                                                pid.equals("0C1A")? 6:pid.equals("0C10")? 5:pid.equals("0C1B")? 4:
                                                        pid.equals("16 Channel Ethernet GPIO Module") ? 10
                                                                : pid.equals("32 Channel Ethernet GPIO Module") ? 14
                                                                : pid.equals("16 Channel Ethernet Pluggable GPIO Module") ? 10
                                                                        : pid.equals("32 Channel Ethernet Pluggable GPIO Module") ? 11
                                                                        : pid.equals("3 Channel Ethernet Relay Module") ? 10
                                                                                : pid.equals("8 Channel Ethernet Relay Module") ? 10
                                                                                :pid.equals("16 Channel Ethernet Relay Module") ? 8
                                                                                        :pid.equals("32 Channel Ethernet Relay Module") ? 8
                                                                                        :pid.equals("4 Channel Ethernet Solid State Relay Module") ? 10
                                                                                                : pid.equals("8 Channel Ethernet Solid State Relay Module") ? 10
                                                                                                : pid.equals("16 Channel Wifi GPIO Module") ? 14
                                                                                                        : pid.equals("32 Channel Wifi GPIO Module") ? 14
                                                                                                        : pid.equals("8 Channel Wifi Relay Module") ? 10
                                                                                                                : pid.equals("16 Channel Wifi Relay Module") ? 8
                                                                                                                : pid.equals("32 Channel Wifi Relay Module") ? 8
                                                                                                                :0;

        return  count;
    }

}
