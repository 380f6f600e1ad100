/*
 * Holds one device's identity and connection details (location, Vid, Pid, serial, port, login
 * fields, timeout) and acts as a feature that loads the Deviceinfo.fxml view. GetFeatureViewPane
 * loads the FXML and hands the wrapped deviceInfo to the controller and to
 * AddDevice.getInstance(). It does both before asking the controller to refresh its details. Only
 * the DeviceInfo(DeviceInfo) constructor sets that wrapped object, so a pane should be built from
 * an instance made that way. A separate static instance is shared through getInstance.
 */
package deviceinfo;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class DeviceInfo implements DeviceFeatureInterface {


    @Override
    public Parent GetFeatureViewPane() throws Exception
    {
        FXMLLoader loader = new FXMLLoader();
        // getResource resolves relative to this class's package, so Deviceinfo.fxml must sit
        // beside it on the classpath.
        loader.setLocation(getClass().getResource("Deviceinfo.fxml"));
        AnchorPane NesoInfoView = loader.load();
        DeviceinfoController Controller = ((DeviceinfoController)loader.getController());
        // The view receives the wrapped deviceInfo, not this object; on instances built by the
        // other constructors that field stays null.
        Controller.setDeviceInfo(deviceInfo);
        
        AddDevice.getInstance().setDeviceInfo(deviceInfo);
        //update controller
        Controller.UpdateDeviceDetails();
        return NesoInfoView;
    }

    @Override
    public String GetFeatureName()
    {
        return FeatureName;
    }

    @Override
    public ImageView GetIv()
    {
        // A new ImageView is made per call because a JavaFX node can sit in only one place in the
        // scene graph; the scheme-less path resolves through the classpath.
        ImageView iv= new ImageView(new Image("icons/device.png"));
        return iv;
    }

    
    
    /**
     * Set only by the DeviceInfo(DeviceInfo) constructor; it is what GetFeatureViewPane passes on.
     */
    private DeviceInfo deviceInfo;
    
    private String                  Manufacturer;
    private int                     LocationID;
    private String                  Vid;
    private String                  Pid;
    private String                  SerialNumber;
    private String                  DeviceName;
    public String                  Port;
    /**
     * Observable property, so listeners or bindings see changes made through setFrendlyName; the
     * getter returns the property itself, not its value.
     */
    private StringProperty  FrendlyName = new SimpleStringProperty();
    private String                  HostInterface;
    private int                     TimeOut;

    private final String            FeatureName = "Device Information";
    
    
    //Defines and Enums
    public static final int         HOST_INTERFACE_USB = 0x01;
    
    private String UserID;
    private String UserName;
    private String Password;
    
    private int UniqueID;
    
    public String getManufacturer() {
		return Manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		Manufacturer = manufacturer;
	}

	public void setLocationID(int locationID) {
		LocationID = locationID;
	}

	public void setVid(String vid) {
		Vid = vid;
	}

	public void setPid(String pid) {
		Pid = pid;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public int getLocationID() {
        return LocationID;
    }

    public String getVid() {
        return Vid;
    }

    public String getPid() {
        return Pid;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getHostInterface() {
        return HostInterface;
    }

    public void setHostInterface(String hostInterface) {
        HostInterface = hostInterface;
    }

    public static final int         USB_PHY_FT2232H = 0x01;
    
    private int UsbPhyType;
    
    public int getUsbPhyType() {
        return UsbPhyType;
    }

    public void setUsbPhyType(int usbPhyType) {
        UsbPhyType = usbPhyType;
    }

    public int getTimeOut() {
        return TimeOut;
    }
    
    public void setTimeOut(int timeOut) {
        TimeOut = timeOut;
    }

    public StringProperty getFrendlyName() {
        return FrendlyName;
    }

    public void setFrendlyName(String frendlyName) {
        FrendlyName.setValue(frendlyName);
    }
    
    public String getUserID() {
        return UserID;
    }
    
    public void setUserID(String userID) {
    	UserID = userID;
    }
    
    public int getUniqueID() {
        return UniqueID;
    }
    
    public void setUniqueID(int uniqueID) {
    	UniqueID = uniqueID;
    }
    
    public String getPort() {
        return Port;
    }
    
    public void setPort(String port) {
    	Port = port;
    }
    
    public String getUserName() {
        return UserName;
    }
    
    public void setUserName(String userName) {
    	UserName = userName;
    }
    
    public String getPassword() {
        return Password;
    }
    
    public void setPassword(String password) {
    	Password = password;
    }
    
    /**
     * Also seeds the friendly name with the device name and sets TimeOut to 1000; every other
     * field keeps its Java default (null strings, 0 ints).
     */
    public DeviceInfo(String DeviceName)
    {
        this.DeviceName = DeviceName;
        FrendlyName.setValue(DeviceName);
        TimeOut = 1000;
    }

    /**
     * Wraps the given device instead of copying its fields: only deviceInfo is set, so this
     * object's own getters return defaults.
     */
    public DeviceInfo(DeviceInfo deviceinfo) {
    	deviceInfo = deviceinfo;
	}

	/**
	 * Sets location, Vid, Pid, serial and name; like the name-only constructor it copies
	 * DeviceName into the friendly name and sets TimeOut to 1000.
	 */
	public DeviceInfo(int LocationID, String Vid, String Pid, String SerialNumber, String DeviceName)
    {
        this.LocationID = LocationID;
        this.Vid = Vid;
        this.Pid = Pid;
        this.SerialNumber = SerialNumber;
        this.DeviceName = DeviceName;
        FrendlyName.setValue(DeviceName);
        TimeOut = 1000;
    }


//Deviceinfo Singleton

	public static DeviceInfo deviceinfo_2 = null;

    /**
     * Private constructor to stop from anyone creating instance
     */
    private DeviceInfo() {
    }

    /**
     * Return the instance
     * @return DeviceInfo
     */
    public static DeviceInfo getInstance() {

        // Creates the shared instance on the first call and returns that same one afterwards,
        // unless the public field deviceinfo_2 is reassigned elsewhere.
        if (deviceinfo_2 != null)
            return deviceinfo_2;

        deviceinfo_2 = new DeviceInfo();

        return deviceinfo_2;
    }
}
