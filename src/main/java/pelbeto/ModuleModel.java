/*
 * Keeps four separate lists of ModuleName entries, one each for GPO, GPI, ADC and relay channels,
 * and stores them as one XML document per device through JAXB. Each list is keyed by a channel
 * serial held as decimal text. The add methods update the entry with a matching serial or append a
 * new one, the get methods return that entry's fields as strings or null, and the remove methods
 * delete matching entries. Callers load a model with loadNameMappings, change it through these
 * methods, then write it back with saveNameMappings. The list getters return the same list objects
 * the fields hold, so changes made through them are included in the next save.
 */
package pelbeto;

import belmeria.OSPath;

import deviceinfo.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement
public class ModuleModel {

    /**
     * Each list's entries are nested inside one wrapping element in the XML. The lists start empty
     * rather than null, so a fresh model accepts adds at once.
     */
    @XmlElementWrapper
    private List<ModuleName> GpoMappingList = new ArrayList<>();

    @XmlElementWrapper
    private List<ModuleName> GpiMappingList = new ArrayList<>();

    @XmlElementWrapper
    private List<ModuleName> AdcMappingList = new ArrayList<>();

    @XmlElementWrapper
    private List<ModuleName> RelayMappingList = new ArrayList<>();

    /**
     * Updates the GPO entry for this serial in place, overwriting its name, module name, high flag
     * and child information, or appends a new entry with the serial as text (7 becomes "7"). The
     * constructor takes no high flag, so a new entry keeps High at its initial false; the high
     * argument only applies when the serial already exists.
     */
    public void addGpoNameSerialMapping(String Name, int Serial, String referenceName, String childInformation, boolean high) {
        final ModuleName mappingEntry = getGpoMappingEntryBySerial(Serial);

        if (mappingEntry != null) {
            mappingEntry.setName(Name);
            mappingEntry.setModuleName(referenceName);
            mappingEntry.setHigh(high);
            mappingEntry.setChildInformation(childInformation);
        } else {
            GpoMappingList.add(new ModuleName(Name, Serial + "", referenceName, childInformation));
        }
    }

    /**
     * Takes the serial as a String while add takes an int, so callers pass its decimal form, such
     * as "7", to match what add stored.
     */
    public void removeGpoNameSerialMapping(String Serial) {
        if (GpoMappingList.size() > 0) {
            for (int i = 0; i < GpoMappingList.size(); i++) {
                if (GpoMappingList.get(i).getDeviceSerial().equals(Serial)) {
                    GpoMappingList.remove(i);
                }
            }
        }
    }

    /**
     * Linear search that returns the first entry whose serial text equals Serial in decimal form.
     * Entries with a null serial are skipped, and null is returned when nothing matches.
     */
    private ModuleName getGpoMappingEntryBySerial(int Serial) {
        for (ModuleName deviceName : GpoMappingList) {
            if (deviceName.getDeviceSerial() != null) {
                if (deviceName.getDeviceSerial().equals(Serial + "")) {
                    return deviceName;
                }
            }
        }
        return null;
    }

    /**
     * Returns the fields in a fixed order: name, serial, module name, child information, then the
     * high flag as "true" or "false". For example, an entry named "Pump" with serial "7" and
     * module "Board" gives ["Pump", "7", "Board", info, "false"]. Returns null rather than an
     * empty list when the serial is absent, so callers must check for null.
     */
    public List<String> getGpoNameBySerial(int Serial) {

        ModuleName mappingEntry = getGpoMappingEntryBySerial(Serial);
        List<String> deviceDetailList = new ArrayList<>();

        if (mappingEntry != null) {

            deviceDetailList.add(mappingEntry.getName());
            deviceDetailList.add(mappingEntry.getDeviceSerial());
            deviceDetailList.add(mappingEntry.getModuleName());
            deviceDetailList.add(mappingEntry.getChildInformation());
            deviceDetailList.add(mappingEntry.isHigh() + "");
            return deviceDetailList;
        }

        return null;
    }

    public List<ModuleName> getGpoMappingList() {
        return GpoMappingList;
    }

    /**
     * Same update-or-append as the GPO version, but it writes the GPI name and has no high flag. A
     * new entry still answers getGpiName with Name, because the ModuleName constructor copies the
     * name into every name property.
     */
    public void addGpiNameSerialMapping(String Name, int Serial, String referenceName, String childInformation) {
        final ModuleName mappingEntry = getGpiMappingEntryBySerial(Serial);
        if (mappingEntry != null) {
            mappingEntry.setGpiName(Name);
            mappingEntry.setModuleName(referenceName);
            mappingEntry.setChildInformation(childInformation);
        } else {
            GpiMappingList.add(new ModuleName(Name, Serial + "", referenceName, childInformation));
        }
    }

