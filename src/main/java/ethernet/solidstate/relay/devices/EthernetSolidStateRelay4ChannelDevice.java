/*
 * Describes an Ethernet relay unit as one device node in a device list. A static factory turns a
 * DeviceName record into a single DeviceInfo. Each instance wraps one DeviceInfo and passes it to
 * the GPO, GPI, ADC and relay feature objects it offers as children. IsDevice returning true and
 * IsFeature returning false let list code tell it apart from feature nodes.
 */
package ethernet.solidstate.relay.devices;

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

import relay.configuration.RelayConfiguration;

public class EthernetSolidStateRelay4ChannelDevice implements DeviceInterface, DeviceListNode {

    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;

    /**
     * Always returns a one-element list. The DeviceInfo is built from the device name, then each
     * field is copied from the given DeviceName. The host interface is fixed to ETHERNET, and VID
     * and PID are left empty.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
        attachedDevices = new ArrayList<>(Arrays.asList(info));
        // The loop variable shadows the static Info list, so these setters act only on the new
        // DeviceInfo.
        for (DeviceInfo Info : attachedDevices) {
            Info.setDeviceName(deviceName.getDeviceName());
            Info.setManufacturer("Acme Hardware Corporation");
            Info.setHostInterface("ETHERNET");
            Info.setSerialNumber(deviceName.getDeviceSerial());
            // An empty PID matters downstream: GpiConfiguration.GetFeatureViewPane then passes the
            // device name to its view instead of the PID.
            Info.setVid("");//Not applicable
            Info.setPid("");//Not applicable            
            Info.setFrendlyName(deviceName.getFrendlyName());
            Info.setPort(deviceName.getPort());
            Info.setUserID(deviceName.getUserID());
            Info.setUniqueID(deviceName.getUniqueID());
            Info.setUserName(deviceName.getUserName());
            Info.setPassword(deviceName.getPassword());
        }
        Info = new ArrayList<>();
        return attachedDevices;
    }
    
    private DeviceInfo deviceInfo;
    public EthernetSolidStateRelay4ChannelDevice(DeviceInfo deviceInfo){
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
    public Parent GetDeviceInfoViewPane() throws Exception {
       // A new DeviceInfo is built from the stored one on every call, and its view pane is
       // returned, so no pane is kept between calls.
       return new DeviceInfo(deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // A fresh list is built on each call, in the order GPO, GPI, ADC, relay. Every feature
        // receives the same DeviceInfo reference this device holds.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new GpoConfiguration(deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(deviceInfo));
        deviceFeatureList.add(new RelayConfiguration(deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
       // The icon is loaded again from the classpath on every call, so each caller gets its own
       // ImageView.
       ImageView iv = new ImageView(new Image("icons/feature.png"));
       return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
