/*
 * Describes one attached device as a node in a device list. The static GetAttachedDevices derives
 * a filled DeviceInfo record from a DeviceName, and an instance wraps one such record. The
 * instance answers as a device, not a feature. It gives the same record to its info view pane and
 * to the GpoConfiguration, GpiConfiguration and AdcConfiguration objects returned as its features.
 */
package gpio.devices;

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

public class GpioPluggable8ChannelDevice implements DeviceInterface , DeviceListNode
{

    static List<DeviceInfo> Info = new ArrayList<>() ; 
    static DeviceNameModel deviceNameMapper;
    static List<String> deviceName;
    /**
     * The record that GetDeviceInfo, the info pane and every feature of this instance share; only
     * the constructor writes it.
     */
    private DeviceInfo deviceInfo;
    
    /**
     * Returns exactly one DeviceInfo in a list, named after deviceName and filled from it, with a
     * fixed manufacturer, a USB host interface, a vendor ID and the product ID for this class.
     * Serial, friendly name, port, user ID and unique ID are copied from deviceName; a null
     * deviceName throws NullPointerException at the first getter.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException
    {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>() ; 
        DeviceInfo i = new DeviceInfo( deviceName.getDeviceName()) ;
        
        attachedDevices = new ArrayList<>(Arrays.asList(i));
        // Iterates once, over the lone record.
        for ( DeviceInfo Info : attachedDevices)
        {
            Info.setDeviceName(deviceName.getDeviceName() );
            Info.setManufacturer("Sample Hardware Inc.");
            Info.setHostInterface("USB");  
            Info.setSerialNumber(deviceName.getDeviceSerial());
            Info.setVid("2A19");
            Info.setPid("0808");
            Info.setFrendlyName(deviceName.getFrendlyName());
            Info.setPort(deviceName.getPort());
            Info.setUserID(deviceName.getUserID());
            Info.setUniqueID(deviceName.getUniqueID());

        }
        Info = new ArrayList<> () ; 
        return attachedDevices;
    }

    public GpioPluggable8ChannelDevice(DeviceInfo _deviceInfo)
    {
        this.deviceInfo = _deviceInfo;
    }
    
    /**
     * Constant answers make this node a device entry in the list; IsFeature is false and the
     * feature name is empty.
     */
    @Override
    public boolean IsDevice(){return true;}

    @Override
    public boolean IsFeature(){return false;}

    @Override
    public String GetFeatureName(){return "" ;}

    @Override
    public DeviceInfo GetDeviceInfo(){return deviceInfo ;}

    /**
     * Each call wraps the stored record in a new DeviceInfo and returns its GetFeatureViewPane
     * result; exceptions thrown there propagate.
     */
    @Override
    public Parent GetDeviceInfoViewPane() throws Exception{return new DeviceInfo(deviceInfo).GetFeatureViewPane();}

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures(){
        // A new list per call with GpoConfiguration, GpiConfiguration and AdcConfiguration in that
        // order, all on the same DeviceInfo.
        List<DeviceFeatureInterface >  deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add( new GpoConfiguration(this.deviceInfo)  ) ;
        deviceFeatureList.add( new GpiConfiguration(this.deviceInfo)  ) ;
        deviceFeatureList.add( new AdcConfiguration(this.deviceInfo)  );
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv(){
        // Creates the icon image and a new ImageView on every call, so no two nodes share one
        // view.
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
