/*
 * Represents one Ethernet-attached GPIO unit in the device list. The static GetAttachedDevices
 * fills exactly one DeviceInfo from a DeviceName entry. An instance wrapping that record
 * identifies as a device rather than a feature, and gives the UI an info pane, an icon and GPO,
 * GPI and ADC configuration features sharing the record.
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

public class EthernetGpioPluggable16ChannelDevice implements DeviceInterface, DeviceListNode {

    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;

    /**
     * Creates one DeviceInfo from the entry's device name, fills it from the same entry and
     * returns it as a one-element list.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
        attachedDevices = new ArrayList<>(Arrays.asList(info));
        // Inside the loop, Info names the loop variable, which hides the static field of the same
        // name.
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
            // The returned record also carries the entry's user name and password.
            Info.setPassword(deviceName.getPassword());
        }
        // Outside the loop, Info is the static list again, and every call replaces it with a new
        // empty one.
        Info = new ArrayList<>();
        return attachedDevices;
    }

    private DeviceInfo deviceInfo;

    public EthernetGpioPluggable16ChannelDevice(DeviceInfo deviceInfo) {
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
        // Always throws, so a caller cannot map a new name to a serial number through this device.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // Wraps the held record in a new DeviceInfo on each call and returns that object's pane.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        // Gives a new list each time, ordered GPO, GPI, ADC, with every feature bound to the same
        // DeviceInfo instance.
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Returns a new ImageView each time, because one JavaFX node cannot be placed in two
        // parents.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

}
