/*
 * Represents one Ethernet-attached GPIO unit in the device list. The static GetAttachedDevices
 * turns a DeviceName entry into one filled DeviceInfo. An instance built around that record
 * reports itself as a device node, offers an info pane and an icon, and hands out GPO, GPI and ADC
 * configuration features that share the record.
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

public class EthernetGpio16ChannelDevice implements DeviceInterface, DeviceListNode {

    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;

    /**
     * Always returns a list of exactly one DeviceInfo, created from the entry's device name and
     * then filled from the same entry.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
        attachedDevices = new ArrayList<>(Arrays.asList(info));
        // The loop variable shadows the static Info field, so these setters touch only the new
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
            // Login details are copied as well, so the returned record carries the password.
            Info.setPassword(deviceName.getPassword());
        }
        // Info here is the static field again, and each call replaces it with a new empty list.
        Info = new ArrayList<>();
        return attachedDevices;
    }

    private DeviceInfo deviceInfo;

    public EthernetGpio16ChannelDevice(DeviceInfo deviceInfo) {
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
        // Always throws, so this device cannot be renamed by serial number through this type.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // Each call wraps the held record in a new DeviceInfo and returns that object's pane.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        // Builds a new list on each call, in the order GPO, GPI, ADC. Every feature gets the same
        // DeviceInfo instance.
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Returns a fresh ImageView on each call, because a JavaFX node can sit in only one parent
        // at a time.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

}
