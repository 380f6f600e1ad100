/*
 * Acts as the JavaFX controller for an undecorated main window whose custom title bar, resize
 * handle and circle buttons move, size, minimize, maximize and close it. createConnectedDevices
 * builds the left tree of devices and their features from DeviceDB, and its selection listener
 * feeds ShowDeviceDetails, which puts the selected node's own view pane in the right pane and
 * records selectedNode. Adding goes through AddDevice, while removal edits the name mappings in
 * deviceinformationdata.xml; both re-enumerate DeviceDB and rebuild the tree. Static lists of
 * logged-in and connected device names and IDs are shared with other classes, and tree cells read
 * them with the port status map to pick a connection icon. removeDeviceMouseClick needs the tree
 * and selectedNode that an earlier createConnectedDevices call and a selection have set.
 */
package rhea;

import belmeria.OSPath;

import de.re.easymodbus.exceptions.ModbusException;

import deviceinfo.AddDevice;
import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInterface;
import deviceinfo.DeviceListNode;
import deviceinfo.DeviceNameModel;
import deviceinfo.DeviceinfoController;

import pelbeto.DeviceDB;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class RheaController {

    /**
     * Loaded once per controller; ShowDeviceDetails swaps removeIcon and disabledRemoveIcon
     * depending on whether a device or a feature is selected.
     */
    private final Image deviceIcon = new Image("icons/device.png");
    private final Image featureIcon = new Image("icons/feature.png");
    private final Image disabledRemoveIcon = new Image("icons/round-remove-button-disable.png");
    private final Image removeIcon = new Image("icons/round-remove-button.png");
    /**
     * Filled from the mapping file only in removeDeviceMouseClick; saveNameMappings marshals
     * whatever this holds, so it must be loaded before saving.
     */
    private DeviceNameModel deviceNameMapper;
    /**
     * Built only at exit with the scene's size, then written by saveSettings.
     */
    public applicationModel applicationModel;
    public static Boolean Port_Status=true;
    public static Boolean gpo_init_status=true;
    /**
     * Static and shared across the program; a device cell shows the connection icon only when its
     * name and unique ID are both in the eth pair of lists or both in the usb pair.
     */
    public static List<Integer> deviceIds = new ArrayList<>();
    public static List<Integer> eth_loggedIds= new ArrayList<>();
    public static List<String> eth_loggedNames= new ArrayList<>();
    public static List<String> tcp_connections= new ArrayList<>();
    public static List<Integer> usb_connectedIds= new ArrayList<>();
    public static List<String> usb_connectedNames= new ArrayList<>();
    public static List<String> usb_connections= new ArrayList<>();
    public static Set<String> readDevices = new HashSet<>();
    public static String portID;
    public static String ethernet_status;
    /**
     * Static, so every controller instance shares one tree; createConnectedDevices creates it on
     * first use and then reuses it.
     */
    public static TreeView<DeviceListNode> treeViewDevices;
    public String portName = "";
    /**
     * dx and dy hold the pointer-to-edge gap recorded on press, so dragging keeps that gap
     * constant.
     */
    public static double dx,dy,xOffset,yOffset;
    public static int adccount; 
    /**
     * Set to the unique ID of the device being removed, just before the device list is enumerated
     * again.
     */
    public static int device_uniqueID=0;
    public DeviceListNode selectedNode; 
    public static char [] gpo_data = new char[200];

    @FXML
    private SplitPane paneMain;
    @FXML
    private Circle circleMinButton;
    @FXML
    private Circle circleMaxButton;
    @FXML
    private Circle circleCloseBtn;
    @FXML
    private AnchorPane paneDeviceListView;
    @FXML
    private Label lblAppVersion;
    @FXML
    private AnchorPane paneFeatureView;  
    @FXML
    private ImageView addDevice;
    @FXML
    private ImageView removeDevice;
    @FXML
    private VBox leftVBox;
    
    /**
     * Window origin minus pointer screen position at press; adding the current pointer position
     * while dragging moves the window by the pointer's travel. Example: window x 100, pointer 300
     * gives -200; pointer at 350 puts the window at 150.
     */
    private static double XStart;
    private static double YStart;
    
    /**
     * Replaces every static list with a new empty one, so creating a controller drops connection
     * state; code that kept a reference to an old list keeps reading that old list.
     */
    public RheaController(){
    	deviceIds = new ArrayList<>();
    	eth_loggedIds= new ArrayList<>();
        eth_loggedNames= new ArrayList<>();
        tcp_connections= new ArrayList<>();
        usb_connectedIds= new ArrayList<>();
        usb_connectedNames= new ArrayList<>();
        usb_connections= new ArrayList<>();
        readDevices = new HashSet<>();
    }
    
    /**
     * Records, when the resize handle is pressed, the gap between the pointer and the window's
     * right and bottom edges in dx and dy.
     */
    @FXML
    void onResizePressed(MouseEvent event) {
    	dx = paneMain.getScene().getWindow().getWidth() - event.getSceneX();
    	dy = paneMain.getScene().getWindow().getHeight() - event.getSceneY();
    }
    
    @FXML
    void onResizeDragged(MouseEvent event) {
    	
    	// Example: width 800 and pointer at scene x 790 on press give dx 10; dragging to 900 sets
    	// the width to 910.
    	paneMain.getScene().getWindow().setWidth(event.getSceneX() + dx);
    	paneMain.getScene().getWindow().setHeight(event.getSceneY() + dy);
    }
    
    @FXML
    void TitleBarOnMouseDragged(MouseEvent event) {
    	paneMain.getScene().getWindow().setX(event.getScreenX() + XStart);
    	paneMain.getScene().getWindow().setY(event.getScreenY() + YStart);
    }

    @FXML
    void TitleBarOnMousePressed(MouseEvent event) {
    	XStart = paneMain.getScene().getWindow().getX() - event.getScreenX();
    	YStart = paneMain.getScene().getWindow().getY() - event.getScreenY();
    }
    
    @FXML
    void onCircleExitClicked(MouseEvent event) {
    	// A new model holding only the scene's height and width; it must be saved before
    	// System.exit, which ends the JVM.
    	applicationModel = new applicationModel();
    	applicationModel.setHeight(paneMain.getScene().getHeight());
    	applicationModel.setWidth(paneMain.getScene().getWidth());
    	
    	saveSettings();
        Platform.exit();
    	System.exit( 0 );
    }
    
    /**
     * Hover dims each circle button to 0.8 opacity and leaving restores 1.
     */
    @FXML
    void onCircleExitMouseEntered(MouseEvent event) {
    	circleCloseBtn.setOpacity(0.8);
	}
    
    @FXML
    void onCircleExitMouseExited(MouseEvent event) {
    	circleCloseBtn.setOpacity(1);
    }
    
    @FXML
    void onCircleMinimizeMouseEntered(MouseEvent event) {
    	circleMinButton.setOpacity(0.8);
	}
    
    @FXML
    void onCircleMinimizeMouseExited(MouseEvent event) {
    	circleMinButton.setOpacity(1);
    }
    
    @FXML
    void onCircleMinimizelicked(MouseEvent event) {
    	// Assumes the scene's window is a Stage.
    	Stage stage = (Stage) paneMain.getScene().getWindow();
    	stage.setIconified(true);
    }
    
    @FXML
    void onCircleMaximizeMouseEntered(MouseEvent event) {
    	circleMaxButton.setOpacity(0.8);
	}
    
    @FXML
    void onCircleMaximizeMouseExited(MouseEvent event) {
    	circleMaxButton.setOpacity(1);
    }
    
    @FXML
    void onCircleMaximizeClicked(MouseEvent event) {
    	Stage stage = (Stage) paneMain.getScene().getWindow();
    	// Restoring uses a fixed 1192x685 size centred on screen and binds the left box's min and
    	// max width to 30% of the split pane's width.
    	if( stage.isMaximized() ) {
    		stage.setWidth(1192);
    		stage.setHeight(685);
    		stage.centerOnScreen();
    		stage.setMaximized(false);
    		stage.setResizable(true);
    		leftVBox.maxWidthProperty().bind(paneMain.widthProperty().multiply(0.30));
    		leftVBox.minWidthProperty().bind(paneMain.widthProperty().multiply(0.30));
    	}else {
    		// After the maximized flag is set, the stage is also sized to the visual bounds of the
    		// first screen under its rectangle, which leave out areas such as task bars.
    		stage.setMaximized(true);
    		ObservableList<Screen> screens = Screen.getScreensForRectangle(new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
    		Rectangle2D bounds = screens.get(0).getVisualBounds();
    		stage.setX(bounds.getMinX());
    		stage.setY(bounds.getMinY());
    		stage.setWidth(bounds.getWidth());
    		stage.setHeight(bounds.getHeight());
    		stage.setResizable(true);
    	}
    }
    
    @FXML
    void addDeviceMouseClick(MouseEvent event) {
        // The singleton gets the device info held by DeviceinfoController before adding; the
        // re-enumeration and rebuild then show the new device in the tree.
        AddDevice adddevice = AddDevice.getInstance();
    	adddevice.setDeviceInfo(DeviceinfoController.deviceInfo);
		adddevice.addDevice();
		DeviceDB.getInstance().EnumerateDevices();
		createConnectedDevices();
    }
    
    /**
     * A tree item must be selected, and its node's string form is the key for the serial map,
     * which is checked before the TCP map. The confirmation uses selectedNode, the node recorded by
     * the selection listener.
     */
    @FXML
    void removeDeviceMouseClick(MouseEvent event) {
    	String parent = (treeViewDevices.getSelectionModel().getSelectedItem().getValue()).toString();
    		// An existing serial or TCP entry blocks deletion: an open one raises a warning and a
    		// closed one does nothing. Deletion is offered only when neither map has an entry.
    		if(DeviceinfoController.serialPortConnectionsList.get(parent) != null){
    		    if(DeviceinfoController.serialPortConnectionsList.get(parent).isOpen()) {
    		    	Alert alert = new Alert(Alert.AlertType.WARNING, "Still, the device connected.", ButtonType.OK);
        	    	alert.showAndWait();
    		    }
    		}
    		else if(DeviceinfoController.connectionsList.get(parent) != null) {
     		    if(DeviceinfoController.connectionsList.get(parent).isConnected()) {
     		    	Alert alert = new Alert(Alert.AlertType.WARNING, "Still, the device connected.", ButtonType.OK);
        	    	alert.showAndWait();
     		    } 
     		}
    		else {
    	    Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure want to delete "+ selectedNode.GetDeviceInfo().getFrendlyName().get()+" ?", ButtonType.YES, ButtonType.NO);
    	    alert.showAndWait();

    	    if (alert.getResult() == ButtonType.YES) {
    	    	DeviceDB.remove_status = true;
    	            // The mappings are read from disk on each removal; a missing or unreadable
    	            // file gives an empty model, which saveNameMappings then writes out.
    	            File DeviceNameMappingsFile = new File ( OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml");
    		        if ( DeviceNameMappingsFile.exists() ) {
    		            try {
    		                JAXBContext context = JAXBContext.newInstance(DeviceNameModel.class);
    		                Unmarshaller unmarshaller=context.createUnmarshaller();
    		                deviceNameMapper = (DeviceNameModel)unmarshaller.unmarshal(DeviceNameMappingsFile);
    		            } catch (Exception e) {
    		                e.printStackTrace();
    		                deviceNameMapper = new DeviceNameModel();
    		            }
    		        } else {
    		            deviceNameMapper = new DeviceNameModel();
    		        }
    	        // The mapping is removed by pid and unique ID and written to disk before the list
    	        // is enumerated again and the tree rebuilt.
    	        deviceNameMapper.removeDeviceNameSerialMapping(selectedNode.GetDeviceInfo().getPid(),selectedNode.GetDeviceInfo().getUniqueID());
    		    saveNameMappings();
    		    device_uniqueID=selectedNode.GetDeviceInfo().getUniqueID();
        		DeviceDB.getInstance().EnumerateDevices();
        		createConnectedDevices();
    	    }
    	}
    }
    
    @FXML
    private void handleClose(ActionEvent event) {
        // Closes the window that holds the button that fired the event, so the source must be a
        // Button.
        Stage stage = (Stage) ((Button) event.getSource()).getScene().getWindow();
        stage.close();
    }
    
    @FXML
	void DeviceHelpMouseClick(MouseEvent ex) throws SocketException, IOException, UnknownHostException, ModbusException {
		// Hands the help request to Rhea.showHelpMenu.
		Rhea.showHelpMenu();
	}
    
    /**
     * Overwrites deviceinformationdata.xml in the OS home path, in the UTF-8 that the XML declares.
     * A failure is only printed, and the file on disk is left in whatever state the write reached.
     */
    public void saveNameMappings () {
        try ( FileWriter writer = new FileWriter ( OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml", StandardCharsets.UTF_8 ) ) {
            JAXBContext context = JAXBContext.newInstance( DeviceNameModel.class );
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
            marshaller.marshal( deviceNameMapper, writer );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    private void saveSettings() {
        // Unlike saveNameMappings, this writer uses the platform's default charset; a failure is
        // printed and the exit continues.
        try ( FileWriter writer = new FileWriter ( OSPath.basedOSTypeHomePath() + "ApplicationSettings.xml" ) ) {
            JAXBContext context = JAXBContext.newInstance( applicationModel.class );
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
            marshaller.marshal( applicationModel, writer );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * contains boxes the int and compares by equals, so any Integer with the same value matches.
     */
    public static boolean checkethDevice(int id)
    {
       return eth_loggedIds.contains(id);
    }
    
    public static boolean checkusbDevice(int id)
    {
       return usb_connectedIds.contains(id);
    }
    
    public static void removeConnectedDeviceId(int id) {
        // Integer.valueOf selects remove(Object) rather than remove(int index), so the value is
        // removed, not a position; with [5, 7], removing 7 by index would throw. Only the first
        // occurrence goes.
        if (usb_connectedIds.contains(id)) {
        	usb_connectedIds.remove(Integer.valueOf(id));
        }
    }
    
     /**
      * Keeps port state in DeviceinfoController.portStatusMap keyed by port; getPortStatus gives
      * null for a port never recorded, which cells treat apart from false.
      */
     public class DeviceStatusTracker {
        
        public static void updatePortStatus(String port, boolean isConnected) {
        	DeviceinfoController.portStatusMap.put(port, isConnected);
        }

        public static Boolean getPortStatus(String port) {
            return DeviceinfoController. portStatusMap.get(port);
        }
    }
    
    /**
     * The tree and its selection listener are created only once and reused. Each call replaces
     * its root and rebuilds every device and feature item from DeviceDB.
     */
    public void  createConnectedDevices() {
        if (treeViewDevices == null) {

            treeViewDevices = new TreeView<DeviceListNode>();
            treeViewDevices.getStylesheets().add( getClass().getResource("DeviceListTreeview.css").toExternalForm());
            treeViewDevices.getStyleClass().add("tree-devicelistview");
            // Registered only once because the tree is reused. The details pane is refreshed
            // before selectedNode is set, and a cleared selection empties the pane but keeps the
            // previous selectedNode.
            treeViewDevices.getSelectionModel().selectedItemProperty().addListener(
                    (observable, oldValue, newValue) -> {
                        if (newValue != null) {
                            ShowDeviceDetails(newValue.getValue());
                            selectedNode =newValue.getValue();
                        } else {
                            ShowDeviceDetails(null);
                        }
                    }
            );
        }

        // A placeholder root that is never shown; setting a new root drops every item from the
        // previous build.
        TreeItem<DeviceListNode> root= new TreeItem<DeviceListNode>(new DummyNode());
        
        treeViewDevices.setShowRoot(false);
        treeViewDevices.setRoot(root);
        // counts of devices with long names, used to widen the device list pane
        int namesOver40 = 0;
        int namesOver50 = 0;

        try {
        	// Each device must also be a DeviceListNode for the casts. portID ends holding the
        	// last device's port. An exception stops the loop and is printed, but items added
        	// before it stay.
        	ObservableList<DeviceInterface>  deviceList = DeviceDB.getInstance().getDeviceList();
            for (DeviceInterface device : deviceList) {
            	TreeItem<DeviceListNode> deviceItem = new TreeItem<DeviceListNode> ((DeviceListNode) device,new ImageView (deviceIcon));
            	String deviceName = deviceItem.getValue().GetDeviceInfo().getFrendlyName().get();
            	portID = deviceItem.getValue().GetDeviceInfo().getPort();
            	if(deviceName.length() > 40)
	    		{
	    			 namesOver40++;
	    		}
	    		if(deviceName.length() > 50)
	    		{
	    			 namesOver50++;
	    		}
            	root.getChildren().add(deviceItem);
            	List<DeviceFeatureInterface>   deviceFeatureList = device.GetDeviceFeatures();
            	for(DeviceFeatureInterface feature : deviceFeatureList) {
            	   TreeItem<DeviceListNode> featureNode = new TreeItem<DeviceListNode> ((DeviceListNode) feature);
            	   deviceItem.getChildren().add(featureNode);
            	}
            }
        } catch (Exception e) {
            e.printStackTrace( System.out );
        }

        // A name over 50 is also over 40, so the 0.50 binding replaces the 0.39 one. Example: a
        // 45-character name gives a max of 39% of the pane's width. With no long names, earlier
        // bindings stay.
        if (namesOver40>0)
    	   leftVBox.maxWidthProperty().bind(paneMain.widthProperty().multiply(0.39));
        if(namesOver50>0) {
        	leftVBox.maxWidthProperty().bind(paneMain.widthProperty().multiply(0.50));
        	leftVBox.minWidthProperty().bind(paneMain.widthProperty().multiply(0.30));
        }
        // The factory is set again on each rebuild. Removing the disclosure node hides the expand
        // arrows, so expansion comes from the click handler below.
        treeViewDevices.setCellFactory(treeView-> {
        	return new TreeCell<DeviceListNode> () {
        		          	
                public void updateItem(DeviceListNode node, boolean empty) {
                    ImageView iv = null;
                    super.updateItem(node, empty);
                    setDisclosureNode(null);

                    if (empty) {
                        // A bound text property can't be set, so empty and feature cells unbind
                        // the friendly-name binding left by a reused device cell before setText.
                        textProperty().unbind();
                        setText("");
                        setGraphic(null);
                    } else {
                        if (node.IsDevice()) {
                            String port_id = node.GetDeviceInfo().getPort();
                            Boolean wasConnected = DeviceStatusTracker.getPortStatus(port_id);
                            String dev_name = node.GetDeviceInfo().getDeviceName();
                            int device_id = node.GetDeviceInfo().getUniqueID();
                            // Binding makes a rename of the friendly name show at once in the
                            // cell.
                            textProperty().bind(node.GetDeviceInfo().getFrendlyName());
                            
                            // A port with no recorded status uses the node's own icon, and a false
                            // status uses the plain device icon. A true status uses the connection
                            // icon only when name and ID match the eth or usb lists, and otherwise
                            // uses the device icon.
                            if (wasConnected != null) {
                                                                
                                if (wasConnected) {
                                	if(eth_loggedNames.contains(dev_name) && (checkethDevice(device_id))) {
                                        iv = new ImageView(new Image("icons/connectionstatus.png"));
                                	} else if(usb_connectedNames.contains(dev_name) && (checkusbDevice(device_id))) {
                                        iv = new ImageView(new Image("icons/connectionstatus.png"));
                                	} else {
                                        iv = new ImageView(new Image("icons/device.png"));
                                	}
                                } else {
                                    iv = new ImageView(new Image("icons/device.png"));
                                }
                            } else {
                                iv = node.GetDeviceInfo().GetIv();
                            }
                            
                        } else if (node.IsFeature()) {
                            textProperty().unbind();
                            setText(node.GetFeatureName());
                            iv = node.GetIv();
                        } else {
                            // Any node that is neither a device nor a feature makes the cell
                            // update throw.
                            throw new IllegalArgumentException("UpdateDeviceList(): Invalid DeviceListNode object received");
                        }
                        setGraphic(iv);
                    }
                }
            };
        });

        treeViewDevices.setOnMouseClicked( mouseEvent -> {
            // A single click opens or closes whichever selected item has children.
            if (mouseEvent.getClickCount() == 1) {
                TreeItem<DeviceListNode> node = treeViewDevices.getSelectionModel().getSelectedItem();
                if (node != null && !node.isLeaf()) {
                    if (node.isExpanded()) {
                        node.setExpanded(false);
                    } else {
                        node.setExpanded(true);
                    }
                }
            }
        });
        
        // The tree is taken out and put back each call, anchored on every side to fill the pane.
        paneDeviceListView.getChildren().clear();
        paneDeviceListView.getChildren().add(treeViewDevices);

        AnchorPane.setTopAnchor(treeViewDevices, 0.0);
        AnchorPane.setBottomAnchor(treeViewDevices, 0.0);
        AnchorPane.setLeftAnchor(treeViewDevices, 0.0);
        AnchorPane.setRightAnchor(treeViewDevices, 0.0);

        lblAppVersion.setText("V1.00.00");
        lblAppVersion.setStyle("-fx-font-size: 10px;");
        
        // After each rebuild the remove button stays disabled until a device is selected.
        removeDevice.setImage(disabledRemoveIcon);
        removeDevice.setDisable(true);
        
        Tooltip.install(addDevice, new Tooltip("Add Device"));
    	Tooltip.install(removeDevice, new Tooltip("Remove Device"));
    	Tooltip.install(circleMinButton, new Tooltip("Minimize"));
    	Tooltip.install(circleMaxButton, new Tooltip("Maximize"));
    	Tooltip.install(circleCloseBtn, new Tooltip("Close"));
    }

    private void ShowDeviceDetails(DeviceListNode node) {

    	paneFeatureView.getChildren().clear();

            // Nothing is shown for a null node or the "No Device Found" device; GetDeviceInfo is
            // also called on feature nodes here.
            if ((node != null) && !"No Device Found".equals(node.GetDeviceInfo().getDeviceName())) {
            	
	            // A device shows its info pane and enables removal; a feature shows its feature
	            // pane and disables it. Exceptions are swallowed, leaving the pane empty and the
	            // button unchanged.
	            if ((node.IsDevice())) {
	                try {
	                    // Stops the feature pane's poller before the device's view is built: a poller
	                    // pass sets DeviceinfoController.deviceInfo, which the new view sets and uses.
	                    DeviceDB.getInstance().threadstop();
	                    Parent view = ((DeviceInterface) node).GetDeviceInfoViewPane();
		                paneFeatureView.getChildren().add(view);
		                AnchorPane.setTopAnchor(view, 0.0);
		                AnchorPane.setBottomAnchor(view, 0.0);
		                AnchorPane.setLeftAnchor(view, 0.0);
		                AnchorPane.setRightAnchor(view, 0.0);
		                removeDevice.setImage(removeIcon);
		                removeDevice.setDisable(false);
	                } catch (Exception ex) {
	                }
	            }else if ((node.IsFeature())){
	                try {
	            	    Parent view = ((DeviceFeatureInterface) node).GetFeatureViewPane();
		                paneFeatureView.getChildren().add(view);
		                AnchorPane.setTopAnchor(view, 0.0);
		                AnchorPane.setBottomAnchor(view, 0.0);
		                AnchorPane.setLeftAnchor(view, 0.0);
		                AnchorPane.setRightAnchor(view, 0.0);
		                removeDevice.setImage(disabledRemoveIcon);
		                removeDevice.setDisable(true);
	                } catch (Exception ex) {
	                }
	            }
            }else {
            	paneFeatureView.getChildren().clear();
            }
    }
}
