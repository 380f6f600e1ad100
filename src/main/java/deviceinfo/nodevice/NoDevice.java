/*
 * Placeholder list entry for when there is no real device: it reports itself as a device, not a
 * feature, labelled "No Device Found", with no features, an empty image and no info pane. It holds
 * the DeviceInfo passed to its constructor and returns it unchanged.
 */
package deviceinfo.nodevice;

import deviceinfo.DeviceFeatureInterface;
import deviceinfo.DeviceInfo;
import deviceinfo.DeviceInterface;
import deviceinfo.DeviceListNode;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.image.ImageView;

public class NoDevice implements DeviceListNode, DeviceInterface {

    private DeviceInfo deviceInfo;

    public NoDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public Parent GetDeviceInfoViewPane() throws Exception  {
        // Returns null, so callers get no pane to show for this entry.
        return null;
    }

    @Override
    public List<DeviceFeatureInterface> GetDeviceFeatures() {
        // A new empty list on each call, so a caller that modifies it does not affect later calls.
        List<DeviceFeatureInterface> noDeviceFeatureInterface = new ArrayList<>();
        return noDeviceFeatureInterface;
    }

    @Override
    public ImageView GetIv() {
        return new ImageView();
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
        return "No Device Found";
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
