/*
 * Represents an eight-channel relay board in the device list. GetAttachedDevices fills one
 * DeviceInfo from a DeviceName plus fixed USB identity values. An instance wraps such a DeviceInfo
 * and reports itself as a device; unlike the 2- and 4-channel classes, it exposes only a relay
 * configuration as its feature.
 */
package relay.devices;

import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInfo;
import deviceinfo.DeviceInterface;
import deviceinfo.DeviceListNode;
import deviceinfo.DeviceName;
import deviceinfo.DeviceNameModel;

import exception.ModuleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import relay.configuration.RelayConfiguration;

/**
 * SSRELAY Device
 */
public class SSRelay8ChannelDevice implements
        DeviceInterface, DeviceListNode {

    static List<DeviceInfo> Info = new ArrayList<DeviceInfo>();   

    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;

    /**
    Method to get attached devices Information
    */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
        // The list is built around the single info object, so the loop runs once.
        attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(info));
        //Settings for the all attaches devices from the LIst
        for (DeviceInfo Info : attachedDevices) {
            // Info in this loop is the loop variable, not the static field; the constants match
            // the sibling classes except the PID literal.
            Info.setDeviceName(deviceName.getDeviceName());
            Info.setManufacturer("Acme Devices Inc.");
            Info.setHostInterface("USB");
            Info.setSerialNumber(deviceName.getDeviceSerial());
            Info.setVid("2A19");
            Info.setPid("0C0D");
            Info.setFrendlyName(deviceName.getFrendlyName());
            Info.setPort(deviceName.getPort());
            Info.setUserID(deviceName.getUserID());
            Info.setUniqueID(deviceName.getUniqueID());
        }
        //clear the global variable Info
        Info = new ArrayList<DeviceInfo>();
        //returns the ArrayList
        return attachedDevices;
    }
       

    /*
    Variable Declaration 
     */
    private DeviceInfo deviceInfo;

    //Constructor for SSRELAY Device
    public SSRelay8ChannelDevice(DeviceInfo deviceInfo) {
        // Kept by reference and shared with every feature object created later.
        this.deviceInfo = deviceInfo;
    }

    @Override
    public boolean IsDevice() {
        return true;
    }

    @Override
    public boolean IsFeature() {
        return false;
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String GetFeatureName() {
        return "";
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // A new DeviceInfo made from the stored one builds the pane; its exceptions propagate.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    //List of all available features for this device
    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();

        // Only the relay feature is offered; a new list and a new RelayConfiguration are made on
        // each call.
        deviceFeatureList.add(new RelayConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    //Sets the Image of Device
    @Override
    public ImageView GetIv() {
        // Loads icons/feature.png from the classpath anew each time.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
