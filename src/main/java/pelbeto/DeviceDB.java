/*
 * Keeps one shared registry of attached I/O devices as a JavaFX observable list, together with a
 * name model saved as XML in the per-OS home directory. getInstance builds the object once, and
 * the constructor loads that XML. getInstance then runs EnumerateDevices, which first prunes the
 * list using port status held by RheaController. It then walks the saved mapping entries, asks the
 * device class whose model name matches for its attached devices, applies stored friendly names
 * and appends a wrapper for each. addDeviceNameSerialMapping fills a DeviceInfo, adds it to the
 * model and rewrites the XML through saveNameMappings, while threadstart and threadstop run and
 * join four kinds of polling thread through per-type fields and a thread map.
 */
package pelbeto;

import adc.configuration.AdcPollingThread;

import belmeria.OSPath;

import deviceinfo.DeviceInfo;
import deviceinfo.DeviceInterface;
import deviceinfo.DeviceName;
import deviceinfo.DeviceNameModel;
import deviceinfo.DeviceinfoController;
import deviceinfo.nodevice.NoDevice;

import ethernet.gpio.devices.EthernetGpio16ChannelDevice;
import ethernet.gpio.devices.EthernetGpio32ChannelDevice;
import ethernet.gpio.devices.EthernetGpioPluggable16ChannelDevice;
import ethernet.gpio.devices.EthernetGpioPluggable32ChannelDevice;
import ethernet.relay.devices.EthernetRelay16ChannelDevice;
import ethernet.relay.devices.EthernetRelay32ChannelDevice;
import ethernet.relay.devices.EthernetRelay3ChannelDevice;
import ethernet.relay.devices.EthernetRelay8ChannelDevice;
import ethernet.solidstate.relay.devices.EthernetSolidStateRelay4ChannelDevice;
import ethernet.solidstate.relay.devices.EthernetSolidStateRelay8ChannelDevice;

import exception.ModuleException;

import gpi.configuration.GpiPollingThread;

import gpio.devices.Gpio128ChannelDevice;
import gpio.devices.Gpio16ChannelDevice;
import gpio.devices.Gpio32ChannelDevice;
import gpio.devices.Gpio64ChannelDevice;
import gpio.devices.Gpio8ChannelDevice;
import gpio.devices.GpioPluggable16ChannelDevice;
import gpio.devices.GpioPluggable32ChannelDevice;
import gpio.devices.GpioPluggable8ChannelDevice;
import gpio.devices.Mosfet64ChannelDevice;

import gpo.configuration.GpoConfigurationViewController;
import gpo.configuration.GpoPollingThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import poe.relay.devices.PoERelay16ChannelDevice;
import poe.relay.devices.PoERelay8ChannelDevice;

import relay.configuration.RelayConfigurationViewController;
import relay.configuration.RelayPollingThread;
import relay.devices.PoweredRelay1ChannelDevice;
import relay.devices.PoweredRelay2ChannelDevice;
import relay.devices.PoweredRelay4ChannelDevice;
import relay.devices.PoweredRelaySpdt1ChannelDevice;
import relay.devices.ReedRelay4ChannelDevice;
import relay.devices.ReedRelay8ChannelDevice;
import relay.devices.Relay16ChannelDevice;
import relay.devices.Relay2ChannelDevice;
import relay.devices.Relay32ChannelDevice;
import relay.devices.Relay4ChannelDevice;
import relay.devices.Relay64ChannelDevice;
import relay.devices.Relay8ChannelDevice;
import relay.devices.RelayDpst32ChannelDevice;
import relay.devices.SSRelay1ChannelDevice;
import relay.devices.SSRelay2ChannelDevice;
import relay.devices.SSRelay4ChannelDevice;
import relay.devices.SSRelay8ChannelDevice;

import rhea.RheaController;

import wifi.gpio.devices.WifiGpio16ChannelDevice;
import wifi.gpio.devices.WifiGpio32ChannelDevice;
import wifi.relay.devices.WifiRelay16ChannelDevice;
import wifi.relay.devices.WifiRelay32ChannelDevice;
import wifi.relay.devices.WifiRelay8ChannelDevice;

/**
 * Mixes per-instance state (the device list, the name model, the poller references) with public
 * static fields that any class can read and assign, so the static counters and flags are shared
 * program-wide rather than belonging to this instance.
 */
public class DeviceDB {

  /**
   * Set by threadstart when a poller of the matching class is started and cleared to null by
   * threadstop; starting a second poller of the same class replaces the reference, so threadstop
   * then stops and joins only the most recent one.
   */
  private RelayPollingThread relayPollingThread;
  private GpoPollingThread gpoPollingThread;
  private GpiPollingThread gpiPollingThread;
  private AdcPollingThread adcPollingThread;
  /** The thread that runs each recorded poller, so that stopping one joins its own thread. */
  private final Map<PollingThread, Thread> pollerThreads = new ConcurrentHashMap<>();

  // <editor-fold defaultstate="collapsed" desc="Members">
  private ObservableList<DeviceInterface> deviceList = FXCollections.observableArrayList();

