/*
 * Models an 8-channel PoE relay reached over Ethernet as a device node in the device list. The
 * static GetAttachedDevices builds one DeviceInfo from a DeviceName record. Each instance holds
 * one DeviceInfo and hands it to its device-info view and to its two feature nodes, GPI and relay
 * configuration. As a device rather than a feature it reports an empty feature name.
 */
package poe.relay.devices;

import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInfo;
import deviceinfo.DeviceInterface;
import deviceinfo.DeviceListNode;
import deviceinfo.DeviceName;
import deviceinfo.DeviceNameModel;

import exception.ModuleException;

import gpi.configuration.GpiConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import relay.configuration.RelayConfiguration;

public class PoERelay8ChannelDevice implements DeviceInterface, DeviceListNode {

    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;
    private DeviceInfo deviceInfo;

    /**
     * Builds a single-entry list, so the loop below fills just that one DeviceInfo from the fields
     * of the DeviceName.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {

        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
        attachedDevices = new ArrayList<>(Arrays.asList(info));
        for (DeviceInfo Info : attachedDevices) {
            Info.setDeviceName(deviceName.getDeviceName());
            // Manufacturer and host interface are fixed for this model and do not come from the
            // DeviceName.
            Info.setManufacturer("Acme Hardware Co.");
            Info.setHostInterface("ETHERNET");
            Info.setSerialNumber(deviceName.getDeviceSerial());
            // Empty VID and PID make the feature views initialize with the device name instead of
            // a PID.
            Info.setVid("");
            Info.setPid("");
            Info.setFrendlyName(deviceName.getFrendlyName());
            Info.setPort(deviceName.getPort());
            // User ID, unique ID and login credentials are copied unchanged from the DeviceName.
            Info.setUserID(deviceName.getUserID());
            Info.setUniqueID(deviceName.getUniqueID());
            Info.setUserName(deviceName.getUserName());
            Info.setPassword(deviceName.getPassword());
        }

        PoERelay8ChannelDevice.Info = new ArrayList<>();
        return attachedDevices;
    }

    public PoERelay8ChannelDevice(DeviceInfo deviceInfo) {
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
        return this.deviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // The device pane comes from a DeviceInfo built from the held one, not from a view of this
        // class.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // The GPI and relay feature nodes share this node's DeviceInfo, so both act on the same
        // device.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();

        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new RelayConfiguration(deviceInfo));

        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Builds a fresh ImageView per call, because a JavaFX node cannot be shown in two places
        // at once.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        // Renaming is not implemented for this device: every call throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
