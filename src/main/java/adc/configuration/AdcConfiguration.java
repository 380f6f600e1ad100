package adc.configuration;

import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInfo;
import deviceinfo.DeviceListNode;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

//**********************************************************************************************
//Purpose : This class is responsible for loading/setting information to ADC fxml UI
//**********************************************************************************************
public class AdcConfiguration implements DeviceFeatureInterface, DeviceListNode {

    private DeviceInfo deviceInfo;
    /**
     * Returned by GetFeatureName as the label of this feature node in the device tree.
     */
    private final String FeatureName = "ADC";

    //****************************************************************
    //Purpose : This method is responsible for initializing the class AdcConfiguration
    //****************************************************************
    public AdcConfiguration(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * This node is a feature, not a device, so IsFeature below returns true.
     */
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
        return this.deviceInfo;
    }

    @Override
    public String GetFeatureName() {
        return FeatureName;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String SerialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //****************************************************************
    //Purpose : This method is to set information/data on Adc Configuration UI in the fxml
    //Parameters : None
    //Return Values : Parent
    //****************************************************************
    @Override
    public Parent GetFeatureViewPane() throws Exception {
        FXMLLoader loader = new FXMLLoader();
        // The FXML file is resolved relative to this class's package.
        loader.setLocation(getClass().getResource("AdcConfigurationView.fxml"));
        AnchorPane view = loader.load();
        // The controller exists only after load(), and device info must be set on it before
        // InitializeUI runs.
        AdcConfigurationViewController controller = loader.getController();
        controller.setDeviceInfo(this.deviceInfo);
        // Falls back to the device name when the PID is empty, so InitializeUI always gets an
        // identifier.
        controller.InitializeUI(this.deviceInfo.getPid().isEmpty() ? this.deviceInfo.getDeviceName() : this.deviceInfo.getPid());
        return view;
    }

    //****************************************************************
    //Purpose : This method is to fetch the image
    //Parameters : None
    //Return Values : ImageView
    //****************************************************************
    @Override
    public ImageView GetIv() {

        // A new ImageView is made on each call because a JavaFX node can sit in only one parent at
        // a time.
        ImageView iv = new ImageView(new Image("icons/feature.png"));

        return iv;
    }

}
