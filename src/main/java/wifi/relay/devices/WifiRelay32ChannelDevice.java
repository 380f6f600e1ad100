/*
 * Produces the device-list entry for one network-attached relay unit from a DeviceName record.
 * GetAttachedDevices fills a single DeviceInfo from the record, and an instance built around that
 * DeviceInfo acts as the device node. The node supplies its info pane, its icon and a four-entry
 * feature list, passing the same DeviceInfo to each feature.
 */
package wifi.relay.devices;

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
import javafx.scene.image.ImageView;

import relay.configuration.RelayConfiguration;

public class WifiRelay32ChannelDevice implements DeviceInterface, DeviceListNode {

    /**
     * Class-wide list, replaced by an empty one whenever GetAttachedDevices runs.
     */
    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;
    private DeviceInfo deviceInfo;

    /**
     * Does no discovery: the result holds one DeviceInfo built from deviceName, with a fixed
     * manufacturer, host interface "ETHERNET" and empty VID and PID.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {

        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        // Hides the static field of the same name, which is why the reset below goes through the
        // class name.
        DeviceInfo Info = new DeviceInfo(deviceName.getDeviceName());

        attachedDevices = new ArrayList<>(Arrays.asList(Info));

        // One iteration only, since the list was made from a single element.
        for (DeviceInfo deviceInfoN : attachedDevices) {
            deviceInfoN.setDeviceName(deviceName.getDeviceName());
            deviceInfoN.setManufacturer("Acme Hardware Co.");
            deviceInfoN.setHostInterface("ETHERNET");
            deviceInfoN.setSerialNumber(deviceName.getDeviceSerial());
            // VID and PID are stored as empty strings.
            deviceInfoN.setVid("");
            deviceInfoN.setPid("");
            deviceInfoN.setFrendlyName(deviceName.getFrendlyName());
            deviceInfoN.setPort(deviceName.getPort());
            deviceInfoN.setUserID(deviceName.getUserID());
            deviceInfoN.setUniqueID(deviceName.getUniqueID());
            deviceInfoN.setUserName(deviceName.getUserName());
            deviceInfoN.setPassword(deviceName.getPassword());
        }

        // Empties the shared static list on each call, for the whole class.
        WifiRelay32ChannelDevice.Info = new ArrayList<>();
        return attachedDevices;
    }

    public WifiRelay32ChannelDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Marks this node as a device; the two methods below answer false and an empty name to match.
     */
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
    public Parent GetDeviceInfoViewPane() throws Exception {
        // Wraps the held DeviceInfo in a new DeviceInfo and returns its feature pane, passing any
        // exception on to the caller.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // A new list per call, in order GPO, GPI, ADC, Relay, each built from this node's
        // DeviceInfo.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        deviceFeatureList.add(new RelayConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Returns a new ImageView of the same icon on each call rather than one shared JavaFX
        // node.
        ImageView iv = new ImageView(new javafx.scene.image.Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        // Always throws UnsupportedOperationException; renaming by serial number must go
        // elsewhere.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
