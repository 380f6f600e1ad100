/*
 * Backs a JavaFX view that lists the channels of one relay module, lets the user rename the module
 * and each channel, add or remove channels, and switch a channel on or off. InitializeUI stores
 * the pid, loads the name mapper for the static deviceInfo and calls relayUICreation, which
 * rebuilds relaylistView from the mapper, installs the row cell factory in listViewEditing and
 * starts a RelayPollingThread for the serial or network connection keyed by the selected tree
 * item's parent. Clicking a channel's toggle sends a text "relay on" or "relay off" command over
 * that connection through buttonSelectedUSB or buttonSelectedEthernet. Each rename and each
 * successful switch is written back through addDeviceNameSerialMapping, and polled states arrive
 * through isPolling, which applies them on the FX thread. relaylistView, deviceInfo, pids and
 * pollingThread are static, so each rebuild replaces the values seen by every instance.
 */
package relay.configuration;

import adc.configuration.AdcConfigurationViewController;

import de.re.easymodbus.exceptions.ModbusException;

import deviceinfo.DeviceInfo;
import deviceinfo.DeviceinfoController;

import pelbeto.AddChildDevice;
import pelbeto.DeviceDB;
import pelbeto.ModuleModel;
import pelbeto.ModuleName;
import pelbeto.RemoveAllIOIndexs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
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

public class RelayConfigurationViewController implements RelayPollingThread.Callback {
	/**
	 * Channel count last passed to relayUICreation; the add and remove handlers rebuild the list
	 * with this same value.
	 */
	private int childcount = 0;

	/**
	 * Poller started by the latest listViewEditing call; a new one replaces it on every rebuild,
	 * after DeviceDB's threadstop has been called.
	 */
	public static RelayPollingThread pollingThread = null;
	public static Thread configThread = null;
	/**
	 * Recreated on every relayUICreation call; because it is static, the toggle handlers and
	 * isPolling read whichever list was built last.
	 */
	public static ListView<ModuleName> relaylistView;

	/**
	 * Holds the module-name edit state as well as the tooltip text: the "Click to edit" text means
	 * the label is showing, the "Press Enter" text means the text field is open, and
	 * onImgEditRelayNameClick branches on it.
	 */
	String editRelayName = "Click to edit Relay name";
	public static DeviceInfo deviceInfo;
	private ModuleModel deviceNameMapper;
	public InputStream intstr;
	public OutputStream outstr;
	/**
	 * Product id or module name of the current device, set in InitializeUI and compared in the
	 * button methods to pick the command format.
	 */
	public static String pids;
	/**
	 * parent holds the selected tree item's parent value, the key into the DeviceinfoController
	 * connection maps; labelText keeps a channel's name from before a rename so ESCAPE can restore
	 * it.
	 */
	String parent, labelText;
	DropShadow dropShadow = new DropShadow();
	int count = 0, escapeCount = 0, index = 0;

	@FXML
	private StackPane relayStackPane;
	@FXML
	private ImageView addDeviceChild, removeDeviceChild;

	@FXML
	private TextField txtRelayName;

	@FXML
	private ImageView imgEditRelayName;

	@FXML
	private Label relayName;

	@FXML
	void addDeviceChildMouseClick(MouseEvent e) throws SocketException, IOException, UnknownHostException, ModbusException {
		AddChildDevice addChildDevice = AddChildDevice.getInstance();
		addChildDevice.count = childcount;
		addChildDevice.setDeviceInfo(deviceInfo);
		addChildDevice.pid = pids;
		addChildDevice.name = "RELAY";
		addChildDevice.childInformation = relayName.getText();
		addChildDevice.loadNameMappings();
		addChildDevice.addChildDevice();
		loadNameMappings();
		relayUICreation(childcount);
	}

