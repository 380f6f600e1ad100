/*
 * Turns a DeviceName record into a single DeviceInfo for one relay board, and wraps that record as
 * a device node that offers four configuration features. The static GetAttachedDevices fills the
 * record with fixed USB identifiers, a fixed manufacturer and interface, and the serial, friendly
 * name, port, user ID and unique ID taken from the name record. A caller can pass the resulting
 * record to the constructor. GetDeviceFeatures and GetDeviceInfoViewPane then both work from that
 * stored record, and nothing else in the class holds per-board state.
 */
package relay.devices;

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

import relay.configuration.RelayConfiguration;

public class PoweredRelay2ChannelDevice implements DeviceInterface, DeviceListNode {

	static List<DeviceInfo> Info = new ArrayList<>();
	static DeviceNameModel deviceNameMapper;
	static List<String> deviceName;
	/**
	 * Per-board record; GetDeviceFeatures passes this same reference to the GPO, GPI, ADC and
	 * relay configuration objects.
	 */
	private DeviceInfo deviceInfo;

	/**
	 * Always returns exactly one entry, filled from the given name record.
	 * PID "0C06" is what sets this class apart from its siblings.
	 */
	public static ArrayList<DeviceInfo> GetAttachedDevices(DeviceName deviceName) throws ModuleException {
		ArrayList<DeviceInfo> attachedDevices = new ArrayList<>();
		
		DeviceInfo info = new DeviceInfo(deviceName.getDeviceName());
		attachedDevices = new ArrayList<>(Arrays.asList(info));
		// Info here is the loop's local element, not the static list of that name, so the static
		// field stays empty while the record is filled.
		for (DeviceInfo Info : attachedDevices) {
			Info.setDeviceName(deviceName.getDeviceName());
			Info.setManufacturer("Example Electronics Co.");
			Info.setHostInterface("USB");
			Info.setSerialNumber(deviceName.getDeviceSerial());
			Info.setVid("2A19");
			Info.setPid("0C06");
			Info.setFrendlyName(deviceName.getFrendlyName());
			Info.setPort(deviceName.getPort());
			Info.setUserID(deviceName.getUserID());
			Info.setUniqueID(deviceName.getUniqueID());
		}
		// Resets the class-wide list after the record is built; the list returned below is
		// unaffected because it is a separate object.
		PoweredRelay2ChannelDevice.Info = new ArrayList<>();
		return attachedDevices;
	}

	public PoweredRelay2ChannelDevice(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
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
		return "";
	}

	@Override
	public DeviceInfo GetDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public Parent GetDeviceInfoViewPane() throws Exception {
		return new DeviceInfo(deviceInfo).GetFeatureViewPane();
	}

	@Override
	public List<DeviceFeatureInterface> GetDeviceFeatures() {
		List<DeviceFeatureInterface> deviceFeatureList = new ArrayList<>();
		// A new list and new configuration objects are made on each call, in the order GPO, GPI,
		// ADC, relay, which is the order callers receive.
		deviceFeatureList.add(new GpoConfiguration(deviceInfo));
		deviceFeatureList.add(new GpiConfiguration(deviceInfo));
		deviceFeatureList.add(new AdcConfiguration(deviceInfo));
		deviceFeatureList.add(new RelayConfiguration(deviceInfo));
		return deviceFeatureList;
	}


	@Override
	public ImageView GetIv() {
		ImageView iv = new ImageView(new Image("icons/feature.png"));
		return iv;
	}

	@Override
	public void addDeviceNameSerialMapping(String NewName, String serialNumber) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
