/*
 * Represents a four-channel relay board in the device list, mirroring the two-channel class.
 * GetAttachedDevices builds a single DeviceInfo from a DeviceName and fixed USB identity values.
 * An instance wraps that DeviceInfo, reports itself as a device rather than a feature, and hands
 * the same object to each feature and view it creates.
 */
package relay.devices;

import adc.configuration.AdcConfiguration;

import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInfo;
import deviceinfo.DeviceInterface;
import deviceinfo.DeviceListNode;
import deviceinfo.DeviceName;
import deviceinfo.DeviceNameModel;

import exception.ModuleException;

import gpi.configuration.GpiConfiguration;

import gpo.configuration.GpoConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import relay.configuration.RelayConfiguration;

/**
 * SSRelay Device
 */
public class SSRelay4ChannelDevice implements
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
        // Only one DeviceInfo is ever placed in the list, so the loop body runs exactly once per
        // call.
        attachedDevices = new ArrayList<DeviceInfo>(Arrays.asList(info));
        //Settings for the all attaches devices from the LIst
        for (DeviceInfo Info : attachedDevices) {
            // The loop variable Info hides the static field. Per-board values come from the
            // DeviceName, and the PID literal here is what separates this class from the 2- and
            // 8-channel ones.
            Info.setDeviceName(deviceName.getDeviceName());
            Info.setManufacturer("Acme Devices Inc.");
            Info.setHostInterface("USB");
            Info.setSerialNumber(deviceName.getDeviceSerial());
            Info.setVid("2A19");
            Info.setPid("0C0C");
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

    //Constructor for SSRelay Device
    public SSRelay4ChannelDevice(DeviceInfo deviceInfo) {
        // No copy is made; the same DeviceInfo is returned by GetDeviceInfo and passed to each
        // feature.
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

    //a device has no feature name
    @Override
    public String GetFeatureName() {
        return "";
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // Delegates pane building to a new DeviceInfo made from the stored one; any exception it
        // throws reaches the caller.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    //List of all available features for this device
    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<DeviceFeatureInterface>();

        // Each call returns a new list of four new configuration objects, GPO, GPI, ADC and relay
        // in that order, all on the one DeviceInfo.
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        deviceFeatureList.add(new RelayConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    //Sets the Image of Device
    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
