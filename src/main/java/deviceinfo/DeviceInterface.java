/*
 * Contract for a device: its DeviceInfo, an info view pane, its feature list and an icon.
 */
package deviceinfo;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.ImageView;

public interface DeviceInterface
{
 DeviceInfo GetDeviceInfo();
 Parent GetDeviceInfoViewPane() throws Exception;
 
 List < DeviceFeatureInterface > GetDeviceFeatures();
 ImageView GetIv();
}
