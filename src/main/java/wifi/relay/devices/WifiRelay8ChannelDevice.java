/*
 * Builds the device-list entry for one network-attached relay unit from a DeviceName record.
 * GetAttachedDevices copies the record into a single DeviceInfo, and an instance wrapping that
 * DeviceInfo then serves as a device node. The node supplies an info pane, an icon and a feature
 * list, passing the same DeviceInfo to each of its four feature objects.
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

public class WifiRelay8ChannelDevice implements DeviceInterface, DeviceListNode {

    /**
     * Shared by all instances; GetAttachedDevices replaces it with an empty list on every call.
     */
    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;
    private DeviceInfo deviceInfo;

    /**
     * Always yields a single DeviceInfo filled from deviceName, plus a fixed manufacturer,
     * "ETHERNET" as host interface and empty VID and PID; nothing is read from the unit itself.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {

        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        // This local variable shadows the static Info, so the reset below must use the
        // class-qualified name.
        DeviceInfo Info = new DeviceInfo(deviceName.getDeviceName());

        attachedDevices = new ArrayList<>(Arrays.asList(Info));

        // Executes once, because the list contains only the DeviceInfo created above.
        for (DeviceInfo Info1 : attachedDevices) {

            Info1.setDeviceName(deviceName.getDeviceName());
            Info1.setManufacturer("Acme Hardware Co.");
            Info1.setHostInterface("ETHERNET");
            Info1.setSerialNumber(deviceName.getDeviceSerial());
            // Empty strings are stored for VID and PID.
            Info1.setVid("");
            Info1.setPid("");
            Info1.setFrendlyName(deviceName.getFrendlyName());
            Info1.setPort(deviceName.getPort());
            Info1.setUserID(deviceName.getUserID());
            Info1.setUniqueID(deviceName.getUniqueID());
            Info1.setUserName(deviceName.getUserName());
            Info1.setPassword(deviceName.getPassword());
            
            
        }

        // Clears the class-wide list each time this method runs.
        WifiRelay8ChannelDevice.Info = new ArrayList<>();
        return attachedDevices;
    }

    public WifiRelay8ChannelDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Along with IsFeature returning false and an empty feature name, this identifies the node as
     * a device rather than a feature.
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
        // A new DeviceInfo built from the held one provides the pane; exceptions from creating it
        // reach the caller.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // Fresh on each call, holding four features in order, GPO, GPI, ADC and Relay, each given
        // this node's DeviceInfo.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        deviceFeatureList.add(new RelayConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // The icon is loaded into a new ImageView per call, so callers never share one JavaFX
        // node.
        ImageView iv = new ImageView(new javafx.scene.image.Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        // Always throws UnsupportedOperationException, so name-to-serial mapping is not kept by
        // this class.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
