/*
 * Contract for a view that lists devices and can refresh that list.
 */
package deviceinfo;

import javafx.scene.Parent;

public interface DeviceList
{
	Parent GetDeviceListView();
	void RefreshDeviceList();
}
