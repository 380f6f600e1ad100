/*
 * Contract for a list entry that is a device or a feature, with info, icon and name-serial
 * mapping.
 */
package deviceinfo;

import javafx.scene.image.ImageView;

public interface DeviceListNode
{
    public boolean IsDevice();
    public boolean IsFeature();
    public DeviceInfo GetDeviceInfo();
    public String GetFeatureName();
    public ImageView GetIv();
	public void addDeviceNameSerialMapping(String DeviceName, String deviceSerial);

}
