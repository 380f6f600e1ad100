package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import adc.configuration.AdcPollingThread;

import deviceinfo.DeviceinfoController;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import pelbeto.DeviceDB;
import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import standin.ModuleStandIn;

class AdcTest {

    static final String PORT = "/dev/ttyACM44";

    /**
     * Besides one named row per given serial, every model built here also holds a row for serial
     * 100 with null names. Even so, paneListsSavedChannelsUnderItsHeader expects only the named
     * rows, for example "[Sensor 0, Sensor 3]" for adc(0, 3).
     */
    static ModuleModel adc(int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addAdcNameSerialMapping("Sensor " + serial, serial, "ADC " + serial, "Analog");
        }
        channels.addAdcNameSerialMapping(null, 100, null, "Analog");
        return channels;
    }

    /**
     * Only row 0 is checked, so each test that uses this saves a single named serial, and that
     * serial's row comes first.
     */
    static void waitForValue(String value) throws Exception {
        ListView<ModuleName> list = channelList("adcStackPane");
        waitFor(() -> value.equals(list.getItems().get(0).getReadAdc()));
    }

    @Test
    void paneListsSavedChannelsUnderItsHeader() throws Exception {
        savedChannelsShow("ADC", "8 Channel USB GPIO Module", "0800", adc(0, 3), ModuleName::getAdcName, "[Sensor 0, Sensor 3]", "Analog");
    }

    @Test
    void addRemoveAndRenameChannelsAreSaved() throws Exception {
        addRemoveAndRename("ADC", "8 Channel USB GPIO Module", "0800", ModuleName::getAdcName, ModuleModel::getAdcMappingList, "0", "1", "2");
    }

    @Test
    void pollingOverSerialFollowsTheValue() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", adc(3), "ADC");

        module.adc.put(3, 512);
        waitForValue("512");
        module.adc.put(3, 1023);
        waitForValue("1023");

        // Selecting another feature of the same device must stop the ADC poller, whose static
        // running flag is then false.
        select("Bench", "GPI");
        assertFalse(AdcPollingThread.running);
    }

    @Test
    void pollingOverTelnetFollowsTheValue() throws Exception {
        ModuleStandIn module = openNetwork("127.0.0.10", "16 Channel Ethernet GPIO Module", adc(4), "ADC");

        module.adc.put(4, 77);
        waitForValue("77");
        module.adc.put(4, 640);
        waitForValue("640");

        select("Lab", "GPI");
        assertFalse(AdcPollingThread.running);
    }

    @Test
    void aRelayOperationPausesPollingUntilItEnds() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", adc(3), "ADC");
        relayOperationPausesPolling(DeviceDB.getInstance().getAdcPollingThread(), module, "adc read 3");
    }

    /**
     * Lab has one ADC channel and Spare has none. Both are logged in, and Spare, logged in last,
     * is the device shown before Lab's ADC pane opens.
     */
    @Test
    void aFailedSendDropsThePolledModuleNotTheDeviceShownBefore() throws Exception {
        networkModule("127.0.0.3");
        networkModule("127.0.0.4");
        clearSettings();
        saveDevice("16 Channel Ethernet GPIO Module", "", "Lab", "127.0.0.3", 2);
        saveChannels(2, "", adc(4));
        saveDevice("16 Channel Ethernet GPIO Module", "", "Spare", "127.0.0.4", 3);
        startRhea();
        login("Lab");
        String lab = selectedKey();
        login("Spare");
        String spare = selectedKey();
        OutputStream link = DeviceinfoController.outstrList.get(lab);
        // Writes still pass through to Lab's link, and only flush fails. The poller's first send
        // for Lab therefore raises an IOException, which must drop Lab's connection and leave
        // Spare's open.
        DeviceinfoController.outstrList.put(lab, new FilterOutputStream(link) {
            @Override
            public void flush() throws IOException {
                throw new IOException("link down");
            }
        });

        select("Lab", "ADC");
        waitFor(() -> !DeviceinfoController.connectionsList.containsKey(lab));
        assertTrue(DeviceinfoController.connectionsList.get(spare).isConnected());
    }

    @Test
    void channelIsReadInTheFormItsModuleExpects() throws Exception {
        // Each case gives the module name, its pid, the channel serial and the exact command
        // expected. For example, serial 10 on the 16 channel USB module is asked for as "A", and
        // serial 5 on the 64 channel module as "05".
        String[][] cases = {
            {"16 Channel USB GPIO Module", "0801", "10", "adc read A"},
            {"64 Channel USB GPIO Module", "0804", "5", "adc read 05"},
            {"64 Channel USB GPIO Module", "0804", "12", "adc read 12"},
            {"8 Channel USB Pluggable GPIO Module", "0808", "3", "adc read 003"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsb(PORT, c[0], c[1], adc(Integer.parseInt(c[2])), "ADC");
            module.adc.put(Integer.parseInt(c[2]), 321);
            waitForValue("321");
            assertEquals(c[3], lastCommand(module, "adc read"), c[0]);
            switchPort("Bench", PORT, "closed");
        }

        // The network pluggable module expects the same three-digit form as the USB pluggable one,
        // so serial 5 becomes "005".
        ModuleStandIn pluggable = openNetwork("127.0.0.11", "16 Channel Ethernet Pluggable GPIO Module", adc(5), "ADC");
        pluggable.adc.put(5, 99);
        waitForValue("99");
        assertEquals("adc read 005", lastCommand(pluggable, "adc read"));
    }

    @Test
    void removingRowsOfALoggedInModuleKeepsItsPolling() throws Exception {
        // Seven rows are saved, and the helper removes row 6, then rows 1 to 5. The read prefix
        // ends in a space, so "adc read 1" cannot match a command for another channel that merely
        // starts with it.
        ModuleStandIn module = openNetwork("127.0.0.2", "16 Channel Ethernet GPIO Module", adc(0, 1, 2, 3, 4, 5, 6), "ADC");
        removeRowsWhilePolling("ADC", module, "adc read ", "0", "1", "2", "3", "4", "5", "6");
    }
}