  /**
   * Assigned by getInstance before EnumerateDevices runs, so a getInstance call reached during
   * that first enumeration receives this same object instead of building a second one.
   */
  public static DeviceDB deviceDB;
  public static List<Thread> threadList = new ArrayList<Thread>();
  /**
   * Being public and static, these counters are shared by every caller; this class only ever
   * writes 1 to them, inside threadstop.
   */
  public static int adc_running_count = 0;
  public static int gpi_running_count = 0;
  public static int gpo_running_count = 0;
  public static int relay_running_count = 0;
  /**
   * When true, the next EnumerateDevices run drops list entries and the first saved mapping entry
   * whose unique ID equals RheaController.device_uniqueID; only a mapping match resets it to
   * false, so if no mapping entry matches it stays true for later runs.
   */
  public static Boolean remove_status = false;
  /**
   * Copied once from DeviceinfoController.tcp_running when the singleton is built; being a
   * primitive copy, it does not follow later changes to that static field.
   */
  boolean tcp_running = DeviceinfoController.tcp_running;
  /**
   * Scratch state of EnumerateDevices: both are overwritten for each entry, so after the loop they
   * hold the last entry's port status, which the final placeholder test reads; the skip branch may
   * also have set wasConnected to false.
   */
  Boolean wasConnected = false;
  Boolean connection_state = false;

  /**
   * port_id, device_name and device_id are rewritten for each entry EnumerateDevices examines, so
   * after a call they hold the values of the last entry it looked at.
   */
  String port_id, dev_name, device_name;
  int device_id;

  /**
   * Every constructor path assigns this, either from the XML file or as an empty model, so the
   * other methods use it without a null check; it is the in-memory model that saveNameMappings
   * writes back.
   */
  private DeviceNameModel deviceNameMapper;
// </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Instance Specific">
  // <editor-fold defaultstate="collapsed" desc="get instance">
  public static DeviceDB getInstance() {

    // Only the first call builds and enumerates; later calls return the stored object as is, so a
    // fresh scan of attached devices takes an explicit EnumerateDevices call.
    if (deviceDB == null) {

      deviceDB = new DeviceDB();
      deviceDB.EnumerateDevices();
    }

    return deviceDB;
  }