    /**
     * Same first-match search as the GPO one, over the GPI list.
     */
    private ModuleName getGpiMappingEntryBySerial(int Serial) {
        for (ModuleName deviceName : GpiMappingList) {
            if (deviceName.getDeviceSerial() != null) {
                if (deviceName.getDeviceSerial().equals(Serial + "")) {
                    return deviceName;
                }
            }
        }
        return null;
    }

    /**
     * Returns four values with no high flag: GPI name, serial, module name, child information.
     */
    public List<String> getGpiNameBySerial(int Serial) {
        ModuleName mappingEntry = getGpiMappingEntryBySerial(Serial);
        List<String> deviceDetailList = new ArrayList<>();
        if (mappingEntry != null) {
            deviceDetailList.add(mappingEntry.getGpiName());
            deviceDetailList.add(mappingEntry.getDeviceSerial());
            deviceDetailList.add(mappingEntry.getModuleName());
            deviceDetailList.add(mappingEntry.getChildInformation());
            return deviceDetailList;
        }

        return null;
    }

    /**
     * Deletes GPI entries whose serial text equals Serial, as the GPO removal does.
     */
    public void removeGpiNameSerialMapping(String Serial) {
        if (GpiMappingList.size() > 0) {
            for (int i = 0; i < GpiMappingList.size(); i++) {
                if (GpiMappingList.get(i).getDeviceSerial().equals(Serial)) {
                    GpiMappingList.remove(i);
                }
            }
        }
    }

    public List<ModuleName> getGpiMappingList() {
        return GpiMappingList;
    }

    /**
     * Update-or-append for ADC entries; it writes the ADC name and has no high flag.
     */
    public void addAdcNameSerialMapping(String Name, int Serial, String referenceName, String childInformation) {
        final ModuleName mappingEntry = getAdcMappingEntryBySerial(Serial);

        if (mappingEntry != null) {
            mappingEntry.setAdcName(Name);
            mappingEntry.setModuleName(referenceName);
            mappingEntry.setChildInformation(childInformation);
        } else {
            AdcMappingList.add(new ModuleName(Name, Serial + "", referenceName, childInformation));
        }
    }

    private ModuleName getAdcMappingEntryBySerial(int Serial) {
        for (ModuleName deviceName : AdcMappingList) {
            if (deviceName.getDeviceSerial() != null) {
                if (deviceName.getDeviceSerial().equals(Serial + "")) {
                    return deviceName;
                }
            }
        }
        return null;
    }

    /**
     * Returns ADC name, serial, module name and child information, or null when no entry has this
     * serial.
     */
    public List<String> getAdcNameBySerial(int Serial) {

        ModuleName mappingEntry = getAdcMappingEntryBySerial(Serial);
        List<String> deviceDetailList = new ArrayList<>();

        if (mappingEntry != null) {
            deviceDetailList.add(mappingEntry.getAdcName());
            deviceDetailList.add(mappingEntry.getDeviceSerial());
            deviceDetailList.add(mappingEntry.getModuleName());
            deviceDetailList.add(mappingEntry.getChildInformation());
            return deviceDetailList;
        }

        return null;
    }

    public void removeAdcNameSerialMapping(String Serial) {
        if (AdcMappingList.size() > 0) {
            for (int i = 0; i < AdcMappingList.size(); i++) {
                if (AdcMappingList.get(i).getDeviceSerial().equals(Serial)) {
                    AdcMappingList.remove(i);
                }
            }
        }
    }

    public List<ModuleName> getAdcMappingList() {
        return AdcMappingList;
    }

    /**
     * Update-or-append for relay entries. Like the GPO version it carries a high flag, which
     * likewise only applies when an entry for the serial already exists.
     */
    public void addRelayNameSerialMapping(String Name, int Serial, String referenceName, String childInformation, boolean high) {
        final ModuleName mappingEntry = getRelayMappingEntryBySerial(Serial);

        if (mappingEntry != null) {
            mappingEntry.setRelayName(Name);
            mappingEntry.setModuleName(referenceName);
            mappingEntry.setChildInformation(childInformation);
            mappingEntry.setHigh(high);
        } else {
            RelayMappingList.add(new ModuleName(Name, Serial + "", referenceName, childInformation));
        }
    }

