/*
 * Turns a DeviceName record into a DeviceInfo marked with the ETHERNET host interface and wraps
 * that record as a node in the device list. A caller first gets the record from the static
 * GetAttachedDevices and then passes it to the constructor. Every later call works on that one
 * stored DeviceInfo. The node reports itself as a device, not a feature, and hands out GPO, GPI,
 * ADC and relay configuration features, an info pane and an icon.
 */
package ethernet.relay.devices;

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

public class EthernetRelay32ChannelDevice implements DeviceInterface, DeviceListNode{
     
    static List<DeviceInfo> Info = new ArrayList<>();
    static DeviceNameModel DeviceNameMapper;
    static List<String> DeviceName; 

    private DeviceInfo DeviceInfo;
    
    /**
     * Always returns a list with exactly one entry, so the loop below runs once. A null
     * NewDeviceName throws NullPointerException at the first getter call. Serial, port, user,
     * unique ID and login fields are copied straight from NewDeviceName, while manufacturer and
     * host interface are fixed values.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName NewDeviceName) throws ModuleException {
        
        ArrayList<DeviceInfo> AttachedDevices = new ArrayList<>();
				
        DeviceInfo Info = new DeviceInfo(NewDeviceName.getDeviceName());

        AttachedDevices = new ArrayList<>(Arrays.asList(Info));
			
        for (DeviceInfo Info1 : AttachedDevices) {
            Info1.setDeviceName(NewDeviceName.getDeviceName());
            Info1.setManufacturer("Acme Controls Inc.");
            Info1.setHostInterface("ETHERNET");
            Info1.setSerialNumber(NewDeviceName.getDeviceSerial());
            Info1.setVid("");
            Info1.setPid("");
            Info1.setFrendlyName(NewDeviceName.getFrendlyName());
            Info1.setPort(NewDeviceName.getPort());
            Info1.setUserID(NewDeviceName.getUserID());
            Info1.setUniqueID(NewDeviceName.getUniqueID());
            Info1.setUserName(NewDeviceName.getUserName());
            Info1.setPassword(NewDeviceName.getPassword());
	    }
			
        EthernetRelay32ChannelDevice.Info = new ArrayList<>();
        return AttachedDevices;
	}
    
    /**
     * GetDeviceFeatures later passes this same reference to every feature it builds.
     */
    public EthernetRelay32ChannelDevice(DeviceInfo DeviceInfo) {
        this.DeviceInfo = DeviceInfo;
    }
    
    /**
     * Together with IsFeature, this marks the node as a device entry in the device list.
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
    public void addDeviceNameSerialMapping(String NewDeviceName, String DeviceSerialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String GetFeatureName() {
        return "";
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return this.DeviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception {
        // Wraps the stored info in a new DeviceInfo before asking it for its pane.
        return new DeviceInfo(this.DeviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // Builds a new list on every call, holding four features in a fixed order: GPO, GPI, ADC,
        // relay. Each feature is given the same DeviceInfo.
        List<DeviceFeatureInterface> DeviceFeatureList = new ArrayList<>();
        DeviceFeatureList.add(new GpoConfiguration(DeviceInfo));
        DeviceFeatureList.add(new GpiConfiguration(DeviceInfo));
        DeviceFeatureList.add(new AdcConfiguration(DeviceInfo));
        DeviceFeatureList.add(new RelayConfiguration(DeviceInfo));
        return DeviceFeatureList;
    }

    @Override
    public ImageView GetIv() {
        // Creates a new ImageView on every call, because a JavaFX node can sit in only one place
        // in a scene graph.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }
    
}
