/*
 * Builds a device-list entry for one network-attached relay unit from a DeviceName record.
 * GetAttachedDevices turns the record into a single filled DeviceInfo, and an instance wrapping
 * that DeviceInfo then acts as the device node. The node offers an info pane, an icon and a
 * feature list, and the same DeviceInfo is handed to all four feature objects.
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

public class WifiRelay16ChannelDevice implements DeviceInterface, DeviceListNode {

    /**
     * Shared across instances; every GetAttachedDevices call swaps in an empty list.
     */
    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;
    private DeviceInfo deviceInfo;

    /**
     * Returns a one-element list; each field is copied from deviceName except the manufacturer,
     * the "ETHERNET" host interface and the empty VID and PID, which are fixed.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {

        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        // Named like the static field, so it hides that field inside this method; the reset below
        // therefore qualifies the field with the class name.
        DeviceInfo Info = new DeviceInfo(deviceName.getDeviceName());

        attachedDevices = new ArrayList<>(Arrays.asList(Info));

        // Iterates exactly once, over the single DeviceInfo created above.
        for (DeviceInfo deviceInfoN : attachedDevices) {
            deviceInfoN.setDeviceName(deviceName.getDeviceName());
            deviceInfoN.setManufacturer("Acme Hardware Co.");
            deviceInfoN.setHostInterface("ETHERNET");
            deviceInfoN.setSerialNumber(deviceName.getDeviceSerial());
            // Empty strings, not null, are stored for VID and PID.
            deviceInfoN.setVid("");
            deviceInfoN.setPid("");
            deviceInfoN.setFrendlyName(deviceName.getFrendlyName());
            deviceInfoN.setPort(deviceName.getPort());
            deviceInfoN.setUserID(deviceName.getUserID());
            deviceInfoN.setUniqueID(deviceName.getUniqueID());
            deviceInfoN.setUserName(deviceName.getUserName());
            deviceInfoN.setPassword(deviceName.getPassword());
            
            
        }

        // Resets the class-wide list on each call, whatever it held before.
        WifiRelay16ChannelDevice.Info = new ArrayList<>();
        return attachedDevices;
    }

    public WifiRelay16ChannelDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Together with IsFeature returning false and an empty feature name, this makes the list treat
     * the node as a device.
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
        // The pane comes from a new DeviceInfo built around the held one; any failure while
        // building it is thrown to the caller.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // Built fresh per call with four entries in order, GPO, GPI, ADC and Relay, each given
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
        // Each call loads the icon into a new ImageView, so every caller gets its own JavaFX node.
        ImageView iv = new ImageView(new javafx.scene.image.Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        // Always throws UnsupportedOperationException, so no name-to-serial mapping is stored
        // here.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
