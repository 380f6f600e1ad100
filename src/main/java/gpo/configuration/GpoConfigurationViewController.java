/*
 * Drives the GPO configuration pane: a header name and a list of output rows, where each row has a
 * name label with a rename icon, a module label and an ON/OFF toggle. InitializeUI and the
 * add/remove handlers load the stored name mappings into deviceNameMapper and rebuild the static
 * listViewClients through createTabs. Its listViewEditing step installs the row cells and starts a
 * GpoPollingThread on the selected device's serial or network connection. A row toggle writes a
 * gpio set or clear command to that connection, mirrors the state into the Rhea output arrays and
 * saves the row, while polling replies come back through isPolling on the FX thread. Renames and
 * toggles are persisted with addDeviceNameSerialMapping.
 */
package gpo.configuration;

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

import rhea.Rhea;
import rhea.RheaController;

/**
 * Implements GpoPollingThread.Callback so that the polling thread started in listViewEditing can
 * hand each output's state back through isPolling.
 */
public class GpoConfigurationViewController implements GpoPollingThread.Callback{

	/**
	 * Stored name mappings for the current deviceInfo. loadNameMappings reloads it and
	 * addDeviceNameSerialMapping writes it back, so it must be loaded before any save.
	 */
	private ModuleModel deviceNameMapper;
	/**
	 * Last count passed to createTabs. It is handed to AddChildDevice as its count and reused when
	 * the list is rebuilt after an add or remove.
	 */
	private int childcount=0;
	/**
	 * Static, so every controller instance shares the device last given to setDeviceInfo. Mapping
	 * loads and saves, the pid switches in the toggle handlers and isPolling all read it.
	 */
	public static DeviceInfo deviceInfo;
	/**
	 * Network streams looked up by the parent key. The toggle handlers also reassign outstr before
	 * each network write.
	 */
	public InputStream intstr;
	public OutputStream outstr;
	public String devname;
	/**
	 * Static and replaced by a new ListView on every createTabs call. isPolling and the cell
	 * handlers reach rows through whichever list is current.
	 */
	public static ListView<ModuleName> listViewClients;
	/**
	 * Static thread reference added to DeviceDB.threadList each time polling is started.
	 */
	public static Thread configThread = null;
	/**
	 * Pid string stored by InitializeUI. The toggle handlers compare it to choose the command
	 * format, and for network devices they also compare it with two module-name strings.
	 */
	public static String pids;

	/**
	 * Applied to the header edit icon on hover and removed when the mouse exits.
	 */
	DropShadow dropShadow = new DropShadow();
	/**
	 * Replaced by a new thread each time listViewEditing finds an open connection, after
	 * DeviceDB.threadstop has been called.
	 */
	GpoPollingThread pollingThread;
	/**
	 * labelText keeps a row's name while it is being edited so that Escape can restore it. parent
	 * holds the tree-parent key used for every connection map lookup. editGpoName is both the
	 * tooltip text and the mode marker that the edit icons compare against.
	 */
	String labelText, parent, editGpoName = "Click to edit GPO name";
	/**
	 * Shared between the Escape handlers and the focus-loss listeners: a nonzero value makes the
	 * next focus loss skip its save, and each listener resets it to 0.
	 */
	int escapeCount = 0;
	
	@FXML
	private StackPane gpoStackPane;

	@FXML
	public static
	ListView gpolistView;

	@FXML
	private ImageView addDeviceChild;

	@FXML
	private ImageView removeDeviceChild;

	@FXML
	private TextField txtGpoName;

	@FXML
	private ImageView imgEditGpoName;

	@FXML
	private Label gpoName;

	@FXML
	void addDeviceChildMouseClick(MouseEvent e) throws SocketException, IOException, UnknownHostException, ModbusException {
		// AddChildDevice is a shared instance, so every field it reads is set here before its
		// loadNameMappings and addChildDevice calls. The header text is passed as
		// childInformation.
		AddChildDevice addChildDevice = AddChildDevice.getInstance();
		addChildDevice.count = childcount;
		addChildDevice.setDeviceInfo(deviceInfo);
		addChildDevice.name = "GPO";
		addChildDevice.pid = pids;
		addChildDevice.childInformation = gpoName.getText();
		addChildDevice.loadNameMappings();
		addChildDevice.addChildDevice();
		// Reloading before createTabs is what makes the new entry appear, because the list is
		// built from deviceNameMapper and not from childcount.
		this.loadNameMappings();
		createTabs(childcount);

	}

