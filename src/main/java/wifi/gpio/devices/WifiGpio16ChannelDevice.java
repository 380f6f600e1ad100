/*
 * Turns one DeviceName record into a device-list entry for a network-attached unit.
 * GetAttachedDevices fills a single DeviceInfo from that record, and an instance built around that
 * DeviceInfo then serves as a device node. The node supplies its info pane, its icon and a feature
 * list, and the same DeviceInfo is passed to each feature object it creates.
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

public class WifiGpio16ChannelDevice implements DeviceInterface, DeviceListNode {

    /**
     * Shared by every instance; GetAttachedDevices sets it back to an empty list on each call.
     */
    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;
    private DeviceInfo deviceInfo;

    /**
     * Probes no hardware: it returns a list with exactly one DeviceInfo, built from deviceName's
     * fields plus a fixed manufacturer, "ETHERNET" as host interface and empty VID and PID.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {

        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        // This local Info hides the static field, so the reset below has to name the class
        // explicitly to reach the field.
        DeviceInfo Info = new DeviceInfo(deviceName.getDeviceName());

        attachedDevices = new ArrayList<>(Arrays.asList(Info));

        // The loop body runs once, because the list was built from a single element.
        for (DeviceInfo Info1 : attachedDevices) {

            Info1.setDeviceName(deviceName.getDeviceName());
            Info1.setManufacturer("Acme Hardware Co.");
            Info1.setHostInterface("ETHERNET");
            Info1.setSerialNumber(deviceName.getDeviceSerial());
            Info1.setVid("");
            Info1.setPid("");
            Info1.setFrendlyName(deviceName.getFrendlyName());
            Info1.setPort(deviceName.getPort());
            Info1.setUserID(deviceName.getUserID());
            Info1.setUniqueID(deviceName.getUniqueID());
            Info1.setUserName(deviceName.getUserName());
            Info1.setPassword(deviceName.getPassword());
            
            
        }

        // Discards whatever the static list held; this happens on each discovery call and affects
        // the whole class, not just one instance.
        WifiGpio16ChannelDevice.Info = new ArrayList<>();
        return attachedDevices;
    }

    public WifiGpio16ChannelDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * With IsFeature returning false and an empty feature name, this marks the node as a device
     * rather than a feature in the list.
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
        // Wraps the held DeviceInfo in a new DeviceInfo and returns that object's feature pane;
        // any exception from building the pane propagates.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // A new list on each call, ordered GPO, GPI, ADC, with each feature built from this node's
        // DeviceInfo.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Loads the icon and returns a new ImageView on each call, so each caller gets its own
        // JavaFX node to place in the scene graph.
        ImageView iv = new ImageView(new javafx.scene.image.Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        // Always throws UnsupportedOperationException, so renaming by serial number cannot go
        // through this class.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
