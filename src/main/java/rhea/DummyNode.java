/*
 * Supplies a fixed device-list entry that claims to be a device, not a feature, and is named Dummy
 * Node in both its DeviceInfo and its feature name; it carries no real hardware data.
 */
package rhea;

import deviceinfo.DeviceInfo;
import deviceinfo.DeviceListNode;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Placeholder entry for the device list.
 */
class DummyNode implements DeviceListNode {

    @Override
    public boolean IsDevice() {
        return true;
    }

    @Override
    public boolean IsFeature() {
        return false;
    }

    @Override
    public DeviceInfo GetDeviceInfo() {
        // Each call returns a new DeviceInfo, so callers never see the same instance twice.
        return new DeviceInfo("Dummy Node");
    }

    @Override
    public String GetFeatureName() {
        return "Dummy Node";
    }

    @Override
    public ImageView GetIv() {
        ImageView iv = new ImageView(new Image("devices/graphics/device.png"));
        return iv;
    }

    @Override
    public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