	@FXML
	void removeDeviceChildMouseClick(MouseEvent ex) throws SocketException, IOException, UnknownHostException, ModbusException 
	{
		
		// A negative index means no row is selected. In that case every row in the list is removed
		// at once, without a confirmation dialog.
		if(listViewClients.getSelectionModel().getSelectedIndex()<0) {
			List<ModuleName> gpoLists=listViewClients.getItems();
			List<ModuleName> removeLists=new ArrayList<ModuleName>();
			if(gpoLists.size()>0) {
				for(int i=0;i<gpoLists.size();i++) {
					// Each copy carries the row's serial as the IO index, plus its name, which is
					// what RemoveAllIOIndexs receives.
					ModuleName moduleName=new ModuleName();
					moduleName.setIOIndex(gpoLists.get(i).getDeviceSerial());
					moduleName.setName(gpoLists.get(i).getName());
					removeLists.add(moduleName);
				}
			}
			
			// RemoveAllIOIndexs is a shared instance, configured with the device and the GPO name
			// before the batch removal.
			RemoveAllIOIndexs removeIOIndex=RemoveAllIOIndexs.getInstance();
			removeIOIndex.setDeviceInfo(deviceInfo);
			removeIOIndex.name="GPO";
			removeIOIndex.removeAllIOIndexs(removeLists);	
			this.loadNameMappings();
			createTabs(childcount);
			}else {
		// Only the single-row path asks for confirmation; answering NO leaves the mappings
		// untouched.
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure want to delete " + listViewClients.getSelectionModel().getSelectedItem().getName() + " ?", ButtonType.YES, ButtonType.NO);
		alert.showAndWait();

		if (alert.getResult() == ButtonType.YES) {
			// The mappings are reloaded from storage, the entry with the selected row's serial is
			// dropped and the result is saved, all before the list is rebuilt from the saved copy.
			ModuleModel modulemodel = new ModuleModel();
			deviceNameMapper = modulemodel.loadNameMappings(deviceInfo);
			deviceNameMapper.removeGpoNameSerialMapping(listViewClients.getSelectionModel().getSelectedItem().getDeviceSerial());
			modulemodel.saveNameMappings(deviceNameMapper, deviceInfo);
			this.loadNameMappings();
			createTabs(childcount);
			listViewClients.refresh();
			createTabs(childcount);
		}
	}
	
}

