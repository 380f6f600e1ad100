/*
 * Represents one Ethernet-attached GPIO unit in the device list. GetAttachedDevices builds a
 * single DeviceInfo from a DeviceName entry. An instance holding that record answers the list-node
 * queries as a device, not a feature, and supplies its info pane, its icon and GPO, GPI and ADC
 * features bound to the same record.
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

public class EthernetGpio32ChannelDevice implements DeviceInterface, DeviceListNode {

    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;

    /**
     * The result always holds exactly one record, named from the entry and then filled field by
     * field from it.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
        attachedDevices = new ArrayList<>(Arrays.asList(info));
        // This Info is the loop variable, not the static field, so only the new record is changed.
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
            // The user name and password from the entry travel with the returned record.
            Info.setPassword(deviceName.getPassword());
        }
        // After the loop, Info means the static list, which is reset to empty on every call.
        Info = new ArrayList<>();
        return attachedDevices;
    }

    private DeviceInfo deviceInfo;

    public EthernetGpio32ChannelDevice(DeviceInfo deviceInfo) {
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
        // Always throws UnsupportedOperationException, whatever the arguments.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // The pane comes from a new DeviceInfo built from the held one on each call.
        return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        // Each call returns a new list ordered GPO, GPI, ADC, and all three share this device's
        // DeviceInfo.
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // A new ImageView per call lets the icon appear in several places at once, since a JavaFX
        // node has one parent.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

}
