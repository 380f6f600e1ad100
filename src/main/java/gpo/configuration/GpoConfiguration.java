/*
 * Represents the GPO feature node of a device in the device list. It reports itself as a feature
 * rather than a device and holds the DeviceInfo it was built with. On request it loads
 * GpoConfigurationView.fxml, gives that same DeviceInfo to the view's controller and initializes
 * the controller with an identifier for the device. A new pane and controller are built on each
 * call.
 */
package gpo.configuration;

import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInfo;
import deviceinfo.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class GpoConfiguration implements DeviceFeatureInterface, DeviceListNode
{
    private final String FeatureName = "GPO";
    private DeviceInfo deviceInfo;
    
    public GpoConfiguration(DeviceInfo deviceInfo )
    {
        this.deviceInfo = deviceInfo;
    }
    
    @Override
    public boolean IsDevice()
    {
        return false;
    }

    @Override
    public boolean IsFeature()
    {
        return true;
    }

    @Override
    public DeviceInfo GetDeviceInfo()
    {
        return this.deviceInfo;
    }

    @Override
    public String GetFeatureName()
    {
        return FeatureName;
    }

    @Override
    public ImageView GetIv()
    {
        ImageView iv = new ImageView( new Image( "icons/feature.png" ) );
        return iv;
    }

    @Override
    public Parent GetFeatureViewPane() throws Exception
    {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation( getClass().getResource( "GpoConfigurationView.fxml" ) );
        // load() must run before getController(), because FXMLLoader creates the controller while
        // loading the FXML.
        AnchorPane nesoInfoView = loader.load();

        GpoConfigurationViewController Controller = loader.getController();
        Controller.setDeviceInfo( deviceInfo );
        // Uses the PID as the identifier unless it is empty; for example, a device whose PID was
        // set to "" is shown under its device name.
        Controller.InitializeUI( deviceInfo.getPid().isEmpty() ? deviceInfo.getDeviceName() : deviceInfo.getPid() );

        return nesoInfoView;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName,String serialNumber) {
        // Renaming is not implemented here: every call throws.
        throw new UnsupportedOperationException( "Not supported yet." );
    }
    
}