	/**
	 * FXML calls this after injecting the fields. It wires the header text field so that Escape
	 * cancels the edit and losing focus commits it.
	 */
	@FXML
	private void initialize() {
		escapeCount = 0;

		// Escape hides the field without saving and raises escapeCount, so the focus listener
		// below does not store the abandoned text.
		txtGpoName.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				if (ke.getCode().equals(KeyCode.ESCAPE)) {
					txtGpoName.setVisible(false);
					gpoName.setVisible(true);
					imgEditGpoName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
					editGpoName = "Click to edit GPO name";
					escapeCount++;
				}
			}
		});
		
		// A commit on focus loss stores the header under serial 200, because the new ModuleName
		// carries no serial; see addDeviceNameSerialMapping.
		txtGpoName.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
				// Once another selection has replaced this pane, the static deviceInfo names
				// another device: nothing is saved.
				if (!newPropertyValue && escapeCount == 0 && txtGpoName.getScene() != null) {
					gpoName.setText(txtGpoName.getText());
					txtGpoName.setVisible(false);
					gpoName.setVisible(true);
					addDeviceNameSerialMapping(new ModuleName());
					imgEditGpoName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
					editGpoName = "Click to edit GPO name";
				}
				// Reset on every focus change, so one Escape suppresses at most one save.
				escapeCount = 0;
			}
		});
		
	}

	@FXML
	void onImgEditGpoNameMouseEntered(MouseEvent event) {
		imgEditGpoName.setEffect(dropShadow);
		// The tooltip text follows editGpoName, so hovering shows either the edit hint or the save
		// hint.
		Tooltip.install(imgEditGpoName, new Tooltip(editGpoName));
	}

	@FXML
	void onImgEditGpoNameMouseExited(MouseEvent event) {
		imgEditGpoName.setEffect(null);
	}

	@FXML
	void onImgEditGpoNameClick(MouseEvent event) {
		// editGpoName decides the mode: the edit text opens the field, and any other text commits
		// it. The row edit icons in listViewEditing write the same field.
		if (editGpoName.equals("Click to edit GPO name")) {
			txtGpoName.setVisible(true);
			gpoName.setVisible(false);
			// The field is prefilled with the header name at position 3 of the serial-200 entry
			// when one is stored, and otherwise with the label's text.
			List<String> gpoList = deviceNameMapper.getGpoNameBySerial(200);
			txtGpoName.setText(gpoList != null ? gpoList.get(3) : gpoName.getText());
			imgEditGpoName.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));
			editGpoName = "Press Enter to save this field";

			txtGpoName.requestFocus();

		} else {
			// The second click commits: the label takes the typed text and the header is saved
			// under serial 200.
			gpoName.setText(txtGpoName.getText());
			txtGpoName.setVisible(false);
			gpoName.setVisible(true);
			addDeviceNameSerialMapping(new ModuleName());
			imgEditGpoName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
			editGpoName = "Click to edit GPO name";
		}
	}

	@FXML
	void onGpoNameKeyPressed(KeyEvent e) {
		// Escape on the header closes the field without saving. This handler leaves escapeCount
		// unchanged.
		if (e.getCode().toString() == "ESCAPE") {
			txtGpoName.setVisible(false);
			gpoName.setVisible(true);
			imgEditGpoName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
			editGpoName = "Click to edit GPO name";
		}
	}

	@FXML
	void OntxtGpoNameAction(ActionEvent event) {
		// Enter in the header field commits the same way as the second icon click.
		gpoName.setText(txtGpoName.getText());
		txtGpoName.setVisible(false);
		gpoName.setVisible(true);
		addDeviceNameSerialMapping(new ModuleName());
		imgEditGpoName.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
		editGpoName = "Click to edit GPO name";
	}
	
	/**
	 * Reloads deviceNameMapper for the static deviceInfo and
	 * must run before createTabs for the list to reflect stored changes.
	 */
	public void loadNameMappings() {
		ModuleModel modulemodel = new ModuleModel();
		deviceNameMapper = modulemodel.loadNameMappings(deviceInfo);
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		// Writes the static field, so the device applies to every instance and to isPolling.
		GpoConfigurationViewController.deviceInfo = deviceInfo;
	}

	public void InitializeUI(String pid) throws SocketException, IOException, UnknownHostException, ModbusException{

		// DeviceDB supplies the count for the pid. pids is stored before createTabs because the
		// toggle handlers read it.
		int count =  DeviceDB.getInstance().getCount(pid);
		pids=pid;
		loadNameMappings();
		// Pid 0C0F always gets a count of 4, whatever DeviceDB returned.
		if(pids.equals("0C0F")) {
			count = 4;
		}
		createTabs(count);
	}

	/**
	 * Static accessor that isPolling uses to re-read the shared device.
	 */
	public static DeviceInfo gpoDevice(){
		return deviceInfo;
	}
	
	/**
	 * Rebuilds the list from deviceNameMapper; sizes is only stored in childcount and does not
	 * limit the rows. Each call creates a new ListView, new cells and, through listViewEditing, a
	 * new polling thread.
	 */
	public void createTabs(int sizes) throws SocketException, IOException, UnknownHostException, ModbusException {
		
		childcount = sizes;
		listViewClients = null;
		listViewClients = new ListView<ModuleName>();
			
			listViewClients.setStyle("-fx-selection-bar: #1496c5;");
			if (deviceNameMapper != null) {
				List<ModuleName> gpoLists = deviceNameMapper.getGpoMappingList();
					// When a mapping is loaded, the running DeviceDB thread is stopped before the
					// list is filled, and listViewEditing starts the replacement.
					DeviceDB.getInstance().threadstop();
					for (int i = 0; i < gpoLists.size(); i++) {
						ModuleName c = new ModuleName();
						// Each mapping entry is looked up again by its serial to read its full
						// field list; for example serial "3" calls getGpoNameBySerial(3). An entry
						// with no lookup result is skipped.
						List<String> gpoList = deviceNameMapper.getGpoNameBySerial(Integer.parseInt(gpoLists.get(i).getDeviceSerial()));

						if (gpoList != null) {
							// Serial 200 holds the GPO module name itself, not an IO index
							if (!gpoList.get(1).equals("200")) {
								// Mapping entry layout: 0 is the IO name, 1 the serial, 2 the
								// module name, 3 the GPO name shown in the header, and 4 the
								// recorded output state.
								c.setName(gpoList.get(0));
								c.setDeviceSerial(gpoList.get(1));
								c.setModuleName(gpoList.get(2));
								// The stored state at position 4 seeds the row's high flag, so the
								// toggle starts in the saved position.
								c.setHigh(Boolean.parseBoolean(gpoList.get(4)));
								listViewClients.getItems().add(c);
							} else {
								gpoName.setText(gpoList.get(3));
							}
						}
					}
		  }
			// listViewEditing reads the selected tree item and deviceInfo, so both must be set
			// before createTabs runs.
			listViewClients.setEditable(true);
			listViewEditing();
			
			// When FXML did not inject a pane, a new one is made. Otherwise the old children are
			// cleared so that only the new list is shown.
			if (gpoStackPane == null) {
				gpoStackPane = new StackPane();
			} else {
				gpoStackPane.getChildren().clear();
			}
			gpoStackPane.getChildren().add(listViewClients);
			listViewClients.refresh();
			listViewClients.requestFocus();
			listViewClients.requestLayout();
			Tooltip.install(addDeviceChild, new Tooltip("Add IO Index"));
			Tooltip.install(removeDeviceChild, new Tooltip("Remove IO Index"));
			// The header field starts hidden; the edit icon shows it.
			txtGpoName.setVisible(false);
		}
	
	
	/**
	 * Installs the row cell factory, then starts a GpoPollingThread for the selected device:
	 * through the serial port when it is open, and through the network streams when the socket is
	 * connected. The connection maps are keyed by the text of the selected tree item's parent.
	 */
	public void listViewEditing() {
		devname = deviceInfo.getDeviceName();
		listViewClients.setCellFactory(new Callback<ListView<ModuleName>, ListCell<ModuleName>>() {

			// These arrays belong to the factory, so all cells share them. Each updateItem
			// reallocates them to the current row count, and they are indexed by the cell's
			// position.
			private TextField[] textField;
			private Label[] labeledit;

			public ListCell<ModuleName> call(ListView<ModuleName> p) {

				ListCell<ModuleName> configSetupCell = new ListCell<ModuleName>() 
				{
			
					@Override
					protected void updateItem(ModuleName item, boolean empty) 
					{
						super.updateItem(item, empty);
						// Empty cells clear their graphic. A filled cell builds a new HBox every
						// time it is updated.
						if (!empty && item != null) 
						{
							HBox hBox = new HBox();
							textField = new TextField[listViewClients.getItems().size()];
							labeledit = new Label[listViewClients.getItems().size()];
							// A label bound to the item's name is created for every position, but
							// only the one at this cell's index is added to the HBox at the end.
							for(int i=0;i<listViewClients.getItems().size();i++) {
								
								labeledit[i] = new Label();
								labeledit[i].setMaxWidth(400);
								labeledit[i].setMinWidth(400);
								labeledit[i].textProperty().bindBidirectional(item.nameProperty());
								labeledit[i].getStyleClass().add("common-label-header4-black");
							}
							Label label = new Label();
							label.setMaxWidth(Double. MAX_VALUE);
							HBox.setHgrow(label, Priority.ALWAYS);
							label.setAlignment(Pos.BOTTOM_RIGHT);
							ImageView imageview = new ImageView();
							imageview.setFitHeight(20);
							imageview.setFitWidth(20);
							imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
							Tooltip.install(imageview, new Tooltip("Click to edit GPO name"));
							// The icon's id holds its mode text. The click handler compares it to
							// choose between opening and committing a rename.
							imageview.setId("Click to edit GPO name");
										
							// The press does not select the row: a selection rebuilds the cell and drops the
							// rename field that the click opens.
							imageview.setOnMousePressed(MouseEvent::consume);
							imageview.setOnMouseClicked((MouseEvent event) -> {
								// getIndex is read at click time, so the arrays are indexed by the
								// row the cell currently shows.
								int selectedIndex = getIndex();	
								if (imageview.getId().equals("Click to edit GPO name")) {
									// Opening a rename: a text field bound two ways to the item's
									// name replaces the label at position 0 of the HBox, and the
									// old name is kept in labelText for Escape.
									textField[selectedIndex] = new TextField();
									textField[selectedIndex].setMaxWidth(400);
									textField[selectedIndex].setMinWidth(400);
									textField[selectedIndex].textProperty().bindBidirectional(item.nameProperty());
									textField[selectedIndex].setVisible(true);
									textField[selectedIndex].getStyleClass().add("common-label-header4-black");
									labelText = item.nameProperty().get();
									hBox.getChildren().remove(0);
									hBox.getChildren().add(0, textField[selectedIndex]);
									textField[selectedIndex].requestFocus();
									imageview.setImage(new Image(getClass().getResourceAsStream("/icons/enter.png")));
									editGpoName = "Press Enter to save this field";
									imageview.setId(editGpoName);
									Tooltip.install(imageview, new Tooltip(editGpoName));
								}
								else {
									// Committing from the icon: a new bound label replaces the
									// text field, and the row is saved with its current name and
									// state.
									labeledit[selectedIndex] = new Label();
									labeledit[selectedIndex].setMaxWidth(400);
									labeledit[selectedIndex].setMinWidth(400);
									labeledit[selectedIndex].setVisible(true);
									labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
									hBox.getChildren().remove(0);
									hBox.getChildren().add(0, labeledit[selectedIndex]);
									labeledit[selectedIndex].textProperty().bindBidirectional(item.nameProperty());
		
									addDeviceNameSerialMapping(listViewClients.getItems().get(selectedIndex));
									labelText = "";
									imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
									editGpoName = "Click to edit GPO name";
									imageview.setId(editGpoName);
									Tooltip.install(imageview, new Tooltip(editGpoName));
								}

								// Enter and Escape both swap the label back in. Only Enter saves;
								// Escape restores labelText instead.
								if (textField[selectedIndex] != null) {
									textField[selectedIndex].setOnKeyPressed(ke -> {
									if (ke.getCode().toString().equals("ENTER")
											|| ke.getCode().toString().equals("ESCAPE")) {
										labeledit[selectedIndex] = new Label();
										labeledit[selectedIndex].setMaxWidth(400);
										labeledit[selectedIndex].setMinWidth(400);
										labeledit[selectedIndex].setVisible(true);
										labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
										hBox.getChildren().remove(0);
										hBox.getChildren().add(0, labeledit[selectedIndex]);
										if (ke.getCode().toString().equals("ENTER")) {
											labeledit[selectedIndex].textProperty().bindBidirectional(item.nameProperty());
											addDeviceNameSerialMapping(listViewClients.getItems().get(selectedIndex));
										} else {
											// Escape restores the name from before editing
											labeledit[selectedIndex].setText(labelText);
											item.setName(labelText);
											// Raising the shared flag escapeCount tells the focus listener
											// below to skip saving. Swapping the text field out
											// makes it lose focus, which would otherwise store the
											// name just restored.
											escapeCount++;
											
										}
										// Both keys return the icon to edit mode and clear the
										// kept name.
										labelText = "";
										imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
										editGpoName = "Click to edit GPO name";
										imageview.setId(editGpoName);
										Tooltip.install(imageview, new Tooltip(editGpoName));
									}
									});
								}

								if (textField[selectedIndex] != null) {
									// Each newly created text field gets its own listener. It
									// commits the row when focus moves away, in the same way as
									// the icon's commit.
									textField[selectedIndex].focusedProperty().addListener(new ChangeListener<Boolean>() {
										@Override
										public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue,Boolean newPropertyValue) {
										
												// Saves only when focus is lost without a preceding
												// Escape. Resetting escapeCount to 0 afterwards means the next
												// focus loss saves again. Nothing is saved once
												// another selection has replaced this pane.
												if (!newPropertyValue && escapeCount == 0 && gpoStackPane.getScene() != null) {
													labeledit[selectedIndex] = new Label();
													labeledit[selectedIndex].setMaxWidth(400);
													labeledit[selectedIndex].setMinWidth(400);
													labeledit[selectedIndex].setVisible(true);
													labeledit[selectedIndex].getStyleClass().add("common-label-header4-black");
													hBox.getChildren().remove(0);
													hBox.getChildren().add(0, labeledit[selectedIndex]);
													labeledit[selectedIndex].textProperty().bindBidirectional(item.nameProperty());

													addDeviceNameSerialMapping(listViewClients.getItems().get(selectedIndex));
													imageview.setImage(new Image(getClass().getResourceAsStream("/icons/edit.png")));
													editGpoName = "Click to edit GPO name";
													Tooltip.install(imageview, new Tooltip(editGpoName));
													imageview.setId(editGpoName);
												}
												escapeCount = 0;
										}
									});
								}
							});

							// The module name is fixed text. Only the name label and the toggle
							// follow item properties.
							Label ioNamelabel = new Label(item.ModuleNameProperty().get());
							ioNamelabel.setAlignment(Pos.BOTTOM_LEFT);
							ioNamelabel.setMaxWidth(Double. MAX_VALUE);
							HBox.setHgrow(ioNamelabel, Priority.ALWAYS);
							ioNamelabel.getStyleClass().add("common-label-header4-black");

							ToggleButton highTB = new ToggleButton();
							highTB.setMinWidth(60);
							highTB.setMaxWidth(60);
							// The toggle's selected state, style and text are bound two ways to
							// the item, so isPolling and the click handler change the button by
							// setting the item's properties.
							highTB.selectedProperty().bindBidirectional(item.getHighProperty());
							highTB.styleProperty().bindBidirectional(item.getHighStyleProperty());
							highTB.textProperty().bindBidirectional(item.HighNameProperty());
							highTB.getStyleClass().add("common-label-header4-black");
							
							// parent is the text of the selected tree item's parent, and it keys
							// every DeviceinfoController map used below.
							parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();
							// A row stored as high shows ON at once when its serial port is open.
							if (DeviceinfoController.serialPortConnectionsList.get(parent) != null && DeviceinfoController.serialPortConnectionsList.get(parent).isOpen() && item.isHigh()) {
								highTB.setStyle("-fx-background-color: #5fbf62; -fx-text-fill: black; -fx-background-radius: 4;");
								highTB.setText("ON");
							}
							// For network devices, any stored output stream is enough for a high
							// row to show ON.
							if (DeviceinfoController.outstrList.size() > 0 && item.isHigh()) {
								highTB.setStyle("-fx-background-color: #5fbf62; -fx-text-fill: black; -fx-background-radius: 4;");
								highTB.setText("ON");
							}

							// By the time this handler runs, the toggle has already flipped the
							// bound high flag. isHigh therefore gives the requested state: true
							// sends set, false sends clear.
							highTB.setOnMouseClicked((MouseEvent event) -> {
								int index = getIndex();
								if (index >= 0 && item.isHigh()) {
									parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();
									try { 
										ModuleName model = listViewClients.getItems().get(index);
										byte[] data;
										int serialNumber = Integer.parseInt(model.getDeviceSerial());
										// Serial numbers above 9 take the letter or padded-number
										// formats; 0 to 9 take the digit formats further down.
										if (serialNumber > 9) 
										{
											// Indices above 9 are sent as letters (10 -> 'A')
											char channelLetter = (char) (55 + serialNumber);
											if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) 
											{
												// Pid 0804 sends the number as it is; for example 12
												// gives gpio set 12.
												if (pids.equals("0804")) {
													data = ("gpio set " + serialNumber + "\r").getBytes("UTF-8");
												} else if (deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A") || pids.equals("0805") || pids.equals("5003")) {
													// These pids pad to three digits: 12 gives gpio set
													// 012, while 100 stays gpio set 100.
													if (String.valueOf(serialNumber).length() == 3) 
													{
														data = ("gpio set " + serialNumber + "\r").getBytes("UTF-8");
													} 
													else 
													{
														data = ("gpio set 0" + serialNumber + "\r").getBytes("UTF-8");
													}
												} else {
													// Other serial devices get the channel letter; for
													// example 11 gives gpio set B.
													data = ("gpio set " + channelLetter + "\r").getBytes("UTF-8");
												}
												// Serial commands end with a carriage return and go
												// through outsList. The network commands below end
												// with CR LF and go through outstrList.
												DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
												DeviceinfoController.outsList.get(parent).flush();
												try {
		    							 					Thread.sleep(5);
		    										} catch (InterruptedException ie10) {}

	   											// The reply is read back into the command buffer, so
	   											// at most as many bytes as were sent are read.
	   											// An echo that has not arrived yet is left for a later read; the state is recorded either way.
	   											try {
	   												int bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
	   												String response = new String(data, 0, bytes);
	   											} catch (IOException noEcho) {}
											}
											else 
											{
												if (DeviceinfoController.outstrList.size() > 0) 
												{
													// The network stream is looked up by parent. The two
													// module-name pids pad with one zero (12 gives gpio
													// set 012), and others send the letter.
													outstr = DeviceinfoController.outstrList.get(parent);
													if ((pids.equals("16 Channel Ethernet Pluggable GPIO Module") || pids.equals("32 Channel Ethernet Pluggable GPIO Module")))
														data = ("gpio set 0" + serialNumber + "\r\n").getBytes("UTF-8");
													else
														data = ("gpio set " + channelLetter + "\r\n").getBytes("UTF-8");
													outstr.write(data, 0, data.length);
													outstr.flush();
												}
											}
										}
										else 
										{
											if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) 
											{
												if (pids.equals("0804")) 
												{
													// For digits 0 to 9, pid 0804 pads with one zero (5
													// gives gpio set 05), the listed pids pad with two
													// (gpio set 005), and others send the bare digit.
													data = ("gpio set 0" + serialNumber + "\r").getBytes("UTF-8");
												}
												else if (deviceInfo.getPid().equals("0808") || deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A") || deviceInfo.getPid().equals("0C0F") || pids.equals("0C1A") || pids.equals("0C10") || pids.equals("0805") || pids.equals("5003") || pids.equals("0C1B")) 
												{
													data = ("gpio set 00" + serialNumber + "\r").getBytes("UTF-8");
												} 
												else 
												{
													data = ("gpio set " + serialNumber + "\r").getBytes("UTF-8");
												}
												DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
												DeviceinfoController.outsList.get(parent).flush();
												try {
		    							 					Thread.sleep(1);
		    										} catch (InterruptedException ie10) {}
												// A new 256-byte buffer takes the reply here, unlike
												// the path above, which reads into the command
												// buffer.
												data = new byte[256];
												try {
													int bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
													String response = new String(data, 0, bytes);
												} catch (IOException noEcho) {}
											}
											else 
											{
												if (DeviceinfoController.outstrList.size() > 0) 
												{
													outstr = DeviceinfoController.outstrList.get(parent);
													// The module-name pids pad to three digits (gpio set
													// 005); others send the bare digit.
													if ((pids.equals("16 Channel Ethernet Pluggable GPIO Module") || pids.equals("32 Channel Ethernet Pluggable GPIO Module")))
														data = ("gpio set 00" + serialNumber + "\r\n").getBytes("UTF-8");
													else
														data = ("gpio set " + serialNumber + "\r\n").getBytes("UTF-8");
													outstr.write(data, 0, data.length);
													outstr.flush();
												}
											}
										
										}char[] resultArray = "1".toCharArray();
										System.arraycopy(resultArray, 0, Rhea.gpo_data, serialNumber, resultArray.length);
										
										
										String module_pid = deviceInfo.getPid();
										// The prefix length depends on the pid, for example 8 for
										// 0800 and 6 for 0C01. A pid that is not listed leaves
										// only gpo_data changed.
										switch(module_pid) {
										case ("0800"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo8g_data, 0, 8);
											break;
										case ("0801"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo16g_data, 0, 16);
											break;
										case ("0802"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32g_data, 0, 32);
											break;
										case ("0804"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo64g_data, 0, 64);
											break;
										case ("0805"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo128g_data, 0, 128);
											break;
										case ("0808"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo8plg_data, 0, 8);
											break;
										case ("0809"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo16plg_data, 0, 16);
											break;
										case ("080A"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32plg_data, 0, 32);
											break;
										case ("0C00"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo2r_data, 0, 8);
											break;
										case ("0C01"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4r_data, 0, 6);
											break;
										case ("0C03"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo16r_data, 0, 10);
											break;
										case ("0C04"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32r_data, 0, 8);
											break;
										case ("0C05"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo1pwr_data, 0, 4);
											break;
										case ("0C06"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo2pwr_data, 0, 4);
											break;
										case ("0C07"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4pwr_data, 0, 4);
											break;
										case ("0C0A"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo1ssr_data, 0, 4);
											break;
										case ("0C0B"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo2ssr_data, 0, 4);
											break;
										case ("0C0C"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4ssr_data, 0, 4);
											break;
										case ("0C0E"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo64r_data, 0, 8);
											break;
										case ("0C0F"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo1pwspdtr_data, 0, 4);
											break;
										case ("0C10"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32dpstr_data, 0, 8);
											break;
										case ("0C1A"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4rr_data, 0, 8);
											break;
										case ("0C1B"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo8rr_data, 0, 4);
											break;
										case ("5003"):
											 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo64mfet_data, 0, 64);
											break;
										}

										// The click waits 100 ms on the event thread before
										// updating the row.
										try {
											Thread.sleep(100);
										} catch (InterruptedException ie) {}
												
										// The ON style is set and the mapping saved only when some
										// connection exists. A failed write skips every step after
										// it, including this one, and the catch turns the switch
										// back.
										if (DeviceinfoController.serialPortConnectionsList.get(parent) != null || DeviceinfoController.outstrList.size() > 0) {
											// The ON style and text go into the item, which the
											// bound toggle shows. The row is then saved with its
											// new high state and selected.
											listViewClients.getItems().get(index).setHighStyle("-fx-background-color: #5fbf62; -fx-text-fill: black; -fx-background-radius: 4;");
                                            listViewClients.getItems().get(index).setHighName("ON");
											addDeviceNameSerialMapping(listViewClients.getItems().get(index));
											listViewClients.getSelectionModel().select(getIndex());
										}
									}catch(Exception e){ item.setHigh(false); }

								} 
								else 
								{

									// The clear path mirrors the set path, with gpio clear
									// commands and '0' written to the arrays. A failure sets high
									// back to true.
									parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();
									
									try {
										if (getIndex() >= 0) {
											ModuleName model = listViewClients.getItems().get(index);
											byte[] data;
											int serialNumber = Integer.parseInt(model.getDeviceSerial());
											if (serialNumber > 9) 
											{
												// Indices above 9 are sent as letters (10 -> 'A')
												char channelLetter = (char) (55 + serialNumber);
												// Same formats as the set path: 0804 sends the bare
												// number, the listed pids pad to three digits, and
												// others send the letter (10 gives gpio clear A).
												if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) 
												{	
													if (pids.equals("0804")) 
													{
														data = ("gpio clear " + serialNumber + "\r").getBytes("UTF-8");
													}
													else if (deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A") || pids.equals("0805") || pids.equals("5003")) 
													{
														if (Integer.toString(serialNumber).length() == 3) 
														{
															data = ("gpio clear " + serialNumber + "\r").getBytes("UTF-8");
														} 
														else 
														{
															data = ("gpio clear 0" + serialNumber + "\r").getBytes("UTF-8");
														}
													} 
													else 
													{
														data = ("gpio clear " + channelLetter + "\r").getBytes("UTF-8");
													}
													DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
													DeviceinfoController.outsList.get(parent).flush();
													try {
			    									 		Thread.sleep(1);
			    									 	} catch (InterruptedException ie10) {}
													
													data = new byte[256];
													try {
														int bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
														String response = new String(data, 0, bytes);
													} catch (IOException noEcho) {}
												}
												else 
												{
													if (DeviceinfoController.outstrList.size() > 0) 
													{
														outstr = DeviceinfoController.outstrList.get(parent);
														if ((pids.equals("16 Channel Ethernet Pluggable GPIO Module") || pids.equals("32 Channel Ethernet Pluggable GPIO Module")))
															data = ("gpio clear 0" + serialNumber + "\r\n").getBytes("UTF-8");
														else
															data = ("gpio clear " + channelLetter + "\r\n").getBytes("UTF-8");
														outstr.write(data, 0, data.length);
														outstr.flush();
													}
												}
											}
											else 
											{
												if (DeviceinfoController.serialPortConnectionsList.get(parent) != null) 
												{
													if (pids.equals("0804")) 
													{
														data = ("gpio clear 0" + serialNumber + "\r").getBytes("UTF-8");
													}
													else if (deviceInfo.getPid().equals("0808") || deviceInfo.getPid().equals("0809") || deviceInfo.getPid().equals("080A")|| deviceInfo.getPid().equals("0C0F") || pids.equals("0C1A") || pids.equals("0C10") || pids.equals("0805") || pids.equals("5003") || pids.equals("0C1B")) 
													{
														data = ("gpio clear 00" + serialNumber + "\r").getBytes("UTF-8");
													} 
													else 
													{
														data = ("gpio clear " + serialNumber + "\r").getBytes("UTF-8");
													}
													DeviceinfoController.outsList.get(parent).write(data, 0, data.length);
													DeviceinfoController.outsList.get(parent).flush();
			    									try {
			    									 	Thread.sleep(5);
			    									} catch (InterruptedException ie10) {}
			    									
													data = new byte[256];
													try {
														int bytes = DeviceinfoController.insList.get(parent).read(data, 0, data.length);
														String response = new String(data, 0, bytes);
													} catch (IOException noEcho) {}
												}
												else 
												{
													if (DeviceinfoController.outstrList.size() > 0) 
													{
														outstr = DeviceinfoController.outstrList.get(parent);
														if (outstr != null) 
														{
															if ((pids.equals("16 Channel Ethernet Pluggable GPIO Module") || pids.equals("32 Channel Ethernet Pluggable GPIO Module")))
																data = ("gpio clear 00" + serialNumber + "\r\n").getBytes("UTF-8");
															else
																data = ("gpio clear " + serialNumber + "\r\n").getBytes("UTF-8");
															outstr.write(data, 0, data.length);
															outstr.flush();
														}
													}
														
												}
											}	
											// '0' at the channel position marks it off, followed
											// by the same pid-based copy as in the set path.
											char[] resultArray = "0".toCharArray();
											System.arraycopy(resultArray, 0, Rhea.gpo_data, serialNumber, resultArray.length);
											
											String module_pid = deviceInfo.getPid();
											switch(module_pid) {
											case ("0800"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo8g_data, 0, 8);
												break;
											case ("0801"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo16g_data, 0, 16);
												break;
											case ("0802"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32g_data, 0, 32);
												break;
											case ("0804"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo64g_data, 0, 64);
												break;
											case ("0805"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo128g_data, 0, 128);
												break;
											case ("0808"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo8plg_data, 0, 8);
												break;
											case ("0809"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo16plg_data, 0, 16);
												break;
											case ("080A"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32plg_data, 0, 32);
												break;
											case ("0C00"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo2r_data, 0, 8);
												break;
											case ("0C01"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4r_data, 0, 6);
												break;
											case ("0C03"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo16r_data, 0, 10);
												break;
											case ("0C04"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32r_data, 0, 8);
												break;
											case ("0C05"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo1pwr_data, 0, 4);
												break;
											case ("0C06"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo2pwr_data, 0, 4);
												break;
											case ("0C07"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4pwr_data, 0, 4);
												break;
											case ("0C0A"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo1ssr_data, 0, 4);
												break;
											case ("0C0B"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo2ssr_data, 0, 4);
												break;
											case ("0C0C"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4ssr_data, 0, 4);
												break;
											case ("0C0E"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo64r_data, 0, 8);
												break;
											case ("0C0F"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo1pwspdtr_data, 0, 4);
												break;
											case ("0C10"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo32dpstr_data, 0, 8);
												break;
											case ("0C1A"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo4rr_data, 0, 8);
												break;
											case ("0C1B"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo8rr_data, 0, 4);
												break;
											case ("5003"):
												 System.arraycopy(Rhea.gpo_data, 0, Rhea.gpo64mfet_data, 0, 64);
												break;
											}

											try {
												Thread.sleep(100);
											} catch (InterruptedException ie) {}	
													
											// The OFF style and text go into the item only when a
											// connection exists. The row is then saved with high
											// false.
											if (DeviceinfoController.serialPortConnectionsList.get(parent) != null || DeviceinfoController.outstrList.size() > 0) {
												listViewClients.getItems().get(getIndex()).setHighStyle("-fx-background-color: #fc972c; -fx-text-fill: black; -fx-background-radius: 4;");
												listViewClients.getItems().get(getIndex()).setHighName("OFF");
												addDeviceNameSerialMapping(listViewClients.getItems().get(index));
												listViewClients.getSelectionModel().select(getIndex());
											}
									}
									}catch(Exception e) { item.setHigh(true); }
								}
							});

							// Position 0 of the HBox is the name label, which the rename handlers
							// swap with a text field at that index.
							hBox.getChildren().addAll(labeledit[getIndex()], imageview, ioNamelabel, highTB);
							hBox.setAlignment(Pos.CENTER);
							hBox.setSpacing(5);
							setGraphic(hBox);
						} 
						else 
						{
							setText(null);
							setGraphic(null);
						}
					}
				};
				return configSetupCell;
			}

		});
		// Once the factory is set, polling starts for whichever connection the parent key finds
		// open.
		parent = RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString();
		// Serial polling receives deviceInfo, parent and AdcConfigurationViewController.adccount
		// as its gpocount.
		if(DeviceinfoController.serialPortConnectionsList.get(parent)!=null && DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
	 		try {
				// DeviceDB's current thread is stopped first, so the new thread replaces it.
				DeviceDB.getInstance().threadstop();
				pollingThread = new GpoPollingThread(true);
				pollingThread.setProgressCallback(this);
				pollingThread.deviceInfo = deviceInfo;
				pollingThread.parent=parent;
				pollingThread.gpocount = AdcConfigurationViewController.adccount;
				DeviceDB.getInstance().threadstart(pollingThread);
				DeviceDB.getInstance(); DeviceDB.threadList.add(configThread);
			} catch (Exception e) {}
		}
		
		// Network polling additionally requires an imgList entry for the connection, and it
		// receives the stored input and output streams.
		if(DeviceinfoController.connectionsList.get(parent)!=null && DeviceinfoController.connectionsList.get(parent).isConnected()) {
	 		try {
	 			DeviceDB.getInstance().threadstop();
	 			if(DeviceinfoController.imgList.get((DeviceinfoController.connectionsList.get(parent)))!=null) {
	 				outstr = DeviceinfoController.outstrList.get(parent);
	 				intstr = DeviceinfoController.intstrList.get(parent);
	 				pollingThread = new GpoPollingThread(true);
	 				pollingThread.setProgressCallback(this);
	 				pollingThread.outstr = outstr;
	 				pollingThread.intstr = intstr;
	 				pollingThread.parent=parent;
	 				DeviceDB.getInstance().threadstart(pollingThread);
	 				DeviceDB.getInstance(); DeviceDB.threadList.add(configThread);}
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Stores one entry with the row's name, its serial, its module name, the header label's text
	 * and its high state, then saves the whole mapping for deviceInfo. deviceNameMapper must
	 * already be loaded.
	 */
	public void addDeviceNameSerialMapping(ModuleName gpoNames) {

		ModuleModel modulemodel = new ModuleModel();
		// Without a serial the entry is the module name, stored under serial 200
		String intvalue = "" + ((gpoNames.getDeviceSerial() != null)? gpoNames.getDeviceSerial() : 200);

		// The serial text is parsed as an integer, so row serials must be numeric strings.
		deviceNameMapper.addGpoNameSerialMapping(gpoNames.getName(), Integer.parseInt(intvalue), gpoNames.getModuleName(), gpoName.getText(), gpoNames.isHigh());
		modulemodel.saveNameMappings(deviceNameMapper, deviceInfo);
	
	}
	
	@Override
	public void isPolling(String responseData, int i) {
		deviceInfo = gpoDevice();
		
		Platform.runLater(new Runnable() {
			public void run() {
		
				 // When polling has stopped, row i is shown OFF. Exceptions, such as an index past
				 // the end of the list, are ignored.
				 if(!GpoPollingThread.running)
				{
					try {
						listViewClients.getItems().get(i).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
	        			listViewClients.getItems().get(i).setHighName("OFF");
					}catch(Exception e) {}
				}
				else  if(i < listViewClients.getItems().size())
				{
	        			 	// For a connected network socket, an empty reply and '0' both show
	        			 	// OFF, and '1' shows ON. The high and low flags are set from the reply
	        			 	// in both branches, so the bound toggle follows.
	        			 	if(DeviceinfoController.connectionsList.get(parent)!=null && DeviceinfoController.connectionsList.get(parent).isConnected())
	        			 	{
									listViewClients.getItems().get(i).setHigh(responseData.equals("1"));
									listViewClients.getItems().get(i).setLow(!responseData.equals("1"));
									if(responseData.isEmpty())
									{
										listViewClients.getItems().get(i).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
										listViewClients.getItems().get(i).setHighName("OFF");
									}else if(responseData.equals("0"))
									{
										listViewClients.getItems().get(i).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
										listViewClients.getItems().get(i).setHighName("OFF");
									}else if(responseData.equals("1"))
									{
										listViewClients.getItems().get(i).setHighStyle("-fx-background-color: #5fbf62; -fx-background-radius: 4;");
										listViewClients.getItems().get(i).setHighName("ON");
									}
							}
	        			 	else
	        			 	{
	        			 		// On other connections an empty or unknown reply sets high to
	        			 		// false but leaves the style and text as they were.
	        			 		listViewClients.getItems().get(i).setHigh(responseData.equals("1"));
								listViewClients.getItems().get(i).setLow(!responseData.equals("1"));
								
								if(responseData.equals("0"))
								{
									listViewClients.getItems().get(i).setHighStyle("-fx-background-color: #fc972c; -fx-background-radius: 4;");
									listViewClients.getItems().get(i).setHighName("OFF");
								}else if(responseData.equals("1"))
								{
									listViewClients.getItems().get(i).setHighStyle("-fx-background-color: #5fbf62; -fx-background-radius: 4;");
									listViewClients.getItems().get(i).setHighName("ON");
								}
	        			 	}
 
			}
			}
		});
		
	}
	
}