  // </editor-fold>
  private DeviceDB() {

    // The settings directory is created before the mapping file is looked up; mkdirs reports
    // ordinary failure by returning false rather than throwing, so only a SecurityException
    // reaches the catch, and construction goes on either way.
    File settingsDir = new File(OSPath.basedOSTypeHomePath());

    if (!settingsDir.exists()) {

      try {

        settingsDir.mkdirs();

      } catch (SecurityException e) {

        ModuleException.LogStackTrace(e);
      }
    }

    // The file name is appended with no separator, so the file sits inside the settings directory
    // only when the returned path ends with one; saveNameMappings builds the same path and has to
    // stay in step with this one.
    File DeviceNameMappingsFile = new File(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml");

    // A missing file starts an empty model, and so does a file that cannot be read, whose trace is
    // printed.
    if (DeviceNameMappingsFile.exists()) {
      try {
        // The context is built from DeviceNameModel alone, so only that class and the types it
        // refers to can be bound from the file.
        JAXBContext context = JAXBContext.newInstance(DeviceNameModel.class);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // Parse without DTDs or external entities
        XMLInputFactory inputFactory = XMLInputFactory.newFactory();
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // Unmarshalling reads through the restricted stream reader instead of the file itself, so
        // the two properties set above govern the parse; the input stream closes when this block
        // ends, whether or not parsing succeeds.
        try (FileInputStream input = new FileInputStream(DeviceNameMappingsFile)) {
          XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
          deviceNameMapper = (DeviceNameModel) unmarshaller.unmarshal(reader);
        }
      } catch (Exception e) {
        e.printStackTrace();
        deviceNameMapper = new DeviceNameModel();
      }
    } else {
      deviceNameMapper = new DeviceNameModel();
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Add Device Name Serial Mapping">
  public void addDeviceNameSerialMapping(DeviceInfo devInfo, String NewName, String pid, String frendlyName, String portName,
      String UserID, int UniqueID, String UserName, String Password) {

    // The returned list is positional: below, element 1 is compared with the serial and element 3
    // with the port, and getPersistedName reads element 2 as the stored name, so a non-empty
    // result with fewer than four elements makes get throw IndexOutOfBoundsException. The lookup
    // uses the raw arguments, before devInfo is defaulted.
    List<String> devicesList = deviceNameMapper.getDeviceNameBySerial(pid, UniqueID);

    // A null devInfo falls back to the shared instance from DeviceInfo.getInstance, whose fields
    // the setters below then overwrite.
    if (devInfo == null) {
      devInfo = DeviceInfo.getInstance();
    }

    if (devicesList != null && devicesList.size() > 0) {
      // When a stored entry has this serial but a different port, the static
      // DeviceInfo.deviceinfo_2 is cleared and getInstance is asked again, and the fields below go
      // to the instance it then returns instead of the one passed in. For example, a stored entry
      // with serial S on port A and a call for S on port B take this branch, while the same port
      // keeps the caller's object.
      if (devicesList.get(1).equals(pid) && !devicesList.get(3).equals(portName)) {
        DeviceInfo.deviceinfo_2 = null;
        devInfo = DeviceInfo.getInstance();
      }
    }

    // Every field is overwritten from the arguments, user name and password included, so the
    // object ends up describing this mapping whatever it held before.
    devInfo.setDeviceName(NewName);
    devInfo.setSerialNumber(pid);
    devInfo.setFrendlyName(frendlyName);
    devInfo.setPort(portName);
    devInfo.setUserID(UserID);
    devInfo.setUniqueID(UniqueID);
    devInfo.setUserName(UserName);
    devInfo.setPassword(Password);

    // The model entry is built from the values just stored, so it matches devInfo; the friendly
    // name is read through get(), since getFrendlyName returns a holder rather than a String.
    deviceNameMapper.addDeviceNameSerialMapping(NewName, devInfo.getSerialNumber(), devInfo.getFrendlyName().get(), devInfo.getPort(), devInfo.getUserID(),
        devInfo.getUniqueID(), devInfo.getUserName(), devInfo.getPassword());
    // Each added mapping rewrites the whole XML file, so the file on disk follows the model after
    // every successful call.
    saveNameMappings();

  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Save Mapping to XML">
  public void saveNameMappings() {

    try {

      // A fresh context and marshaller are built on each save; formatted output writes the XML
      // indented.
      JAXBContext context = JAXBContext.newInstance(DeviceNameModel.class);
      Marshaller marshaller = context.createMarshaller();

      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      // FileWriter empties the file when it opens it, so a failure during marshal leaves it partly
      // written; every exception is only printed, and the in-memory model stays ahead of the file
      // until a later save succeeds.
      try (FileWriter writer = new FileWriter(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml", StandardCharsets.UTF_8)) {
        marshaller.marshal(deviceNameMapper, writer);
      }

    } catch (Exception e) {

      e.printStackTrace();
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="get Device List">
  public ObservableList<DeviceInterface> getDeviceList() {

    // Returns the live list itself rather than a copy, so every add and remove made by
    // EnumerateDevices reaches any listener a caller attaches.
    return deviceList;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Enumerate Devices">
  public void EnumerateDevices() {

    // The first pass prunes entries left from earlier runs, so an entry survives only while its
    // port still reports as connected; the second pass below then appends devices found from the
    // saved mappings.
    Iterator<DeviceInterface> iterator = deviceList.iterator();

    //Remove any old list data when a device is disconnected.
    while (iterator.hasNext()) {

      DeviceInterface device = iterator.next();

      // A pending removal drops the entry whose unique ID RheaController.device_uniqueID names;
      // remove_status is not reset in this pass, so the mapping loop below still sees it set.
      if (RheaController.device_uniqueID == device.GetDeviceInfo().getUniqueID() && remove_status == true) {
        iterator.remove();
        continue;
      }

      // With no current DeviceinfoController.deviceInfo, every remaining entry is removed by the
      // else branch and the list is rebuilt from scratch; otherwise the placeholder named No
      // Device Found is always dropped, so a new one appears only if this run finds nothing.
      if (DeviceinfoController.deviceInfo != null) {

        if (device.GetDeviceInfo().getDeviceName().equals("No Device Found")) {
          iterator.remove();
          continue;
        } else {

          port_id = device.GetDeviceInfo().Port;
          // getPortStatus may return null; a null or false status removes the entry, and only a
          // true status can keep it.
          wasConnected = RheaController.DeviceStatusTracker.getPortStatus(port_id);
          device_id = device.GetDeviceInfo().getUniqueID();
          device_name = device.GetDeviceInfo().getDeviceName();

          if (wasConnected != null && wasConnected == true) {

            // A connected entry whose name contains Ethernet, PoE or WiFi is removed only when its
            // name is in eth_loggedNames and checkethDevice rejects its unique ID; a name in none
            // of these groups, or one not in the logged set, is kept. Names containing USB follow
            // the same rule with usb_connectedNames and checkusbDevice.
            if (device_name.contains("Ethernet") || device_name.contains("PoE") || device_name.contains("WiFi")) {

              if (RheaController.eth_loggedNames.contains(device_name) && !RheaController.checkethDevice(device_id)) {

                iterator.remove();
              }
            } else if (device_name.contains("USB")) {

              if (RheaController.usb_connectedNames.contains(device_name) && !RheaController.checkusbDevice(device_id)) {
                iterator.remove();
              }
            }
            continue;

          } else if (wasConnected == null) {

            iterator.remove();

          } else if (wasConnected == false) {

            iterator.remove();
          }
          continue;
        }

      } else {

        iterator.remove();
      }

    }

    try {

      // Entries removed by the next loop come out of this returned list, and the scan loop after
      // it works only from what remains.
      List<DeviceName> deviceNameList = deviceNameMapper.getMappingEntryBySerialNumber();

      // <editor-fold defaultstate="collapsed" desc="USB Devices List">
      List<DeviceInfo> gpio8Devices = new ArrayList<>();
      List<DeviceInfo> gpio16Devices = new ArrayList<>();
      List<DeviceInfo> gpio32Devices = new ArrayList<>();
      List<DeviceInfo> gpio64Devices = new ArrayList<>();
      List<DeviceInfo> gpio128Devices = new ArrayList<>();
      List<DeviceInfo> mosfet64Devices = new ArrayList<>();

      List<DeviceInfo> relay8Devices = new ArrayList<>();
      List<DeviceInfo> relay2Devices = new ArrayList<>();
      List<DeviceInfo> relay4Devices = new ArrayList<>();
      List<DeviceInfo> relay16Devices = new ArrayList<>();
      List<DeviceInfo> relay32Devices = new ArrayList<>();
      List<DeviceInfo> relay64Devices = new ArrayList<>();
      List<DeviceInfo> relay32DpstDevices = new ArrayList<>();

      List<DeviceInfo> poweredrelay1Devices = new ArrayList<>();
      List<DeviceInfo> poweredrelay2Devices = new ArrayList<>();
      List<DeviceInfo> poweredrelay4Devices = new ArrayList<>();

      List<DeviceInfo> ssrelay1Devices = new ArrayList<>();
      List<DeviceInfo> ssrelay2Devices = new ArrayList<>();
      List<DeviceInfo> ssrelay4Devices = new ArrayList<>();
      List<DeviceInfo> ssrelay8Devices = new ArrayList<>();

      List<DeviceInfo> reedrelay4Devices = new ArrayList<>();
      List<DeviceInfo> reedrelay8Devices = new ArrayList<>();

      List<DeviceInfo> poweredrelaySpdt1Devices = new ArrayList<>();
      List<DeviceInfo> plgpio8Devices = new ArrayList<>();
      List<DeviceInfo> plgpio16Devices = new ArrayList<>();
      List<DeviceInfo> plgpio32Devices = new ArrayList<>();
      // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="Ethernet Devices List">          
      List<DeviceInfo> ethernet16Devices = new ArrayList<>();
      List<DeviceInfo> ethernet32Devices = new ArrayList<>();
      List<DeviceInfo> plethgpio16Devices = new ArrayList<>();
      List<DeviceInfo> plethgpio32Devices = new ArrayList<>();
      List<DeviceInfo> ethernetRelay3Devices = new ArrayList<>();
      List<DeviceInfo> ethernetRelay8Devices = new ArrayList<>();
      List<DeviceInfo> ethernetRelay16Devices = new ArrayList<>();
      List<DeviceInfo> ethernetRelay32Devices = new ArrayList<>();
      List<DeviceInfo> ethernetSSRelay4Devices = new ArrayList<>();
      List<DeviceInfo> ethernetSSRelay8Devices = new ArrayList<>();
      List<DeviceInfo> poeRelay8Devices = new ArrayList<>();
      List<DeviceInfo> poeRelay16Devices = new ArrayList<>();
      // </editor-fold>

      // <editor-fold defaultstate="collapsed" desc="Wifi Devices List">
      List<DeviceInfo> wifi16Devices = new ArrayList<>();
      List<DeviceInfo> wifi32Devices = new ArrayList<>();
      List<DeviceInfo> wifiRelay8Devices = new ArrayList<>();
      List<DeviceInfo> wifiRelay16Devices = new ArrayList<>();
      List<DeviceInfo> wifiRelay32Devices = new ArrayList<>();
      // </editor-fold>

      for (int j = 0; j < deviceNameList.size(); j++) {

        if (remove_status == true) {

          if (RheaController.device_uniqueID == deviceNameList.get(j).getUniqueID()) {

            deviceNameList.remove(j);
            remove_status = false;
          }

        } else {

          // An entry whose friendly name is one of these six fixed labels is dropped, so the scan
          // loop below never looks it up as a device model.
          if (deviceNameList.get(j).getFrendlyName().equals("GPIO Devices") || deviceNameList.get(j).getFrendlyName().equals("Pluggable GPIO Devices")
              || deviceNameList.get(j).getFrendlyName().equals("Relay Devices") || deviceNameList.get(j).getFrendlyName().equals("Powered Relay Devices") || deviceNameList
                  .get(j).getFrendlyName().equals("Solid State Relay Devices") || deviceNameList.get(j).getFrendlyName().equals("Reed Relay Devices")) {
            // j steps back, so the entry that moves into its place is checked too.
            deviceNameList.remove(j--);
          }

        }
      }

      // For each remaining mapping entry, the port status and the network or USB check decide
      // whether to skip it; otherwise its model name picks the device class whose
      // GetAttachedDevices is asked for devices matching that entry.
      for (int i = 0; i < deviceNameList.size(); i++) {

        port_id = deviceNameList.get(i).getPort();
        wasConnected = RheaController.DeviceStatusTracker.getPortStatus(port_id);
        device_id = deviceNameList.get(i).getUniqueID();
        device_name = deviceNameList.get(i).getDeviceName();
        // connection_state keeps the raw status, before the skip branch below can change
        // wasConnected.
        connection_state = wasConnected;
        // A connected entry whose name is listed and whose unique ID passes the check is skipped;
        // the pruning pass keeps a connected listed entry whose check passes, so a device already
        // kept from the previous list is not appended again. Setting wasConnected to false leaves
        // it non-null for the final test.
        if (wasConnected != null && wasConnected == true) {

          if (RheaController.eth_loggedNames.contains(device_name) && RheaController.checkethDevice(device_id)) {
            wasConnected = false;
            continue;
          } else if (RheaController.usb_connectedNames.contains(device_name) && RheaController.checkusbDevice(device_id)) {
            wasConnected = false;
            continue;
          }

        } else {

          // An entry that is not connected, or whose status is null, otherwise falls through and
          // is still looked up by model name below.
          if (port_id == null && dev_name == "No Device Found") {
            continue;
          }

        }

        //<editor-fold defaultstate="collapsed" desc="USB Devices">
        if (deviceNameList.get(i).getDeviceName().equals("8 Channel USB GPIO Module")) {

          gpio8Devices = Gpio8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          // A null result would throw here at size(), and the outer catch would then end the whole
          // scan, leaving devices from earlier entries in the list.
          if (gpio8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : gpio8Devices) {

              // getPersistedName can return null, for example when element 2 of a stored entry is
              // null, and then the friendly name that GetAttachedDevices supplied is kept.
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              // Each add on the observable list notifies its listeners, once per device.
              deviceList.add(new Gpio8ChannelDevice(deviceInfo));

            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("16 Channel USB GPIO Module")) {

          gpio16Devices = Gpio16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (gpio16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : gpio16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Gpio16ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel USB GPIO Module")) {

          gpio32Devices = Gpio32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (gpio32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : gpio32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Gpio32ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("64 Channel USB GPIO Module")) {

          gpio64Devices = Gpio64ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (gpio64Devices.size() != 0) {

            for (DeviceInfo deviceInfo : gpio64Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Gpio64ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("128 Channel USB GPIO Module")) {

          gpio128Devices = Gpio128ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (gpio128Devices.size() != 0) {

            for (DeviceInfo deviceInfo : gpio128Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Gpio128ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("64 Channel USB MOSFET Switch")) {

          mosfet64Devices = Mosfet64ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (mosfet64Devices.size() != 0) {

            for (DeviceInfo deviceInfo : mosfet64Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Mosfet64ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel USB Pluggable GPIO Module")) {

          plgpio8Devices = GpioPluggable8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (plgpio8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : plgpio8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new GpioPluggable8ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("16 Channel USB Pluggable GPIO Module")) {

          plgpio16Devices = GpioPluggable16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (plgpio16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : plgpio16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new GpioPluggable16ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel USB Pluggable GPIO Module")) {

          plgpio32Devices = GpioPluggable32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (plgpio32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : plgpio32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new GpioPluggable32ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("1 Channel USB Powered Relay(SPDT) Module")) {

          // The SPDT powered relay here and the DPST relay further down are matched by their own
          // full names, distinct from the plain powered relay and relay names, so each maps to its
          // own class.
          poweredrelaySpdt1Devices = PoweredRelaySpdt1ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (poweredrelaySpdt1Devices.size() != 0) {

            for (DeviceInfo deviceInfo : poweredrelaySpdt1Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new PoweredRelaySpdt1ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel USB Relay Module")) {

          relay8Devices = Relay8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (relay8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : relay8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Relay8ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("2 Channel USB Relay Module")) {

          relay2Devices = Relay2ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (relay2Devices.size() != 0) {

            for (DeviceInfo deviceInfo : relay2Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Relay2ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("4 Channel USB Relay Module")) {

          relay4Devices = Relay4ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (relay4Devices.size() != 0) {

            for (DeviceInfo deviceInfo : relay4Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Relay4ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("16 Channel USB Relay Module")) {

          relay16Devices = Relay16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (relay16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : relay16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Relay16ChannelDevice(deviceInfo));
            }

          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel USB Relay Module")) {

          relay32Devices = Relay32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (relay32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : relay32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Relay32ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel USB Relay (DPST) Module")) {

          relay32DpstDevices = RelayDpst32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (relay32DpstDevices.size() != 0) {

            for (DeviceInfo deviceInfo : relay32DpstDevices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new RelayDpst32ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("64 Channel USB Relay Module")) {

          relay64Devices = Relay64ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (relay64Devices.size() != 0) {

            for (DeviceInfo deviceInfo : relay64Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new Relay64ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("1 Channel USB Powered Relay Module")) {

          poweredrelay1Devices = PoweredRelay1ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (poweredrelay1Devices.size() != 0) {

            for (DeviceInfo deviceInfo : poweredrelay1Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new PoweredRelay1ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("2 Channel USB Powered Relay Module")) {

          poweredrelay2Devices = PoweredRelay2ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (poweredrelay2Devices.size() != 0) {

            for (DeviceInfo deviceInfo : poweredrelay2Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new PoweredRelay2ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("4 Channel USB Powered Relay Module")) {

          poweredrelay4Devices = PoweredRelay4ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (poweredrelay4Devices.size() != 0) {

            for (DeviceInfo deviceInfo : poweredrelay4Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new PoweredRelay4ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("1 Channel USB Solid State Relay Module")) {

          ssrelay1Devices = SSRelay1ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ssrelay1Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ssrelay1Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new SSRelay1ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("2 Channel USB Solid State Relay Module")) {

          ssrelay2Devices = SSRelay2ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ssrelay2Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ssrelay2Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new SSRelay2ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("4 Channel USB Solid State Relay Module")) {

          ssrelay4Devices = SSRelay4ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ssrelay4Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ssrelay4Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new SSRelay4ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel USB Solid State Relay Module")) {

          ssrelay8Devices = SSRelay8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ssrelay8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ssrelay8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new SSRelay8ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("4 Channel USB Reed Relay Module")) {

          reedrelay4Devices = ReedRelay4ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (reedrelay4Devices.size() != 0) {

            for (DeviceInfo deviceInfo : reedrelay4Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new ReedRelay4ChannelDevice(deviceInfo));
            }
          }
        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel USB Reed Relay Module")) {

          reedrelay8Devices = ReedRelay8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (reedrelay8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : reedrelay8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new ReedRelay8ChannelDevice(deviceInfo));
            }
          }
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Ethernet Devices">
        else if (deviceNameList.get(i).getDeviceName().equals("16 Channel Ethernet GPIO Module")) {

          // Ethernet and PoE models use the same lookup; whether an entry reaches this point was
          // decided above by the port status and eth_loggedNames check, not by any test inside
          // these branches.
          ethernet16Devices = EthernetGpio16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernet16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernet16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetGpio16ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel Ethernet GPIO Module")) {

          ethernet32Devices = EthernetGpio32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernet32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernet32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetGpio32ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("16 Channel Ethernet Pluggable GPIO Module")) {

          plethgpio16Devices = EthernetGpioPluggable16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (plethgpio16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : plethgpio16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetGpioPluggable16ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel Ethernet Pluggable GPIO Module")) {

          plethgpio32Devices = EthernetGpioPluggable32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (plethgpio32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : plethgpio32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetGpioPluggable32ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("3 Channel Ethernet Relay Module")) {

          ethernetRelay3Devices = EthernetRelay3ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernetRelay3Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernetRelay3Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetRelay3ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel Ethernet Relay Module")) {

          ethernetRelay8Devices = EthernetRelay8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernetRelay8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernetRelay8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetRelay8ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("16 Channel Ethernet Relay Module")) {

          ethernetRelay16Devices = EthernetRelay16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernetRelay16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernetRelay16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetRelay16ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel Ethernet Relay Module")) {

          ethernetRelay32Devices = EthernetRelay32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernetRelay32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernetRelay32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetRelay32ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel PoE Relay Module")) {

          poeRelay8Devices = PoERelay8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (poeRelay8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : poeRelay8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new PoERelay8ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("16 Channel PoE Relay Module")) {

          poeRelay16Devices = PoERelay16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (poeRelay16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : poeRelay16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new PoERelay16ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("4 Channel Ethernet Solid State Relay Module")) {

          ethernetSSRelay4Devices = EthernetSolidStateRelay4ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernetSSRelay4Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernetSSRelay4Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetSolidStateRelay4ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel Ethernet Solid State Relay Module")) {

          ethernetSSRelay8Devices = EthernetSolidStateRelay8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (ethernetSSRelay8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : ethernetSSRelay8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new EthernetSolidStateRelay8ChannelDevice(deviceInfo));
            }
          }

        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Wifi Devices">
        else if (deviceNameList.get(i).getDeviceName().equals("16 Channel Wifi GPIO Module")) {

          // The Wifi models close the chain; a name that gets past the last of these branches
          // matches no model, and its entry contributes nothing.
          wifi16Devices = WifiGpio16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (wifi16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : wifi16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new WifiGpio16ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel Wifi GPIO Module")) {

          wifi32Devices = WifiGpio32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (wifi32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : wifi32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new WifiGpio32ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("8 Channel Wifi Relay Module")) {

          wifiRelay8Devices = WifiRelay8ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (wifiRelay8Devices.size() != 0) {

            for (DeviceInfo deviceInfo : wifiRelay8Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new WifiRelay8ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("16 Channel Wifi Relay Module")) {

          wifiRelay16Devices = WifiRelay16ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (wifiRelay16Devices.size() != 0) {

            for (DeviceInfo deviceInfo : wifiRelay16Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new WifiRelay16ChannelDevice(deviceInfo));
            }
          }

        } else if (deviceNameList.get(i).getDeviceName().equals("32 Channel Wifi Relay Module")) {

          wifiRelay32Devices = WifiRelay32ChannelDevice.GetAttachedDevices(deviceNameList.get(i));

          if (wifiRelay32Devices.size() != 0) {

            for (DeviceInfo deviceInfo : wifiRelay32Devices) {
              String persistedName = getPersistedName(deviceInfo);

              if (persistedName != null) {
                deviceInfo.setFrendlyName(persistedName);
              }

              deviceList.add(new WifiRelay32ChannelDevice(deviceInfo));
            }
          }

        }
        // </editor-fold>
      }

      // Because && binds tighter than ||, this reads as (every per-model list empty and
      // wasConnected non-null and connection_state false) or no mapping entries at all. An empty
      // mapping list always yields the placeholder; otherwise everything must be empty and the
      // last entry's status false, so a true or null last status adds none even when nothing was
      // found. The null test comes first, so connection_state is unboxed only when it holds a
      // value.
      if (gpio8Devices.size() == 0 && gpio16Devices.size() == 0 && gpio32Devices.size() == 0 && gpio64Devices.size() == 0 && gpio128Devices.size() == 0 &&
          mosfet64Devices.size() == 0 && relay8Devices.size() == 0 && relay2Devices.size() == 0 && relay4Devices.size() == 0 && relay16Devices.size() == 0 &&
          relay32Devices.size() == 0 && relay64Devices.size() == 0 && poweredrelay1Devices.size() == 0 && poweredrelay2Devices.size() == 0 && poweredrelay4Devices
              .size() == 0 && ssrelay1Devices.size() == 0 && ssrelay2Devices.size() == 0 && ssrelay4Devices.size() == 0 && ssrelay8Devices.size() == 0 &&
          poweredrelaySpdt1Devices.size() == 0 && plgpio8Devices.size() == 0 && plgpio16Devices.size() == 0 && plgpio32Devices.size() == 0 && reedrelay4Devices.size() == 0 &&
          reedrelay8Devices.size() == 0 && relay32DpstDevices.size() == 0 && ethernet16Devices.size() == 0 && ethernet32Devices.size() == 0 &&
          ethernetRelay8Devices.size() == 0 && ethernetRelay3Devices.size() == 0 && ethernetRelay16Devices.size() == 0 && ethernetRelay32Devices.size() == 0 &&
          ethernetSSRelay4Devices.size() == 0 && ethernetSSRelay8Devices.size() == 0 && plethgpio16Devices.size() == 0 && plethgpio32Devices.size() == 0 &&
          poeRelay8Devices.size() == 0 && poeRelay16Devices.size() == 0 && wifi16Devices.size() == 0 && wifi32Devices.size() == 0 && wifiRelay8Devices.size() == 0 &&
          wifiRelay16Devices.size() == 0 && wifiRelay32Devices.size() == 0 && (wasConnected != null && connection_state == false) || deviceNameList.size() == 0) {

        // The placeholder is built from the text No Device Found, the device name that the pruning
        // pass drops at the start of the next run.
        DeviceInfo deviceInfo = new DeviceInfo("No Device Found");

        String persistedName = getPersistedName(deviceInfo);

        // Unlike the scan branches, the persisted name is set without a null check, so a null
        // result is passed on as is.
        deviceInfo.setFrendlyName(persistedName);

        deviceList.add(new NoDevice(deviceInfo));
      }

    } catch (Exception e)

    {
      // Any exception ends the scan here and is only printed; devices already appended stay, and
      // no placeholder is added.
      e.printStackTrace();
    }

  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Get Persisted Name">
  public String getPersistedName(DeviceInfo devInfo) {

    // The lookup uses serial and unique ID together. With no stored entry, an empty friendly name
    // yields the device name, so a device named 8 Channel USB Relay Module with an empty friendly
    // name returns that name, and any other friendly name is returned as is, while a null holder
    // throws at get(). With a stored entry, element 2 is returned.
    List<String> name = deviceNameMapper.getDeviceNameBySerial(devInfo.getSerialNumber(), devInfo.getUniqueID());
    if (name == null) {
      if (devInfo.getFrendlyName() != null && "".equals(devInfo.getFrendlyName().get()))
        return devInfo.getDeviceName();
      return devInfo.getFrendlyName().get();
    } else {
      return name.get(2);
    }
  }
  // </editor-fold>

  public int getCount(String pid) {
    // Maps either a four-character code or an Ethernet, PoE or Wifi model name to a fixed number
    // by exact, case-sensitive comparison; anything unlisted gives 0. For example, 0801 gives 16,
    // 0C01 gives 6, 080a in lower case gives 0, 3 Channel Ethernet Relay Module gives 10, and 8
    // Channel USB Relay Module gives 0. A null pid throws NullPointerException at the first
    // equals.
    int count = 0;

    count = (pid.equals("0800")) ? 8
        : (pid.equals("0801")) ? 16
        : (pid.equals("0802")) ? 32
        : (pid.equals("0804")) ? 64
        : (pid.equals("0808")) ? 8
        : (pid.equals("0809")) ? 16
        : (pid.equals("080A")) ? 32
        : (pid.equals("0805")) ? 128
        : (pid.equals("0C00")) ? 8
        : (pid.equals("0C01")) ? 6
        : (pid.equals("0C03")) ? 10
        : (pid.equals("0C04")) ? 8
        : (pid.equals("0C0E")) ? 8
        : (pid.equals("0C0F")) ? 8
        : (pid.equals("0C05")) ? 4
        : (pid.equals("0C06")) ? 4
        : (pid.equals("0C07")) ? 4
        : (pid.equals("0C0A")) ? 4
        : (pid.equals("0C0B")) ? 4
        : (pid.equals("0C0C")) ? 4
        : (pid.equals("0C10")) ? 8
        : (pid.equals("0C1A")) ? 8
        : (pid.equals("0C1B")) ? 4
        : (pid.equals("5003")) ? 64

        : (pid.equals("16 Channel Ethernet GPIO Module")) ? 16
        : (pid.equals("32 Channel Ethernet GPIO Module")) ? 32
        : (pid.equals("16 Channel Ethernet Pluggable GPIO Module")) ? 16
        : (pid.equals("32 Channel Ethernet Pluggable GPIO Module")) ? 32
        : (pid.equals("3 Channel Ethernet Relay Module")) ? 10
        : (pid.equals("8 Channel Ethernet Relay Module")) ? 10
        : (pid.equals("16 Channel Ethernet Relay Module")) ? 8
        : (pid.equals("32 Channel Ethernet Relay Module")) ? 8
        : (pid.equals("4 Channel Ethernet Solid State Relay Module")) ? 10
        : (pid.equals("8 Channel Ethernet Solid State Relay Module")) ? 10
        : (pid.equals("8 Channel PoE Relay Module")) ? 8
        : (pid.equals("16 Channel PoE Relay Module")) ? 8

        : (pid.equals("16 Channel Wifi GPIO Module")) ? 16
        : (pid.equals("32 Channel Wifi GPIO Module")) ? 32
        : (pid.equals("8 Channel Wifi Relay Module")) ? 10
        : (pid.equals("16 Channel Wifi Relay Module")) ? 8
        : (pid.equals("32 Channel Wifi Relay Module")) ? 8
        : 0;

    return count;

  }

  // <editor-fold defaultstate="collapsed" desc="Functionalities"> 
  public interface PollingThread extends Runnable {

    /**
     * Every poller is a Runnable, so threadstart can hand it straight to a new Thread; this method
     * is the one member added on top.
     */
    void setRelayOperationActive(boolean b);
  }

  /**
   * Records the poller by type and sets its running flag, then starts it on a new thread, so a
   * threadstop that follows at once is not undone when the thread begins. pollerThreads keeps
   * each poller's thread. A type not listed here runs without being recorded, so threadstop
   * cannot stop it.
   */
  public void threadstart(PollingThread pollingThread) {

    Thread configThread = new Thread(pollingThread);
    // The thread goes into the map before any field is set and before start, so the entry exists
    // whenever threadstop can see the field; starting the same poller twice replaces its earlier
    // thread in the map.
    pollerThreads.put(pollingThread, configThread);

    if (pollingThread instanceof GpiPollingThread) {
      gpiPollingThread = (GpiPollingThread) pollingThread;
      // running is a static flag of each poller class, so it is shared by every instance of that
      // class rather than tied to this poller alone.
      GpiPollingThread.running = true;

    } else if (pollingThread instanceof AdcPollingThread) {

      adcPollingThread = (AdcPollingThread) pollingThread;
      AdcPollingThread.running = true;

    } else if (pollingThread instanceof RelayPollingThread) {

      relayPollingThread = (RelayPollingThread) pollingThread;
      RelayPollingThread.running = true;

    } else if (pollingThread instanceof GpoPollingThread) {

      gpoPollingThread = (GpoPollingThread) pollingThread;
      GpoPollingThread.running = true;
    }
    configThread.start();
  }

  /**
   * Stops each recorded poller in the order GPI, ADC, relay, GPO. Each join waits on the thread
   * that threadstart gave that poller. The count is set to 1 just before each join, so the join
   * condition always holds. Each stop therefore blocks until that thread ends or this one is
   * interrupted. An interrupt is printed and the poller reference is still cleared.
   */
  public void threadstop() {

    if (gpiPollingThread != null) {
      // The map entry is present here, because threadstart puts it before assigning the field and
      // only this method removes it, so remove returns the recorded thread and join waits on it
      // after stop has been called.
      gpiPollingThread.stop();
      gpi_running_count = 1;
      try {
        if (tcp_running == true || gpi_running_count == 1) {
          pollerThreads.remove(gpiPollingThread).join();
        }
      } catch (InterruptedException e) {
        // Throwing InterruptedException clears this thread's interrupt status, so the joins for
        // the later poller kinds still block normally.
        e.printStackTrace();
      }
      gpiPollingThread = null;
    }

    if (adcPollingThread != null) {
      adcPollingThread.stop();
      adc_running_count = 1;
      try {
        if (tcp_running == true || adc_running_count == 1) {
          pollerThreads.remove(adcPollingThread).join();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      adcPollingThread = null;
    }

    if (relayPollingThread != null) {
      // Relay and GPO pollers go through the same stop, join and clear steps, and each is reached
      // even when an earlier join was interrupted.
      relayPollingThread.stop();
      relay_running_count = 1;
      try {
        if (tcp_running == true || relay_running_count == 1) {
          pollerThreads.remove(relayPollingThread).join();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      relayPollingThread = null;
    }

    if (gpoPollingThread != null) {
      gpoPollingThread.stop();
      gpo_running_count = 1;
      try {
        if (tcp_running == true || gpo_running_count == 1) {
          pollerThreads.remove(gpoPollingThread).join();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      gpoPollingThread = null;
    }

  }

  /**
   * Returns null before threadstart records a GPI poller and again after threadstop clears it.
   */
  public GpiPollingThread getGpiPollingThread() {
    return gpiPollingThread;
  }

  /**
   * Returns null before threadstart records an ADC poller and again after threadstop clears it.
   */
  public AdcPollingThread getAdcPollingThread() {
    return adcPollingThread;
  }

  // </editor-fold> 
  public static int readUntilDelimiter(InputStream inputStream, byte[] buffer, byte[] delimiters) throws IOException {

    // Reads one byte at a time, keeps the delimiter itself in the buffer and returns how many
    // bytes were stored. With a four-byte buffer, a newline delimiter and input ab, newline, cd,
    // it stores a, b and the newline and returns 3, leaving cd unread. At end of stream it returns
    // the count so far, which is 0 for an empty stream.
    int bytesRead = 0;
    int readByte;

    while ((readByte = inputStream.read()) != -1) {

      // The room check runs only after a further byte has been read, so a buffer filled exactly is
      // fine when the stream then ends or the last stored byte was a delimiter; with input abcde
      // and a four-byte buffer, abcd is stored and reading e throws.
      if (bytesRead >= buffer.length) {
        throw new IOException("Buffer overflow");
      }

      buffer[bytesRead++] = (byte) readByte;

      for (byte delimiter : delimiters) {
        // read returns 0 to 255 while delimiters are signed bytes, so both sides are compared as
        // bytes; a delimiter of (byte) 0xFF then matches an input value of 255.
        if ((byte) readByte == delimiter) {
          return bytesRead;
        }
      }
    }

    return bytesRead;
  }

  public static String fetchStatusData(String urlString, String name) {

    StringBuilder response = new StringBuilder();

    // Any non-null name other than relay selects the GPO device, and the choice is stored in the
    // static DeviceinfoController.deviceInfo, where any other code reading that field sees it. A
    // null name throws here, outside the try, so the caller gets the exception instead of a text.
    if (name.equals("relay")) {
      DeviceinfoController.deviceInfo = RelayConfigurationViewController.relayDevice();
    } else {
      DeviceinfoController.deviceInfo = GpoConfigurationViewController.gpoDevice();
    }

    try {
      URL url = new URL(urlString);

      HttpURLConnection connection = (HttpURLConnection) url.openConnection();

      connection.setRequestMethod("GET");
      // The credentials come from the device just selected: user and password are joined with a
      // colon and Base64-encoded into a Basic Authorization header, with getBytes using the
      // platform default charset. A null deviceInfo throws here, inside the try, and comes back as
      // an Exception text.
      String auth = DeviceinfoController.deviceInfo.getUserName() + ":" + DeviceinfoController.deviceInfo.getPassword();
      String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
      connection.setRequestProperty("Authorization", "Basic " + encodedAuth);

      // Only status 200 reads the body, adding a newline after every line including the last; any
      // other status gives Error: followed by the code, and any exception gives Exception:
      // followed by its message, so callers tell outcomes apart only by these prefixes.
      if (connection.getResponseCode() == 200) {
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
          response.append(inputLine).append("\n");
        }
        in.close();
      } else {
        response.append("Error: ").append(connection.getResponseCode());
      }
    } catch (Exception e) {
      response.append("Exception: ").append(e.getMessage());

    }

    return response.toString();
  }
}
