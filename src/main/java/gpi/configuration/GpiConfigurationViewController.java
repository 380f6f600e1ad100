/*
 * Drives a JavaFX view that lists a device's GPI inputs from stored name mappings, lets the user
 * rename each input and the module, and shows each input's polled level. InitializeUI loads the
 * mappings through ModuleModel and calls createTabs, which calls DeviceDB's threadstop, builds a
 * new static list view and then calls listViewEditing. That method installs the row cells and
 * starts a GpiPollingThread over the serial port or stream connection keyed by the selected tree
 * node's parent. The poller reports back through isPolling, which updates row properties on the
 * JavaFX thread. Confirmed renames are saved at once through addDeviceNameSerialMapping, while the
 * editGpiName text and escapeCount carry edit state between the handlers.
 */
package gpi.configuration;

import deviceinfo.DeviceInfo;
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

import javafx.application.Platform;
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
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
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
 * Controller of the GPI configuration view. It lists the GPI inputs of a device,
 * lets the user rename them and the module, and shows the polled input states.
 */
public class GpiConfigurationViewController implements GpiPollingThread.Callback {

	/**
	 * Holds only the current list view; createTabs clears it and adds the newly built one.
	 */
	@FXML
    private StackPane gpiStackPane;
	/**
	 * Editor for the module name, shown in place of the gpiName label while editing and hidden
	 * again on save, cancel or rebuild.
	 */
	@FXML
    private TextField txtGpiName;
    @FXML
    private ImageView imgEditGpiName;
    /**
     * Shows the module name, taken from the serial-200 mapping; its text is saved as the fourth
     * value of every mapping written by addDeviceNameSerialMapping.
     */
    @FXML
    private Label gpiName;
    /**
     * Count passed to the last createTabs call; handed to AddChildDevice and reused when the list
     * is rebuilt after an add or remove.
     */
    private int childcount = 0;
    /**
     * Must be set before InitializeUI, since loading and saving the mappings both read it.
     */
    public DeviceInfo deviceInfo;
    /**
     * Input stream for the connection of the current parent, copied from DeviceinfoController and
     * passed to the poller.
     */
    private InputStream intstr;
    /**
     * Mappings loaded by loadNameMappings; createTabs, the edit icon and
     * addDeviceNameSerialMapping all read it, so it must be loaded before any of them run.
     */
    private ModuleModel deviceNameMapper;
    private OutputStream outstr;
	/**
	 * Static, so the poller last started by any instance of this controller is the one held here.
	 */
	public static GpiPollingThread pollingThread = null;
	/**
	 * Static and replaced on each createTabs call, so isPolling writes into whichever list is
	 * current.
	 */
	public static ListView<ModuleName> gpilistView;
	public static Thread configThread = null;
	/**
	 * Device id given to InitializeUI; passed on to AddChildDevice as its pid.
	 */
	public static String pids;
	// Raised on Escape so that the following focus loss does not save the edited name
	int escapeCount = 0;
	/**
	 * Applied to the module edit icon while the pointer is over it.
	 */
	DropShadow dropShadow = new DropShadow();
	List<Boolean> inputList = new ArrayList<Boolean>();
	/**
	 * Name of a row before it is edited, written back if the edit ends with Escape; cleared once
	 * the edit ends.
	 */
	String labelText;
	/**
	 * Text of the selected tree item's parent; it keys the serial port, connection and stream maps
	 * in DeviceinfoController.
	 */
	String parent;
	/**
	 * This text doubles as the edit state: the icon click compares against it exactly, so
	 * changing the wording changes behaviour. Row editing in the list writes it too, so a row left
	 * in edit mode makes the next module-icon click take the save branch.
	 */
	String editGpiName = "Click to edit GPI name";  
	ToggleButton[] lowTB;
	ToggleButton[] highTB;
	ToggleButton[] group;