    public void updateRelaySerialMapping(String Name, String Serial) {

    }

    public void removeRelayNameSerialMapping(String Serial) {
        if (RelayMappingList.size() > 0) {
            for (int i = 0; i < RelayMappingList.size(); i++) {
                if (RelayMappingList.get(i).getDeviceSerial().equals(Serial)) {
                    RelayMappingList.remove(i);
                }
            }
        }
    }

    /**
     * Same first-match search as the other lists, over the relay entries.
     */
    private ModuleName getRelayMappingEntryBySerial(int Serial) {
        for (ModuleName deviceName : RelayMappingList) {
            if (deviceName.getDeviceSerial() != null) {
                if (deviceName.getDeviceSerial().equals(Serial + "")) {
                    return deviceName;
                }
            }
        }
        return null;
    }

    /**
     * Returns five values in the same order as the GPO lookup, with the relay name first and the
     * high flag last as text.
     */
    public List<String> getRelayNameBySerial(int Serial) {

        ModuleName mappingEntry = getRelayMappingEntryBySerial(Serial);
        List<String> deviceDetailList = new ArrayList<>();

        if (mappingEntry != null) {
            deviceDetailList.add(mappingEntry.getRelayName());
            deviceDetailList.add(mappingEntry.getDeviceSerial());
            deviceDetailList.add(mappingEntry.getModuleName());
            deviceDetailList.add(mappingEntry.getChildInformation());
            deviceDetailList.add(mappingEntry.isHigh() + "");

            return deviceDetailList;
        }

        return null;
    }

    public List<ModuleName> getRelayMappingList() {
        return RelayMappingList;
    }

    // Loads the saved mappings for this device; a fresh model if none were saved, null if loading fails.
    public ModuleModel loadNameMappings(DeviceInfo deviceInfo) {
        // Remains null unless the file parses. The method uses no state of this instance and
        // returns a separate object.
        ModuleModel deviceNameMapper = null;

        // The path joins the OS-specific home path, the device's unique ID, a dot, its PID and
        // ".xml". For ID "A1" and PID 22 it ends in "A1.22.xml". Both save methods build the same
        // path, so a saved model is what this later loads.
        File DeviceNameMappingsFile = new File(OSPath.basedOSTypeHomePath() + deviceInfo.getUniqueID() + "." + deviceInfo.getPid() + ".xml");

        if (DeviceNameMappingsFile.exists()) {
            // try-with-resources closes the stream whether unmarshalling succeeds or throws.
            try (FileInputStream in = new FileInputStream(DeviceNameMappingsFile)) {
                JAXBContext context = JAXBContext.newInstance(ModuleModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                // The document is read through a StAX reader set so that it resolves no external
                // entities and processes no DTDs. JAXB then maps it onto a ModuleModel.
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
                deviceNameMapper = (ModuleModel) unmarshaller.unmarshal(reader);
            } catch (Exception e) {

            }
        } else {
            // No saved file yet, so the result is a model with four empty lists.
            deviceNameMapper = new ModuleModel();
        }
        return deviceNameMapper;
    }

    /**
     * Writes deviceNameMapper, which need not be this instance, as indented UTF-8 XML to the
     * per-device file. FileWriter opens without append, so earlier content is replaced. Exceptions
     * are caught and ignored, so the caller gets no sign of whether the write happened.
     */
    public void saveNameMappings(final ModuleModel deviceNameMapper, final DeviceInfo deviceInfo) {
        try (FileWriter writer = new FileWriter(OSPath.basedOSTypeHomePath() + deviceInfo.getUniqueID() + "." + deviceInfo.getPid() + ".xml", StandardCharsets.UTF_8)) {
            final JAXBContext context = JAXBContext.newInstance(ModuleModel.class);
            final Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(deviceNameMapper, writer);
        } catch (Exception e) {

        }
    }

    /**
     * Same file and same format as saveNameMappings, so whichever of the two runs last determines
     * what is stored.
     */
    public void saveStatusMappings(final ModuleModel deviceNameMapper, final DeviceInfo deviceInfo) {
        try (FileWriter writer = new FileWriter(OSPath.basedOSTypeHomePath() + deviceInfo.getUniqueID() + "." + deviceInfo.getPid() + ".xml", StandardCharsets.UTF_8)) {
            final JAXBContext context = JAXBContext.newInstance(ModuleModel.class);
            final Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(deviceNameMapper, writer);
        } catch (Exception e) {

        }
    }
}
