/*
 * Represents the GPI feature of one device as a list node. Its view is built by loading
 * GpiConfigurationView.fxml, giving the view's controller the shared DeviceInfo, and then
 * initializing the UI. IsFeature returning true and the fixed name GPI let the list tell it apart
 * from device nodes.
 */
package gpi.configuration;

import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInfo;
import deviceinfo.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class GpiConfiguration implements DeviceFeatureInterface, DeviceListNode {

    private final String FeatureName = "GPI";
    private DeviceInfo deviceInfo;

    public GpiConfiguration(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public boolean IsDevice() {
        return false;
    }

    @Override
    public boolean IsFeature() {
        return true;
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("icons/feature.png"));
        return iv;
    }

    @Override
    public Parent GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        // The FXML path is resolved relative to this class's package on the classpath.
        loader.setLocation(getClass().getResource("GpiConfigurationView.fxml"));
        AnchorPane nesoInfoView = loader.load();
        GpiConfigurationViewController Controller = (GpiConfigurationViewController) loader.getController();
        // The controller receives the DeviceInfo before InitializeUI runs.
        Controller.setDeviceInfo(deviceInfo);
        // An empty PID, as the Ethernet relay devices set, selects the device name as the
        // argument. Otherwise the PID is passed.
        Controller.InitializeUI(deviceInfo.getPid().isEmpty() ? deviceInfo.getDeviceName() : deviceInfo.getPid());
        return nesoInfoView;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