	/**
	 * Configures the AddChildDevice singleton with this device's count, info, pid and module name,
	 * lets it add a child, then reloads this controller's own mappings so the rebuilt list shows
	 * the new entry.
	 */
	@FXML
    void addDeviceChildMouseClick(MouseEvent e) {

		AddChildDevice addChildDevice = AddChildDevice.getInstance();
		addChildDevice.count = childcount;
		addChildDevice.setDeviceInfo(deviceInfo);
		addChildDevice.name="GPI";
		addChildDevice.pid=pids;
		addChildDevice.childInformation=gpiName.getText();
		addChildDevice.loadNameMappings();
		addChildDevice.addChildDevice();
		this.loadNameMappings();
		this.createTabs(childcount);		
    }
     
	/**
	 * With no row selected, every listed row is removed in one call without a confirmation; with a
	 * row selected, only that row's mapping is removed after the user answers YES.
	 */
	@FXML
    void removeDeviceChildMouseClick(MouseEvent ex) {
		
		if (gpilistView.getSelectionModel().getSelectedIndex() < 0) {
			
			List<ModuleName> gpiLists = gpilistView.getItems();
			List<ModuleName> removeLists = new ArrayList<ModuleName>();
			
			if(gpiLists.size() >0) {
				for(int i=0;i<gpiLists.size();i++) {
					ModuleName moduleName = new ModuleName();
					// RemoveAllIOIndexs receives each row's serial as the IO index and its GPI
					// name as the name.
					moduleName.setIOIndex(gpiLists.get(i).getDeviceSerial());
					moduleName.setName(gpiLists.get(i).getGpiName());
					removeLists.add(moduleName);
				}
			}
			RemoveAllIOIndexs removeIOIndex = RemoveAllIOIndexs.getInstance();
			removeIOIndex.setDeviceInfo(deviceInfo);
			removeIOIndex.name="GPI";
			removeIOIndex.removeAllIOIndexs(removeLists); 
			this.loadNameMappings();
			this.createTabs(childcount);
        } else {
        	// The prompt names the selected row's GPI name; any answer but YES leaves the mappings
        	// unchanged.
        	Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure want to delete "+gpilistView.getSelectionModel().getSelectedItem().getGpiName()+" ?",ButtonType.YES, ButtonType.NO);
    		alert.showAndWait();
    		if (alert.getResult() == ButtonType.YES) {
    			ModuleModel gpiomodel = new ModuleModel();
    			// Mappings are read afresh from storage, so the removal and save start from the
    			// stored state rather than the in-memory copy.
    			deviceNameMapper = gpiomodel.loadNameMappings(deviceInfo); 
    			deviceNameMapper.removeGpiNameSerialMapping(gpilistView.getSelectionModel().getSelectedItem().getDeviceSerial());	
    			gpiomodel.saveNameMappings(deviceNameMapper, deviceInfo);
    			this.loadNameMappings();
    			this.createTabs(childcount);
        	}
        }
    }
	