	@FXML
	void removeDeviceChildMouseClick(MouseEvent ex) throws SocketException, IOException, UnknownHostException, ModbusException {

		// A negative selected index means no row is selected; in that case every listed channel is
		// removed in one call, with no confirmation.
		if (relaylistView.getSelectionModel().getSelectedIndex() < 0) {
			List<ModuleName> relayLists = relaylistView.getItems();

			List<ModuleName> removeLists = new ArrayList<>();
			if (relayLists.size() > 0) {
				for (int i = 0; i < relayLists.size(); i++) {
					ModuleName moduleName = new ModuleName();

					// Each row's serial goes into the IOIndex field and its relay name into the
					// Name field of a fresh ModuleName.
					moduleName.setIOIndex(relayLists.get(i).getDeviceSerial());
					moduleName.setName(relayLists.get(i).getRelayName());

					removeLists.add(moduleName);
				}
			}

			RemoveAllIOIndexs removeIOIndex = RemoveAllIOIndexs.getInstance();

			removeIOIndex.setDeviceInfo(deviceInfo);

			removeIOIndex.name = "RELAY";

			removeIOIndex.removeAllIOIndexs(removeLists);

			loadNameMappings();
			relayUICreation(childcount);
		} else {
			// With a row selected, only that channel is removed, and only after YES in the
			// confirmation dialog; NO or closing the dialog changes nothing.
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure want to delete " + relaylistView.getSelectionModel().getSelectedItem().getRelayName() + " ?",
					new ButtonType[] { ButtonType.YES, ButtonType.NO });
			alert.showAndWait();
			if (alert.getResult() == ButtonType.YES) {
				ModuleModel modulemodel = new ModuleModel();
				// The mapper is reloaded through ModuleModel before the removal, then saved,
				// reloaded again and the list rebuilt from it.
				deviceNameMapper = modulemodel.loadNameMappings(deviceInfo);
				deviceNameMapper.removeRelayNameSerialMapping(relaylistView.getSelectionModel().getSelectedItem().getDeviceSerial());
				modulemodel.saveNameMappings(deviceNameMapper, deviceInfo);
				loadNameMappings();
				relaylistView.refresh();
				relayUICreation(childcount);
			}

		}
	}

	@FXML
	private void initialize() {
		// escapeCount is a flag shared with the focus listener. ESCAPE increments it so the focus loss that
		// follows does not commit the typed name. The listener then resets it to 0.
		escapeCount = 0;
		// ESCAPE in the module-name field cancels the edit: label and edit icon come back and
		// nothing is saved.
		txtRelayName.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				if (ke.getCode().equals(KeyCode.ESCAPE)) {
					txtRelayName.setVisible(false);
					relayName.setVisible(true);
					imgEditRelayName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
					editRelayName = "Click to edit Relay name";
					escapeCount++;
				}
			}
		});

		txtRelayName.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
				if (!newPropertyValue) {
					// Focus loss commits the module name only when ESCAPE did not just cancel the
					// edit and this pane has not been replaced by another selection.
					if (escapeCount == 0 && txtRelayName.getScene() != null) {
						relayName.setText(txtRelayName.getText());
						txtRelayName.setVisible(false);
						relayName.setVisible(true);
						// A fresh ModuleName is passed; when its serial is null,
						// addDeviceNameSerialMapping files the entry under serial 100, the slot
						// relayUICreation reads as the module's own name.
						addDeviceNameSerialMapping(new ModuleName());
						imgEditRelayName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
						editRelayName = "Click to edit Relay name";
					}
				}
				// Reset on every focus change, so one ESCAPE suppresses only the next commit.
				escapeCount = 0;
			}
		});
	}

	@FXML
	void onImgEditRelayNameMouseEntered(MouseEvent event) {
		imgEditRelayName.setEffect(dropShadow);
		// The tooltip text follows editRelayName, so it tells the user which action the next click
		// performs.
		Tooltip.install(imgEditRelayName, new Tooltip(editRelayName));
	}

	@FXML
	void onImgEditRelayNameMouseExited(MouseEvent event) {
		imgEditRelayName.setEffect(null);

	}

	@FXML
	void onImgEditRelayNameClick(MouseEvent event) {
		// First click opens the module-name field; a click while it is open commits like Enter.
		if (editRelayName.equals("Click to edit Relay name")) {
			txtRelayName.setVisible(true);
			relayName.setVisible(false);

			// Element 3 of the serial-100 entry is the saved module label text; with no such entry
			// the field starts from the current label.
			List<String> relayList=deviceNameMapper.getRelayNameBySerial(100);
			txtRelayName.setText(relayList!=null ? relayList.get(3):relayName.getText());
			imgEditRelayName.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));

			editRelayName = "Press Enter to save this field";
			txtRelayName.requestFocus();

		} else {
			// Commits the typed module name to the label and saves it, then returns the icon and
			// state to edit mode.
			relayName.setText(txtRelayName.getText());
			txtRelayName.setVisible(false);
			relayName.setVisible(true);
			addDeviceNameSerialMapping(new ModuleName());
			imgEditRelayName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
			editRelayName = "Click to edit Relay name";
		}
	}

	@FXML
	void onRelayNameKeyPressed(KeyEvent e) {
		// ESCAPE on the label closes an open module-name edit without saving.
		if (e.getCode().toString() == "ESCAPE") {
			txtRelayName.setVisible(false);
			relayName.setVisible(true);
			imgEditRelayName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
			editRelayName = "Click to edit Relay name";
		}
	}

	@FXML
	void OntxtRelayNameAction(ActionEvent event) {
		// Enter in the module-name field commits: the label takes the typed text and it is saved
		// through addDeviceNameSerialMapping with an empty ModuleName.
		relayName.setText(txtRelayName.getText());
		txtRelayName.setVisible(false);
		relayName.setVisible(true);
		addDeviceNameSerialMapping(new ModuleName());
		imgEditRelayName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
		editRelayName = "Click to edit Relay name";
	}

	/**
	 * Reloads the name mapper for the
	 * static deviceInfo and must run before relayUICreation for the list to show saved changes.
	 */
	public void loadNameMappings() {
		ModuleModel modulemodel = new ModuleModel();
		deviceNameMapper = modulemodel.loadNameMappings(deviceInfo);
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		// Static, so setting it on one instance changes the device used by every instance and
		// returned by relayDevice.
		RelayConfigurationViewController.deviceInfo = deviceInfo;
	}

	public void InitializeUI(String pid) throws ModbusException, IOException {
		// DeviceDB's count for the pid becomes childcount, and pid is kept in pids for command
		// formatting; mappings must be loaded before relayUICreation reads them.
		int count = DeviceDB.getInstance().getCount(pid);
		pids = pid;
		loadNameMappings();
		relayUICreation(count);
	}

	public static DeviceInfo relayDevice() {
		return deviceInfo;
	}

	public void relayUICreation(int sizes) {
		// Stops DeviceDB's threads before the list is replaced; listViewEditing starts a new
		// poller afterwards.
		this.childcount = sizes;
		DeviceDB.getInstance().threadstop();
		relaylistView = new ListView<ModuleName>();
		// With no mapper loaded the list stays empty, but the cell factory and polling are still
		// set up below.
		if (deviceNameMapper != null) {
			List<ModuleName> relayLists = deviceNameMapper.getRelayMappingList();

			for (int i = 0; i < relayLists.size(); i++) {
				ModuleName c = new ModuleName();

				// Each mapping entry is looked up by its numeric serial, so a serial that is not
				// an integer throws NumberFormatException; the returned list is read as name,
				// serial, module name and module label text at indices 0 to 3.
				List<String> relayList = deviceNameMapper.getRelayNameBySerial(Integer.parseInt(relayLists.get(i).getDeviceSerial()));

				if (relayList != null) {
					// Serial 100 holds the module's own name rather than a relay channel
					if (!relayList.get(1).equals(String.valueOf(100))) {
						c.setRelayName(relayList.get(0));
						c.setDeviceSerial(relayList.get(1));
						c.setModuleName(relayList.get(2));
						relaylistView.getItems().add(c);
						relaylistView.setEditable(true);
					} else {
						relayName.setText(relayList.get(3));
					}

				}
			}
		}
		listViewEditing();

		if (relayStackPane == null) {
			this.relayStackPane = new StackPane();
		} else {
			// Otherwise the old list is removed so the pane holds just the new one.
			this.relayStackPane.getChildren().clear();
		}

		this.relayStackPane.setMinSize(0.0D, 0.0D);
		this.relayStackPane.setAlignment(Pos.CENTER);

		relaylistView.refresh();

		this.relayStackPane.getChildren().addAll(new Node[] { relaylistView });
		relaylistView.requestFocus();
		relaylistView.requestLayout();
		Tooltip.install(this.addDeviceChild, new Tooltip("Add IO Index"));
		Tooltip.install(this.removeDeviceChild, new Tooltip("Remove IO Index"));
		// The module-name field is hidden after every rebuild.
		txtRelayName.setVisible(false);
	}

	public void listViewEditing() {
		// Installs the cell factory that draws each channel row, then starts the polling thread
		// for the current connection; both need a selected tree item that has a parent, since the
		// parent's value keys the connection maps.
		relaylistView.setCellFactory(new Callback<ListView<ModuleName>, ListCell<ModuleName>>() {
			// Shared by every cell this factory makes; reallocated on each updateItem and indexed
			// by row, with the click, key and focus handlers writing into their row's slot.
			private TextField[] textField;
			private Label[] labeledit;

			@Override
			public ListCell<ModuleName> call(ListView<ModuleName> listView) {
				ListCell<ModuleName> configSetupCell = new ListCell<ModuleName>() {
					@Override
					protected void updateItem(ModuleName item, boolean empty) {
						super.updateItem(item, empty);
						if ((!empty) && (item != null)) {
							HBox hBox = new HBox();

							// Sized to the current item count, so getIndex() of any non-empty cell
							// falls inside the arrays.
							textField = new TextField[relaylistView.getItems().size()];
							labeledit = new Label[relaylistView.getItems().size()];

							// Every slot gets a label bound to this cell's item, so
							// labeledit[getIndex()] used below shows this row's name.
							for (int i = 0; i < relaylistView.getItems().size(); i++) {

								labeledit[i] = new Label();
								labeledit[i].setMaxWidth(400.0);
								labeledit[i].setMinWidth(400.0);
								labeledit[i].textProperty().bindBidirectional(item.RelayNameProperty());
								labeledit[i].getStyleClass().add("common-label-header4-black");
							}

							Label label = new Label();
							label.setMaxWidth(Double.MAX_VALUE);
							HBox.setHgrow(label, Priority.ALWAYS);
							label.setAlignment(Pos.BOTTOM_RIGHT);
							label.getStyleClass().add("common-label-header4-black");

							// The icon's id stores the row's edit state, the way editRelayName
							// does for the module name.
							final ImageView imageview = new ImageView();
							imageview.setFitHeight(20.0D);
							imageview.setFitWidth(20.0D);

							imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));

							Tooltip.install(imageview, new Tooltip("Click to edit Relay name"));
							imageview.setId("Click to edit Relay name");

							// The press does not select the row: a selection rebuilds the cell and drops the
							// rename field that the click opens.
							imageview.setOnMousePressed(MouseEvent::consume);
							// First click swaps the name label for a text field bound to the
							// item's name; a second click swaps back and saves.
							imageview.setOnMouseClicked(event -> {
								int selectedIndex = getIndex();
								if (imageview.getId().equals("Click to edit Relay name")) {
									textField[selectedIndex] = new TextField();
									textField[selectedIndex].setMaxWidth(400.0);
									textField[selectedIndex].setMinWidth(400.0);
									textField[selectedIndex].getStyleClass().add("common-label-header4-black");
									textField[selectedIndex].textProperty().bindBidirectional(item.RelayNameProperty());
									textField[selectedIndex].setVisible(true);
									// labelText is a single field for all rows, so it holds the
									// name of the row edited most recently.
									labelText = item.RelayNameProperty().get();
									// Index 0 of the row's HBox is the name node, so remove(0)
									// then add(0) swaps label and field without disturbing the
									// icon, module label and toggle.
									hBox.getChildren().remove(0);
									hBox.getChildren().add(0, textField[selectedIndex]);
									textField[selectedIndex].requestFocus();
									imageview.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));

									editRelayName = "Press Enter to save this field";
									imageview.setId(editRelayName);
									Tooltip.install(imageview, new Tooltip(editRelayName));

								} else if (imageview.getId().equals("Press Enter to save this field")) {

									labeledit[selectedIndex] = new Label();
									labeledit[selectedIndex].setMaxWidth(400.0);
									labeledit[selectedIndex].setMinWidth(400.0);
									labeledit[selectedIndex].setVisible(true);
									labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
									hBox.getChildren().remove(0);
									hBox.getChildren().add(0, labeledit[selectedIndex]);
									labeledit[selectedIndex].textProperty().bindBidirectional(item.RelayNameProperty());

									addDeviceNameSerialMapping(relaylistView.getItems().get(selectedIndex));

									// Raising escapeCount makes the module-name field's focus
									// listener skip its next commit.
									escapeCount++;

									labelText = "";
									imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
									editRelayName = "Click to edit Relay name";
									imageview.setId(editRelayName);
									Tooltip.install(imageview, new Tooltip(editRelayName));

								}

								// ENTER rebinds the new label to the item and saves; ESCAPE leaves
								// the label unbound and puts labelText back into label and item,
								// so renaming "Pump" to "Fan" and pressing ESCAPE shows "Pump"
								// again.
								if (textField[selectedIndex] != null) {
									textField[selectedIndex].setOnKeyPressed((ke) -> {

										if (ke.getCode().toString().equals("ENTER") || ke.getCode().toString().equals("ESCAPE")) {
											{
												labeledit[selectedIndex] = new Label();
												labeledit[selectedIndex].setMaxWidth(400.0);
												labeledit[selectedIndex].setMinWidth(400.0);
												labeledit[selectedIndex].setVisible(true);
												labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
												hBox.getChildren().remove(0);
												hBox.getChildren().add(0, labeledit[selectedIndex]);
											}

											if (ke.getCode().toString().equals("ENTER")) {

												labeledit[selectedIndex].textProperty().bindBidirectional(item.RelayNameProperty());
												addDeviceNameSerialMapping(relaylistView.getItems().get(selectedIndex));
											} else {
												labeledit[selectedIndex].setText(labelText);
												item.setRelayName(labelText);
											}

											labelText = "";
											imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
											editRelayName = "Click to edit Relay name";
											imageview.setId(editRelayName);
											Tooltip.install(imageview, new Tooltip(editRelayName));
										}
									});
								}
								if (textField[selectedIndex] != null) {
									textField[selectedIndex].focusedProperty().addListener(new ChangeListener<Boolean>() {
										@Override
										public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldPropertyValue, final Boolean newPropertyValue) {
											// Losing focus commits and saves like ENTER, unless
											// another selection has replaced this pane.
											if (!newPropertyValue && relayStackPane.getScene() != null) {
												labeledit[selectedIndex] = new Label();
												labeledit[selectedIndex].setMaxWidth(400.0);
												labeledit[selectedIndex].setMinWidth(400.0);
												labeledit[selectedIndex].setVisible(true);
												labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
												hBox.getChildren().remove(0);
												hBox.getChildren().add(0, labeledit[selectedIndex]);
												labeledit[selectedIndex].textProperty().bindBidirectional(item.RelayNameProperty());
												addDeviceNameSerialMapping(relaylistView.getItems().get(selectedIndex));

												imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
												editRelayName = "Click to edit Relay name";
												Tooltip.install(imageview, new Tooltip(editRelayName));
												imageview.setId(editRelayName);
											}
											// Reset on each focus change of the row field,
											// clearing the flag set by the save click.
											escapeCount = 0;
										}
									});
								}
							});

							// Shows the item's module name with a leading space.
							final Label ioNamelabel = new Label(" " + item.ModuleNameProperty().get());
							ioNamelabel.setAlignment(Pos.BOTTOM_LEFT);
							ioNamelabel.setMaxWidth(Double.MAX_VALUE);
							HBox.setHgrow(ioNamelabel, Priority.ALWAYS);
							ioNamelabel.getStyleClass().add("common-label-header4-black");

							// Selected state, style and text are bound both ways to the item, so
							// isPolling repaints the button, and by the time the click handler
							// runs item.isHigh() already holds the state the user clicked to.
							ToggleButton highTB = new ToggleButton();
							highTB.setMinWidth(50.0);
							highTB.setMaxWidth(50.0);
							highTB.selectedProperty().bindBidirectional(item.getHighProperty());
							highTB.styleProperty().bindBidirectional(item.getHighStyleProperty());
							highTB.textProperty().bindBidirectional(item.HighNameProperty());
							highTB.getStyleClass().add("common-label-header4-black");

							// Read again for each drawn row from the tree selection; a selection
							// without a parent throws here.
							parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();

							if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) {
								if (DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
									if (item.isHigh()) {
										highTB.setStyle("-fx-background-color: #5fbf62; -fx-text-fill: black; -fx-background-radius: 4;");
										highTB.setText("ON");
									}
								}
							}

							// This check only asks whether outstrList has any entry, not one for
							// this parent, before drawing a high item as ON.
							if (DeviceinfoController.outstrList.size() > 0) {
								if (item.isHigh()) {
									highTB.setStyle("-fx-background-color: #5fbf62; -fx-text-fill: black; -fx-background-radius: 4;");
									highTB.setText("ON");
								}
							}

							highTB.setOnMouseClicked((event) -> {
								int index = getIndex();
								// index >= 0 skips cells with no row; a serial port that is open
								// for parent is used in preference to a network connection.
								if (index >= 0 && item.isHigh()) {
									parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();

									if (DeviceinfoController.serialPortConnectionsList.get(parent) != null && DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
										buttonSelectedUSB(index, true);
									} else if (DeviceinfoController.connectionsList.get(parent) != null) {
										if (DeviceinfoController.connectionsList.get(parent).isConnected()) {
											outstr = DeviceinfoController.outstrList.get(parent);
											intstr = DeviceinfoController.intstrList.get(parent);
											buttonSelectedEthernet(index, true);
										}
									}
									// Selects the clicked row after the command has been sent.
									relaylistView.getSelectionModel().select(index);
								} else {
									// Switching off uses the same connection order as switching
									// on.
									if (index >= 0) {
										if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) {
											if (DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
												try {
													buttonSelectedUSB(index, false);
												} catch (Exception e) {
												}
											}
										} else if (DeviceinfoController.connectionsList.get(parent) != null) {
											if (DeviceinfoController.connectionsList.get(parent).isConnected()) {
												outstr = DeviceinfoController.outstrList.get(parent);
												intstr = DeviceinfoController.intstrList.get(parent);
												buttonSelectedEthernet(index, false);
											}
										}
										relaylistView.getSelectionModel().select(index);
									}
								}
							});

							// labeledit[getIndex()] is the label filled in the loop above for this
							// row.
							hBox.getChildren().addAll(new Node[] { labeledit[getIndex()], imageview, ioNamelabel, highTB });

							hBox.setAlignment(Pos.CENTER);
							setText(null);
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

		// An open serial port gets a poller with deviceInfo and a relay count from
		// AdcConfigurationViewController.adccount; a connected network link gets one with the
		// stream pair instead; each branch calls threadstop before threadstart.
		parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();

		if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) {
			if (DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
				try {
					DeviceDB.getInstance().threadstop();
					pollingThread = new RelayPollingThread(true);
					pollingThread.setProgressCallback(this);
					pollingThread.deviceInfo = deviceInfo;
					pollingThread.parent = parent;
					pollingThread.relaycount = AdcConfigurationViewController.adccount;
					DeviceDB.getInstance().threadstart(pollingThread);
					DeviceDB.getInstance();
					DeviceDB.threadList.add(configThread);
				} catch (Exception e) {
				}
			}
		}

		if (DeviceinfoController.connectionsList.get(parent) != null) {
			if (DeviceinfoController.connectionsList.get(parent).isConnected()) {
				try {

					DeviceDB.getInstance().threadstop();
					// Network polling starts only when imgList has an entry for this connection.
					if (DeviceinfoController.imgList.get(DeviceinfoController.connectionsList.get(parent)) != null) {
						outstr = DeviceinfoController.outstrList.get(parent);
						intstr = DeviceinfoController.intstrList.get(parent);
						pollingThread = new RelayPollingThread(true);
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
	}

	public void addDeviceNameSerialMapping(ModuleName relayNames) {
		// Stores one entry in the mapper: the item's name under its serial, its module name, the
		// current module label text and its on state, then saves the whole mapper for deviceInfo;
		// loadNameMappings must have run first. Serial "3" becomes 3, and a null serial becomes
		// 100, the module-name slot.
		ModuleModel modulemodel = new ModuleModel();
		String intvalue = "" + String.valueOf(relayNames.getDeviceSerial() != null ? relayNames.getDeviceSerial() : 100);
		deviceNameMapper.addRelayNameSerialMapping(relayNames.getRelayName(), Integer.parseInt(intvalue), relayNames.getModuleName(), relayName.getText(), relayNames.isHigh());
		modulemodel.saveNameMappings(deviceNameMapper, deviceInfo);
	}

	private int getCount(String pid) {

		int count = pid.equals("0C00") ? 2 : pid.equals("0C01") ? 4 : pid.equals("0C02") ? 8 : pid.equals("0C03") ? 16 : pid.equals("0C04") ? 32
				: pid.equals("0C05") ? 1 : pid.equals("0C06") ? 2 : pid.equals("0C07") ? 4 : pid.equals("0C0A") ? 1 : pid.equals("0C0B") ? 2 : pid.equals("0C0C") ? 4
						: pid.equals("0C0D") ? 8 : pid.equals("0C0E") ? 64 : pid.equals("0C0F") ? 1 : pid.equals("0C1A") ? 4 : pid.equals("0C10") ? 32 : pid.equals("0C1B") ? 8
								: pid.equals("3 Channel Ethernet Relay Module") ? 3 : pid.equals("8 Channel Ethernet Relay Module") ? 8 : pid.equals("16 Channel Ethernet Relay Module") ? 16
										: pid.equals("32 Channel Ethernet Relay Module") ? 32 : pid.equals("4 Channel Ethernet Solid State Relay Module") ? 4
												: pid.equals("8 Channel Ethernet Solid State Relay Module") ? 8
														: pid.equals("8 Channel PoE Relay Module") ? 8
																: pid.equals("16 Channel PoE Relay Module") ? 16
																		: pid.equals("8 Channel Wifi Relay Module") ? 8
																				: pid.equals("16 Channel Wifi Relay Module") ? 16
																						: pid.equals("32 Channel Wifi Relay Module") ? 32 : 0;
		return count;
	}

	private void buttonSelectedUSB(int index, boolean status) {
		// Sends "relay on" or "relay off" with the channel and a carriage return to parent's
		// serial output, pauses 1 ms and tries one read of the reply.
		if (status && index >= 0) {
			boolean connected = true;
			ModuleName items = relaylistView.getItems().get(index);
			int serialNumber = Integer.parseInt(items.getDeviceSerial());

			byte[] data = new byte[256];
			try {
				// For serial 12 most pids send "relay on C", 0C0E sends "relay on 12" and 0C10
				// "relay on 012".
				if (serialNumber > 9) {
					int serialNum = serialNumber;
					// Channels above 9 are addressed by letter (10 -> 'A')
					serialNumber = 55 + serialNumber;

					char channelLetter = (char) serialNumber;

					if (pids.equals("0C0E")) {
						data = ("relay on " + serialNum + "\r").getBytes("UTF-8");

					} else if (pids.equals("0C10")) {
						data = ("relay on 0" + serialNum + "\r").getBytes("UTF-8");
					} else {
						data = ("relay on " + channelLetter + "\r").getBytes("UTF-8");
					}
				} else {
					// For serial 5, 0C0E sends "relay on 05", 0C0F, 0C1A, 0C10 and 0C1B send
					// "relay on 005", and others "relay on 5".
					if (pids.equals("0C0E")) {
						data = ("relay on 0" + serialNumber + "\r").getBytes("UTF-8");
					} else if (pids.equals("0C0F") || pids.equals("0C1A") || pids.equals("0C10") || pids.equals("0C1B")) {
						data = ("relay on 00" + serialNumber + "\r").getBytes("UTF-8");
					} else {
						data = ("relay on " + serialNumber + "\r").getBytes("UTF-8");
					}
				}

				DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
				DeviceinfoController.outsList.get(parent).flush();

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}

				data = new byte[256];

				// A reply that has not arrived yet is left for a later read; a failed write or read
				// leaves the relay as it was.
				try {
					// If read returns -1, the String constructor throws and the outer catch counts
					// the switch as failed.
					int bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);

					String responseData = new String(data, 0, bytes);
				} catch (IOException noEcho) {}

			} catch (Exception e) {
				connected = false;
			}
			// On success the item is styled ON and saved; on failure isHigh is set back to false,
			// which flips the bound toggle back.
			if (connected) {
				(relaylistView.getItems().get(index)).setHighStyle("-fx-background-color: #5fbf62; -fx-text-fill: black; -fx-background-radius: 4;");
				(relaylistView.getItems().get(index)).setHighName("ON");
				addDeviceNameSerialMapping(relaylistView.getItems().get(index));
			} else {
				items.setHigh(false);
			}
		} else if (index >= 0) {

			boolean connected = true;
			ModuleName items = relaylistView.getItems().get(index);
			int serialNumber = Integer.parseInt(items.getDeviceSerial());
			int serialNum = serialNumber;

			byte[] data = new byte[256];
			try {
				// Same channel formats as switching on, with "relay off".
				if (serialNumber > 9) {

					// Channels above 9 are addressed by letter (10 -> 'A')
					serialNumber = 55 + serialNumber;

					char channelLetter = (char) serialNumber;

					if (pids.equals("0C0E")) {
						data = ("relay off " + serialNum + "\r").getBytes("UTF-8");
					} else if (pids.equals("0C10")) {
						data = ("relay off 0" + serialNum + "\r").getBytes("UTF-8");
					} else {
						data = ("relay off " + channelLetter + "\r").getBytes("UTF-8");
					}
				} else {
					if (pids.equals("0C0E")) {
						data = ("relay off 0" + serialNumber + "\r").getBytes("UTF-8");
					} else if (pids.equals("0C0F") || pids.equals("0C1A") || pids.equals("0C10") || pids.equals("0C1B")) {
						data = ("relay off 00" + serialNumber + "\r").getBytes("UTF-8");
					} else {
						data = ("relay off " + serialNumber + "\r").getBytes("UTF-8");
					}
				}

				DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
				DeviceinfoController.outsList.get(parent).flush();

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}

				data = new byte[256];

				try {
					int bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);

					String responseData = new String(data, 0, bytes);
				} catch (IOException noEcho) {}

			} catch (Exception e) {
				connected = false;
			}

			// On success the item is styled OFF and saved; on failure isHigh goes back to true.
			if (connected) {
				(relaylistView.getItems().get(index)).setHighStyle("-fx-background-color: #fc972c; -fx-text-fill: black; -fx-background-radius: 4;");
				(relaylistView.getItems().get(index)).setHighName("OFF");
				addDeviceNameSerialMapping(relaylistView.getItems().get(index));

			} else {
				items.setHigh(true);
			}
		}
	}

	private void buttonSelectedEthernet(int index, boolean status) {
		// Sends the same commands ending in CR LF over outstr, which the caller copies from
		// DeviceinfoController, and pauses 5 ms. Only switching on a channel above 9 reads a
		// reply, up to the delimiter byte, through DeviceDB.readUntilDelimiter. A failed write
		// leaves the item unchanged, without reverting isHigh.
		byte[] inputdata;
		int bytes;
		String responseData;
		if (status && index >= 0) {
			inputdata = new byte[256];
			bytes = 0;
			responseData = "";
			boolean connected = true;
			ModuleName items = relaylistView.getItems().get(index);
			int serialNumber = Integer.parseInt(items.getDeviceSerial());
			if (serialNumber > 9) {
				int serNum = serialNumber;
				// Channels above 9 are addressed by letter (10 -> 'A')
				serialNumber = 55 + serialNumber;
				char channelLetter = (char) serialNumber;

				try {
					byte[] data = new byte[256];

					// Serial 12 gives "relay on 012" on the 16 channel PoE module and "relay on C"
					// otherwise.
					if (pids.equals("16 Channel PoE Relay Module")) {
						data = ("relay on 0" + serNum + "\r\n").getBytes("UTF-8");
					} else {
						data = ("relay on " + channelLetter + "\r\n").getBytes("UTF-8");
					}

					outstr.write(data, 0, data.length);
					outstr.flush();
					try {
						Thread.sleep(5);
					} catch (Exception e) {
					}
					byte[] delimiter = { 62 };

					bytes = DeviceDB.readUntilDelimiter(intstr, inputdata, delimiter);

					responseData = new String(inputdata, 0, bytes);

				} catch (IOException e) {
					System.err.println("Exception while connecting:" + e.getMessage());
					connected = false;
				}
			} else {
				try {

					byte[] data = new byte[256];

					// Serial 5 gives "relay on 005" on the 16 channel PoE, the 3 channel Ethernet,
					// and the 8 channel PoE module at that one module_version, and "relay on 5"
					// otherwise.
					if ((pids.equals("8 Channel PoE Relay Module") && DeviceinfoController.module_version.equals("A0M02.01")) || pids.equals("16 Channel PoE Relay Module") || pids.equals("3 Channel Ethernet Relay Module")) {
						data = ("relay on 00" + serialNumber + "\r\n").getBytes("UTF-8");
					} else {
						data = ("relay on " + serialNumber + "\r\n").getBytes("UTF-8");
					}

					outstr.write(data, 0, data.length);
					outstr.flush();
					try {
						Thread.sleep(5);
					} catch (Exception e) {
					}
				} catch (IOException e) {
					System.err.println("Exception while connecting:" + e.getMessage());
					connected = false;
				}
			}

			// A successful send marks the row ON and saves it.
			if (connected) {
				(relaylistView.getItems().get(index)).setHighStyle("-fx-background-color: #5fbf62; -fx-text-fill: black; -fx-background-radius: 4;");
				(relaylistView.getItems().get(index)).setHighName("ON");
				addDeviceNameSerialMapping(relaylistView.getItems().get(index));

			}
		} else if (index >= 0) {
			boolean connected = true;
			ModuleName items = relaylistView.getItems().get(index);
			int serialNumber = Integer.parseInt(items.getDeviceSerial());
			// Off commands use the same channel formats but read no reply.
			if (serialNumber > 9) {
				int serNum = serialNumber;
				// Channels above 9 are addressed by letter (10 -> 'A')
				serialNumber = 55 + serialNumber;
				char channelLetter = (char) serialNumber;
				try {
					byte[] data = new byte[256];

					if (pids.equals("16 Channel PoE Relay Module")) {
						data = ("relay off 0" + serNum + "\r\n").getBytes("UTF-8");
					} else {
						data = ("relay off " + channelLetter + "\r\n").getBytes("UTF-8");
					}

					outstr.write(data, 0, data.length);
					outstr.flush();
					try {
						Thread.sleep(5);
					} catch (Exception e) {
					}

				} catch (IOException e) {
					System.err.println("Exception while connecting:" + e.getMessage());
					connected = false;
				}

			} else {
				try {

					byte[] data = new byte[256];

					if ((pids.equals("8 Channel PoE Relay Module") && DeviceinfoController.module_version.equals("A0M02.01")) || pids.equals("16 Channel PoE Relay Module") || pids.equals("3 Channel Ethernet Relay Module")) {
						data = ("relay off 00" + serialNumber + "\r\n").getBytes("UTF-8");
					} else {
						data = ("relay off " + serialNumber + "\r\n").getBytes("UTF-8");
					}

					outstr.write(data, 0, data.length);
					outstr.flush();
					try {
						Thread.sleep(5);
					} catch (Exception e) {
					}

				} catch (IOException e) {
					System.err.println("Exception while connecting:" + e.getMessage());
					connected = false;
				}
			}
			// A successful send marks the row OFF and saves it.
			if (connected) {
				(relaylistView.getItems().get(index)).setHighStyle("-fx-background-color: #fc972c; -fx-text-fill: black; -fx-background-radius: 4;");
				(relaylistView.getItems().get(index)).setHighName("OFF");
				addDeviceNameSerialMapping(relaylistView.getItems().get(index));

			}
		}
	}

	@Override
	public void isPolling(String responseData, int i) {
		deviceInfo = relayDevice();

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (i < relaylistView.getItems().size()) {
					if (!RelayPollingThread.running) {
						try {
							(relaylistView.getItems().get(i)).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
							(relaylistView.getItems().get(i)).setHighName("OFF");
						} catch (Exception e) {

						}

					} else if (DeviceinfoController.connectionsList.get(parent) != null && DeviceinfoController.connectionsList.get(parent).isConnected()) {
						(relaylistView.getItems().get(i)).setHigh(responseData.equals("1"));
						(relaylistView.getItems().get(i)).setLow(!responseData.equals("1"));

						if (responseData.equals("0")) {
							(relaylistView.getItems().get(i)).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
							(relaylistView.getItems().get(i)).setHighName("OFF");
						} else if (responseData.equals("1")) {
							(relaylistView.getItems().get(i)).setHighStyle("-fx-background-color: #5fbf62; -fx-background-radius: 4;");
							(relaylistView.getItems().get(i)).setHighName("ON");
						}
					} else {
						(relaylistView.getItems().get(i)).setHigh(responseData.equals("1"));
						(relaylistView.getItems().get(i)).setLow(!responseData.equals("1"));

						if (responseData.equals("0")) {
							(relaylistView.getItems().get(i)).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
							(relaylistView.getItems().get(i)).setHighName("OFF");
						} else if (responseData.equals("1")) {
							(relaylistView.getItems().get(i)).setHighStyle("-fx-background-color: #5fbf62; -fx-background-radius: 4;");
							(relaylistView.getItems().get(i)).setHighName("ON");
						}
					}
				}
			}
		});

	}
}
