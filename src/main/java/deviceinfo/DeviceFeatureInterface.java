/*
 * Contract for a device feature: display name, view pane and icon.
 */
package deviceinfo;

import javafx.scene.Parent;
import javafx.scene.image.ImageView;

public interface DeviceFeatureInterface
{
    String GetFeatureName();
    Parent GetFeatureViewPane() throws Exception;
    ImageView GetIv();
}
