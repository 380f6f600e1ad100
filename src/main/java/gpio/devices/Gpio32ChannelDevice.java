/*
 * Builds the device-tree node for one attached USB GPIO module. GetAttachedDevices copies the
 * naming fields of a DeviceName into a single DeviceInfo with fixed vendor and product IDs. An
 * instance wrapping such a DeviceInfo reports itself as a device rather than a feature, and it
 * supplies an info pane, an icon, and GPO, GPI and ADC features that share that DeviceInfo.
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

public class Gpio32ChannelDevice implements DeviceInterface, DeviceListNode 
{

    /**
     * Always returns exactly one DeviceInfo, so the loop runs once; the naming, port and ID fields
     * come from deviceName, while manufacturer, host interface and the vendor and product IDs are
     * fixed.
     */
    public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException 
    {
        ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
        
         DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
           attachedDevices = new ArrayList<>(Arrays.asList(info)); 
           for ( DeviceInfo Info : attachedDevices ) 
           {
               Info.setDeviceName(deviceName.getDeviceName());
               Info.setManufacturer("Acme Electronics Co.");
               Info.setHostInterface("USB");
               Info.setSerialNumber(deviceName.getDeviceSerial());
               Info.setVid("2A19");
               Info.setPid("0802");
               Info.setFrendlyName(deviceName.getFrendlyName());
               Info.setPort(deviceName.getPort());
               Info.setUserID(deviceName.getUserID());
               Info.setUniqueID(deviceName.getUniqueID());
           }
           // Outside the loop, Info names the static list field again rather than the loop
           // variable that shadowed it, so this replaces the field with a new empty list.
           Info = new ArrayList<>();

        return attachedDevices;
    }

    static List<DeviceInfo>Info = new ArrayList<>();
    static DeviceNameModel deviceNameMapper;
    static List<String>deviceName;
    private DeviceInfo deviceInfo;

    public Gpio32ChannelDevice(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public boolean IsDevice() 
    {
        return true;
    }

    @Override
    public boolean IsFeature() 
    {
        return false;
    }

    @Override
    public String GetFeatureName()
    {
        return "";
    }

    @Override
    public DeviceInfo GetDeviceInfo()
    {
        return this.deviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception 
    {   
       // Builds a new DeviceInfo from the held one and returns that object's feature view pane;
       // exceptions from building the pane pass to the caller.
       return new DeviceInfo(this.deviceInfo).GetFeatureViewPane();
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() 
    {
        // Each call builds a new list and new feature objects, in the order GPO, GPI, ADC.
        List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
        deviceFeatureList.add(new GpoConfiguration(this.deviceInfo));
        deviceFeatureList.add(new GpiConfiguration(this.deviceInfo));
        deviceFeatureList.add(new AdcConfiguration(this.deviceInfo));
        return deviceFeatureList;
    }

    @Override
    public ImageView GetIv() 
    {
        // Each call loads the icon again as a new Image from the classpath path
        // "icons/feature.png".
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
