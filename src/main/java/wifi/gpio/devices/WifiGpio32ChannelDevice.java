/*
 * Turns one DeviceName record into a device-list entry for a network-attached unit.
 * GetAttachedDevices fills a single DeviceInfo from that record, and an instance holding that
 * DeviceInfo acts as a device node. The node supplies its info pane, its icon and a feature list,
 * and the same DeviceInfo is passed to each feature object it creates.
 */
package wifi.gpio.devices;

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

public class WifiGpio32ChannelDevice implements DeviceInterface, DeviceListNode {

    /**
     * Class-wide list that GetAttachedDevices replaces with an empty one whenever it runs.
     */
    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;
    private DeviceInfo deviceInfo;

    /**
     * Nothing is read from a device: the result always holds one DeviceInfo, taking name, serial,
     * friendly name, port, IDs and credentials from deviceName, with a fixed manufacturer and
     * "ETHERNET".
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {

        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        // The local Info shadows the static field, so the later reset uses the class-qualified
        // name to reach it.
        DeviceInfo Info = new DeviceInfo(deviceName.getDeviceName());

        attachedDevices = new ArrayList<>(Arrays.asList(Info));

        // Only one pass, since the list wraps the single DeviceInfo created above.
        for (DeviceInfo Info1 : attachedDevices) {

            Info1.setDeviceName(deviceName.getDeviceName());
            Info1.setManufacturer("Acme Hardware Co.");
            Info1.setHostInterface("ETHERNET");
            Info1.setSerialNumber(deviceName.getDeviceSerial());
            // VID and PID are set to empty strings rather than left unset.
            Info1.setVid("");
            Info1.setPid("");
            Info1.setFrendlyName(deviceName.getFrendlyName());
            Info1.setPort(deviceName.getPort());
            Info1.setUserID(deviceName.getUserID());
            Info1.setUniqueID(deviceName.getUniqueID());
            Info1.setUserName(deviceName.getUserName());
            Info1.setPassword(deviceName.getPassword());
            
        }

        // Clears the shared static list for the class on every call.
        WifiGpio32ChannelDevice.Info = new ArrayList<>();
        return attachedDevices;
    }

    public WifiGpio32ChannelDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Reports this node as a device; IsFeature and GetFeatureName below give false and an empty
     * name for the same reason.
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
        // Builds a new DeviceInfo from the held one and asks it for its pane; exceptions from pane
        // creation reach the caller.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // A fresh list per call in fixed order: GPO, then GPI, then ADC, each built from the same
        // DeviceInfo.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Creates a new Image and ImageView each call, so callers never share one JavaFX node.
        ImageView iv = new ImageView(new javafx.scene.image.Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        // Always throws UnsupportedOperationException; callers must not rely on it.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