	/**
	 * Called by FXML after the fields are injected; wires the module-name editor so Escape cancels
	 * and focus loss saves.
	 */
	@FXML
	private void initialize() {
		 escapeCount = 0;
		txtGpiName.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				// Escape leaves the label text as it was, since the label is only updated when a
				// save copies the field text into it.
				if (ke.getCode().equals(KeyCode.ESCAPE)) {
					txtGpiName.setVisible(false);
					gpiName.setVisible(true);
					imgEditGpiName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
				   	editGpiName = "Click to edit GPI name";
					// The focus listener sees escapeCount above zero and skips saving on the focus loss that
					// follows. It then resets escapeCount, so only that one focus loss is skipped.
					escapeCount++;
				}
			}
		});

		txtGpiName.focusedProperty()
				.addListener(new ChangeListener<Boolean>() {

					public void changed(
							ObservableValue<? extends Boolean> observable,
							Boolean oldPropertyValue, Boolean newPropertyValue) {
							// A ModuleName with no serial makes addDeviceNameSerialMapping store
							// the entry under serial 200, the module-name slot.
							if (newPropertyValue == false) {
								if(escapeCount == 0) {
									gpiName.setText(txtGpiName.getText());
									txtGpiName.setVisible(false);
									gpiName.setVisible(true);
									addDeviceNameSerialMapping(new ModuleName());
									imgEditGpiName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
							        editGpiName = "Click to edit GPI name";
								}
							}
							// This runs after every focus change, not only focus loss, so a raised
							// escapeCount never survives past the next change.
							escapeCount = 0;
					}
				});

	}
	/**
	 * A new tooltip is installed on every hover so it shows the current editGpiName text, i.e.
	 * whether a click will open or save.
	 */
	@FXML
    void onImgEditGpiNameMouseEntered(MouseEvent event) {
    	imgEditGpiName.setEffect(dropShadow);
    	Tooltip.install(imgEditGpiName, new Tooltip(editGpiName));
    }
    @FXML
    void onImgEditGpiNameMouseExited(MouseEvent event) {
    	imgEditGpiName.setEffect(null);
    }
    @FXML
    void onImgEditGpiNameClick(MouseEvent event) {
    	// Exact comparison with the idle text decides whether this click opens the editor or saves
    	// it.
    	if(editGpiName.equals("Click to edit GPI name")){
    		txtGpiName.setVisible(true);
    		gpiName.setVisible(false);
    		// Looks up the serial-200 entry, which holds the module name; without it the editor
    		// starts from the label text.
    		List<String> gpiList = deviceNameMapper.getGpiNameBySerial(Integer.parseInt("200"));
    		// Index 3 of a mapping entry is the module name, the same value createTabs shows in
    		// the label.
    		txtGpiName.setText((gpiList != null) ? gpiList.get(3) : gpiName.getText());		
			imgEditGpiName.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));
	    	editGpiName = "Press Enter to save this field";
	    	txtGpiName.requestFocus();
    	}
    	else {
    		// Second click while editing saves: label takes the field text and the serial-200
    		// mapping is written.
    		gpiName.setText(txtGpiName.getText());
			txtGpiName.setVisible(false);
			gpiName.setVisible(true);
			addDeviceNameSerialMapping(new ModuleName());
			imgEditGpiName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
	    	editGpiName = "Click to edit GPI name";
    	}
    }
    
    /**
     * Escape on the label leaves edit mode without saving; unlike the editor's own Escape handler
     * it does not raise escapeCount.
     */
    @FXML
    void onGpiNameKeyPressed(KeyEvent e) {
    	if(e.getCode().toString() == "ESCAPE") {
    		txtGpiName.setVisible(false);
			gpiName.setVisible(true);
			imgEditGpiName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
	    	editGpiName = "Click to edit GPI name";
    	}
    }

    /**
     * Fires on Enter in the module-name editor and saves the same way as the icon's save branch.
     */
    @FXML
    void OntxtGpiNameAction(ActionEvent event) {
    	gpiName.setText(txtGpiName.getText());
		txtGpiName.setVisible(false);
		gpiName.setVisible(true);
		addDeviceNameSerialMapping(new ModuleName());
		imgEditGpiName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
    	editGpiName = "Click to edit GPI name";
    	
    }
	/**
	 * Each call creates a new ModuleModel and replaces deviceNameMapper with freshly loaded
	 * mappings.
	 */
	public void loadNameMappings() {
		ModuleModel modulemodel = new ModuleModel();
		deviceNameMapper = modulemodel.loadNameMappings(deviceInfo);
	}
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/******************
	 * Loads the GPI name mappings and builds the GPI list for the given device
	 * 
	 * @param pid the id of the device
	 *****************/
	public void InitializeUI(String pid) {

		// The count is only stored in childcount by createTabs; the rows themselves come from the
		// mapping list.
		int count = DeviceDB.getInstance().getCount(pid);
		pids=pid;
		this.loadNameMappings();
		// Devices with pid "0C0F" use a count of 4 whatever DeviceDB reports.
		if (pids.equals("0C0F")) {
			count = 4;
		}

		createTabs(count);
	}

	/**
	 * Rebuilds the list from the loaded mappings; sizes is stored but does not limit the number of
	 * rows.
	 */
	public void createTabs(int sizes) {
		childcount = sizes;
		// Polling stops before the list is replaced, so no pass reads the module's prompt for a
		// row the new list no longer has.
		DeviceDB.getInstance().threadstop();
		// A new list view is built on every call and replaces the pane's children. It is static so
		// the polling callback reaches the current one.
		gpilistView = new ListView<ModuleName>();
		List<ModuleName> gpiLists = deviceNameMapper.getGpiMappingList();

		for (int i = 0; i < gpiLists.size(); i++) {
			
			ModuleName c = new ModuleName();		
			// Each entry's serial is parsed as an int, so a non-numeric serial throws
			// NumberFormatException here. The returned list holds GPI name, serial, module name
			// and the module's own name at indexes 0 to 3.
			List<String> gpiList = deviceNameMapper.getGpiNameBySerial(Integer.parseInt(gpiLists.get(i).getDeviceSerial()));
			if (gpiList != null) {
				if (!gpiList.get(1).equals("200")) {
					c.setGpiName(gpiList.get(0));
					c.setDeviceSerial(gpiList.get(1));
					c.setModuleName(gpiList.get(2));
					gpilistView.getItems().add(c);
					// Editing is switched on only when at least one row is added, so a device with
					// no GPI rows gets a non-editable list.
					gpilistView.setEditable(true);
				}
				else {
					// serial 200 holds the name of the module itself
					gpiName.setText(gpiList.get(3));
				}
			}
		}
		// Cells and polling must be set up after the items exist, and the new list must be in the
		// pane before the poller reports.
		listViewEditing();
		gpilistView.refresh();
		gpiStackPane.getChildren().clear();
		gpiStackPane.getChildren().add(gpilistView);	
		// Any open module-name editor is hidden when the list is rebuilt.
		txtGpiName.setVisible(false);
	}

	/**
	 * Installs the row cells and then starts a poller for the device's open serial port or
	 * connection, if either exists.
	 */
	public void listViewEditing() {
		
		gpilistView.setCellFactory(new Callback<ListView<ModuleName>, ListCell<ModuleName>>() {
			// These arrays belong to the factory, so every cell it creates shares them; each
			// updateItem reallocates them at the list's size so getIndex() can index them.
			private TextField[] textField;
			private Label[] labeledit;
			@Override
			public ListCell<ModuleName> call(ListView<ModuleName> listView) {
				ListCell<ModuleName> configSetupCell = new ListCell<ModuleName>() {
					@Override
					protected void updateItem(ModuleName item, boolean empty) {
						super.updateItem(item, empty);
						if (empty || item == null) {
							setText(null);
							setGraphic(null);
						} else {

							HBox hBox = new HBox();
							textField = new TextField[gpilistView.getItems().size()];
							labeledit = new Label[gpilistView.getItems().size()];
							// A label is made for every index, all bound to this cell's item, but
							// only the one at this cell's index is placed in the row.
							for (int i = 0; i < gpilistView.getItems().size(); i++) {
								
								labeledit[i] = new Label();
								labeledit[i].setMaxWidth(400);
								labeledit[i].setMinWidth(400);
								labeledit[i].textProperty().bindBidirectional(item.GpiNameProperty());
								labeledit[i].getStyleClass().add("common-label-header4-black");

							}
							Label label = new Label();
							label.setMaxWidth(Double.MAX_VALUE);
							HBox.setHgrow(label, Priority.ALWAYS);
							label.setAlignment(Pos.BOTTOM_RIGHT);
							ImageView imageview = new ImageView();
							imageview.setFitHeight(20.0);
							imageview.setFitWidth(20.0);
							imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
							Tooltip.install(imageview, new Tooltip("Click to edit GPI name"));
							// The icon's id stores this row's edit state, separate from the module
							// editor's.
							imageview.setId("Click to edit GPI name");
							// The press does not select the row: a selection rebuilds the cell and drops the
							// rename field that the click opens.
							imageview.setOnMousePressed(MouseEvent::consume);
							imageview.setOnMouseClicked(event -> {
								
								// Read at click time, so it is the row this cell shows when
								// clicked.
								int selectedIndex = getIndex();

								if (imageview.getId().equals("Click to edit GPI name")) {
									textField[selectedIndex] = new TextField();
									textField[selectedIndex].setMaxWidth(400);
									textField[selectedIndex].setMinWidth(400);
									textField[selectedIndex].textProperty().bindBidirectional(item.GpiNameProperty());
									textField[selectedIndex].setVisible(true);
									textField[selectedIndex].getStyleClass().add("common-label-header4-black");
									// The name before editing is kept because the text field is
									// bound both ways to the item and changes it live. Escape
									// writes it back.
									labelText = item.GpiNameProperty().get();
									// The name label is always the first child of the row box, so
									// index 0 is swapped for the editor.
									hBox.getChildren().remove(0);
									hBox.getChildren().add(0, textField[selectedIndex]);
									textField[selectedIndex].requestFocus();
									imageview.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));
									editGpiName = "Press Enter to save this field";
									imageview.setId(editGpiName);
									Tooltip.install(imageview, new Tooltip(editGpiName));
									
								} else {
									// Second click saves: a new label bound to the item replaces
									// the field and the row's mapping is written under its own
									// serial.
									labeledit[selectedIndex] = new Label();
									labeledit[selectedIndex].setMaxWidth(400);
									labeledit[selectedIndex].setMinWidth(400);
									labeledit[selectedIndex].setVisible(true);
									labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
									hBox.getChildren().remove(0);
									hBox.getChildren().add(0, labeledit[selectedIndex]);
									labeledit[selectedIndex].textProperty().bindBidirectional(item.GpiNameProperty());
									addDeviceNameSerialMapping(gpilistView.getItems().get(selectedIndex));
									labelText = "";
									imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
									editGpiName = "Click to edit GPI name";
									imageview.setId(editGpiName);
									Tooltip.install(imageview, new Tooltip(editGpiName));

								}

								// Key and focus handlers are attached only when a field exists at
								// this index.
								if (textField[selectedIndex] != null) {
									textField[selectedIndex].setOnKeyPressed(ke -> {
										// Enter saves the live-bound name; Escape restores the
										// name kept in labelText. Both return the row to label
										// mode.
										if (ke.getCode().toString().equals("ENTER")
												|| ke.getCode().toString().equals("ESCAPE")) {
											labeledit[selectedIndex] = new Label();
											labeledit[selectedIndex].setMaxWidth(400);
											labeledit[selectedIndex].setMinWidth(400);
											labeledit[selectedIndex].setVisible(true);
											labeledit[selectedIndex].getStyleClass()
											.add("common-label-header4-black");
											hBox.getChildren().remove(0);
											hBox.getChildren().add(0, labeledit[selectedIndex]);
											if (ke.getCode().toString().equals("ENTER")) {

												labeledit[selectedIndex].textProperty()
														.bindBidirectional(item.GpiNameProperty());
												addDeviceNameSerialMapping(
														gpilistView.getItems().get(selectedIndex));

											} else {
												// The restored label is not bound to the item, so
												// the item is reset separately.
												labeledit[selectedIndex].setText(labelText);
												item.setGpiName(labelText);
												// This raises the controller's own escapeCount, shared with
												// the module-name field, so the focus loss that
												// follows does not save the restored name.
												escapeCount++;
											}
											labelText = "";
											imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
									    	editGpiName = "Click to edit GPI name";
											imageview.setId(editGpiName);
											Tooltip.install(imageview, new Tooltip(editGpiName));
											 
										}
									});
								}

								if (textField[selectedIndex] != null) {
									textField[selectedIndex].focusedProperty()
											.addListener(new ChangeListener<Boolean>() {

												public void changed(
														ObservableValue<? extends Boolean> observable,
														Boolean oldPropertyValue,
														Boolean newPropertyValue) {
													// Focus loss saves like Enter, unless an Escape just
													// raised escapeCount.
													if (newPropertyValue == false) {
														if (escapeCount == 0) {
															labeledit[selectedIndex] = new Label();
															labeledit[selectedIndex].setMaxWidth(400);
															labeledit[selectedIndex].setMinWidth(400);
															labeledit[selectedIndex].setVisible(true);
															labeledit[selectedIndex].getStyleClass()
																	.add("common-label-header4-black");
															hBox.getChildren().remove(0);
															hBox.getChildren().add(0,
																	labeledit[selectedIndex]);
															labeledit[selectedIndex].textProperty()
																	.bindBidirectional(
																			item.GpiNameProperty());
															addDeviceNameSerialMapping(gpilistView
																	.getItems().get(selectedIndex));
															imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
													    	editGpiName = "Click to edit GPI name";
												 			Tooltip.install(imageview, new Tooltip(editGpiName));
												 			imageview.setId(editGpiName);
															
														}
													}
													// Reset after every focus change, so a raised
													// escapeCount skips only one focus loss.
													escapeCount = 0;
												}
											});
								}

							});

							// The module name is copied once when the cell updates, not bound, so
							// later changes show only after the cell refreshes.
							Label ioNamelabel = new Label(" " + item.ModuleNameProperty().get());
							ioNamelabel.setAlignment(Pos.BOTTOM_LEFT);
							ioNamelabel.setMaxWidth(Double.MAX_VALUE);
							HBox.setHgrow(ioNamelabel, Priority.ALWAYS);
							ioNamelabel.getStyleClass().add("common-label-header4-black");

							// Sharing one group keeps low and high exclusive: isPolling sets both,
							// and selecting one through its binding deselects the other.
							ToggleGroup group = new ToggleGroup();

							// lowTB is not placed in the row, yet its bindings still tie the
							// item's low property into the group.
							ToggleButton lowTB = new ToggleButton("LOW");
							lowTB.setToggleGroup(group);
							lowTB.selectedProperty().bindBidirectional(item.getLowProperty());
							lowTB.styleProperty().bindBidirectional(item.getLowStyleProperty());

							ToggleButton highTB = new ToggleButton();
							highTB.setToggleGroup(group);
							highTB.setMinWidth(60);
							highTB.setMaxWidth(60);	
							highTB.getStyleClass().add("common-label-header4-black");
							highTB.selectedProperty().bindBidirectional(item.getHighProperty());
							highTB.styleProperty().bindBidirectional(item.getHighStyleProperty());								
							// A high name of "OFF" is shown as "LOW" by rewriting the item before
							// binding the button text to it.
							if (item.getHighName().equals("OFF")) {
								item.HighNameProperty().set("LOW");
							}
							highTB.textProperty().bindBidirectional(item.HighNameProperty());			
												
							// Order of children matters: index 0 must be the name label for the
							// edit handlers' remove and insert.
							hBox.getChildren().addAll(labeledit[getIndex()], imageview, ioNamelabel, highTB);
							hBox.setAlignment(Pos.CENTER);
							setGraphic(hBox);

						}
					}
				};
				return configSetupCell;
			}
		});
		
		// Needs a selected item with a parent in the device tree; its value becomes the key for
		// the connection maps.
		parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem()
				.getParent().getValue().toString();
		
		// Serial path: the poller gets the device info and parent and is handed to DeviceDB to
		// run.
		if (DeviceinfoController.serialPortConnectionsList.get(parent) != null
				&& DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
		
			try {
				// Running threads are stopped first so that only the new poller updates the list.
				// If both a serial port and a connection are open, the second block replaces
				// pollingThread.
				DeviceDB.getInstance().threadstop();
				pollingThread = new GpiPollingThread(true);
				pollingThread.setProgressCallback(this);
				pollingThread.deviceInfo = deviceInfo;
				pollingThread.parent = parent;
				DeviceDB.getInstance().threadstart(pollingThread);
				DeviceDB.getInstance();
				DeviceDB.threadList.add(configThread);
	       }
			catch(Exception e) {
	            e.printStackTrace();
		     }
		}
		// Stream path: runs after the serial path, so if both are open this poller replaces
		// pollingThread. It starts only when the connection has an entry in imgList.
		if (DeviceinfoController.connectionsList.get(parent) != null
				&& DeviceinfoController.connectionsList.get(parent).isConnected()) {
			
			try {
	
				DeviceDB.getInstance().threadstop();
				if (DeviceinfoController.imgList
						.get(DeviceinfoController.connectionsList.get(parent)) != null) {
					// Streams are looked up by parent and passed to the poller.
					outstr = DeviceinfoController.outstrList.get(parent);
					intstr = DeviceinfoController.intstrList.get(parent);
					pollingThread = new GpiPollingThread(true);
					pollingThread.setProgressCallback(this);					
					pollingThread.outstr = outstr;
					pollingThread.intstr = intstr;
					pollingThread.parent = parent;
					DeviceDB.getInstance().threadstart(pollingThread);
					DeviceDB.getInstance();
					DeviceDB.threadList.add(configThread);
							}
			   }
			catch(Exception e) {
				e.printStackTrace();
			 }
		}
		
	}	
	 /**
	  * Writes one mapping and saves the whole set at once. A null serial maps to 200, the
	  * module-name entry: new ModuleName() gives "200", hence 200, while a row with serial "5"
	  * gives 5. The label's module name is stored as the fourth value.
	  */
	 public void addDeviceNameSerialMapping(ModuleName gpiNames) {

			ModuleModel gpiomodel = new ModuleModel();
			String intvalue = ""
					+ String.valueOf(gpiNames.getDeviceSerial() != null ? gpiNames.getDeviceSerial() : 200);
			deviceNameMapper.addGpiNameSerialMapping(gpiNames.getGpiName(), Integer.parseInt(intvalue),gpiNames.getModuleName(), gpiName.getText());
			gpiomodel.saveNameMappings(deviceNameMapper, deviceInfo);
	}

	/**
	 * Called by the poller with a reply and a row index; the UI work is moved onto the JavaFX
	 * thread with runLater.
	 */
	@Override
	public void isPolling(String responseData, int i) {
		
		Platform.runLater(new Runnable() {
		    @Override
		    public void run() {
		    	// Indexes beyond the current list are ignored, as the list may have been rebuilt
		    	// with fewer rows since the poll.
		    	if(i < gpilistView.getItems().size()) {
					// Connection path: "0" gives the LOW style and name, "1" the HIGH ones; any
					// other reply sets the high and low flags but leaves style and name as they
					// were.
					if (DeviceinfoController.connectionsList.get(parent) != null&& DeviceinfoController.connectionsList.get(parent).isConnected()) {
						gpilistView.getItems().get(i).setHigh(responseData.equals("1") ? true : false);							
	                	gpilistView.getItems().get(i).setLow(responseData.equals("1") ? false : true);	
	                	if(responseData.equals("0")) {	      
		                	gpilistView.getItems().get(i).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
		                	gpilistView.getItems().get(i).setHighName("LOW");	                	
		                }
		                else if(responseData.equals("1")) {		           
		                	gpilistView.getItems().get(i).setHighStyle("-fx-background-color: #5fbf62; -fx-background-radius: 4;");
		                	gpilistView.getItems().get(i).setHighName("HIGH");	                
		                } 						
					}
					else{
						// Serial path: any reply other than "0" gets the HIGH style and name,
						// while the high flag is set only for "1". A reply of "x" thus shows HIGH
						// with low selected.
						gpilistView.getItems().get(i).setHigh(responseData.equals("1") ? true : false);							
	                	gpilistView.getItems().get(i).setLow(responseData.equals("1") ? false : true);	
	                	if(responseData.equals("0")) {	      
		                	gpilistView.getItems().get(i).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
		                	gpilistView.getItems().get(i).setHighName("LOW");	                	
		                }
		                else{		           
		                	gpilistView.getItems().get(i).setHighStyle("-fx-background-color: #5fbf62; -fx-background-radius: 4;");
		                	gpilistView.getItems().get(i).setHighName("HIGH");	                
		                } 
					}			          
		    	}
		   }
		});
	}
}
