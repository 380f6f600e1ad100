/*
 * Represents one Ethernet-attached GPIO unit in the device list. GetAttachedDevices turns a
 * DeviceName entry into a single filled DeviceInfo. An instance holding that record answers the
 * device-node queries as a device, not a feature, and provides an info pane, an icon and GPO, GPI
 * and ADC features that all use the record.
 */
package ethernet.gpio.devices;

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

public class EthernetGpioPluggable32ChannelDevice implements DeviceInterface, DeviceListNode {

    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;

    /**
     * The list returned always has exactly one entry, built from the device name and completed
     * from the same DeviceName.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
        attachedDevices = new ArrayList<>(Arrays.asList(info));
        // The loop variable Info hides the static field, so the setters act only on the new
        // record.
        for (DeviceInfo Info : attachedDevices) {
            Info.setDeviceName(deviceName.getDeviceName());
            Info.setManufacturer("Example Hardware Co.");
            Info.setHostInterface("ETHERNET");
            Info.setSerialNumber(deviceName.getDeviceSerial());
            Info.setVid("");
            Info.setPid("");
            Info.setFrendlyName(deviceName.getFrendlyName());
            Info.setPort(deviceName.getPort());
            Info.setUserID(deviceName.getUserID());
            Info.setUniqueID(deviceName.getUniqueID());
            Info.setUserName(deviceName.getUserName());
            // Credentials are set too, so whoever receives the record can read the password.
            Info.setPassword(deviceName.getPassword());
        }
        // Past the loop, Info again refers to the static list, which every call resets to empty.
        Info = new ArrayList<>();
        return attachedDevices;
    }

    private DeviceInfo deviceInfo;

    public EthernetGpioPluggable32ChannelDevice(DeviceInfo deviceInfo) {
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
    public String GetFeatureName() {
        return "";
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        // Always throws UnsupportedOperationException, so renaming by serial number is not
        // available here.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // Each call builds a new DeviceInfo from the held record and returns that object's view
        // pane.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        // A new list per call, ordered GPO, GPI, ADC, and all three receive the same DeviceInfo.
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // A fresh ImageView per call, since a JavaFX node can belong to only one parent.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

}
