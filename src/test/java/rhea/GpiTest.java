/*
 * Tests the GPI pane of the application: saved input channels are listed, edited and saved, and
 * polling turns each module's input level into the row's HIGH or LOW text over serial and telnet.
 * Each test builds its channel model with gpi, opens a module through the FxHarness helpers,
 * changes the module's gpio map and waits for the first row to follow. Leaving the GPI feature
 * must stop GpiPollingThread.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import static rhea.FxHarness.*;

import gpi.configuration.GpiPollingThread;

import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import pelbeto.DeviceDB;
import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import standin.ModuleStandIn;

class GpiTest {

    static final String PORT = "/dev/ttyACM43";

    /**
     * Builds a model with one "In n" / "GPI n" mapping per serial under the "Inputs" header, in
     * argument order, so gpi(2) puts channel 2 in row 0, which waitForLevel reads.
     */
    static ModuleModel gpi(int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addGpiNameSerialMapping("In " + serial, serial, "GPI " + serial, "Inputs");
        }
        // Every model also ends with a serial-200 entry that has no names.
        channels.addGpiNameSerialMapping(null, 200, null, "Inputs");
        return channels;
    }

    /** Waits until the row shows the level, as the polling reports it. */
    static void waitForLevel(String level) throws Exception {
        ListView<ModuleName> list = channelList("gpiStackPane");
        waitFor(() -> list.getItems().get(0).getHighName().equals(level));
    }

    @Test
    void paneListsSavedChannelsUnderItsHeader() throws Exception {
        // The expected "[In 1, In 6]" lists only the named channels, not the serial-200 entry.
        savedChannelsShow("GPI", "8 Channel USB GPIO Module", "0800", gpi(1, 6), ModuleName::getGpiName, "[In 1, In 6]", "Inputs");
    }

    @Test
    void addRemoveAndRenameChannelsAreSaved() throws Exception {
        addRemoveAndRename("GPI", "8 Channel USB GPIO Module", "0800", ModuleName::getGpiName, ModuleModel::getGpiMappingList, "0", "2", "7");
    }

    @Test
    void pollingOverSerialFollowsTheInputLevel() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", gpi(2), "GPI");

        // The module's gpio map holds each channel's level, where 1 is reported as HIGH and 0 as
        // LOW.
        module.gpio.put(2, 1);
        waitForLevel("HIGH");
        module.gpio.put(2, 0);
        waitForLevel("LOW");

        // Moving the same device to its ADC feature must stop GPI polling.
        select("Bench", "ADC");
        assertFalse(GpiPollingThread.running);
    }

    @Test
    void unpluggingThePolledModuleLeavesTheWindowWorking() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", gpi(2), "GPI");
        // Waiting for a read of channel 2 ensures polling is under way before the port is
        // unplugged.
        lastCommand(module, "gpio read 2");
        unplug(PORT);
        Thread.sleep(500);

        // Selecting the device and seeing its name shows the window still responds after the
        // polling hit the lost port.
        select("Bench", null);
        waitForText("deviceName", "Bench");
    }

    @Test
    void aRelayOperationPausesPollingUntilItEnds() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", gpi(2), "GPI");
        relayOperationPausesPolling(DeviceDB.getInstance().getGpiPollingThread(), module, "gpio read 2");
    }

    @Test
    void pollingOverTelnetFollowsTheInputLevel() throws Exception {
        ModuleStandIn module = openNetwork("127.0.0.8", "16 Channel Ethernet GPIO Module", gpi(11), "GPI");

        module.gpio.put(11, 1);
        waitForLevel("HIGH");
        module.gpio.put(11, 0);
        waitForLevel("LOW");
        // On the 16-channel Ethernet module, channel 11 is sent as the single hex digit B.
        assertEquals("gpio read B", lastCommand(module, "gpio read"));

        select("Lab", "ADC");
        assertFalse(GpiPollingThread.running);
    }

    @Test
    void channelIsReadInTheFormItsModuleExpects() throws Exception {
        // Expected read forms: the 16-channel USB module takes one hex digit (10 → A), the
        // 64-channel module two zero-padded digits (5 → 05), the pluggable module three digits (4
        // → 004).
        String[][] cases = {
            {"16 Channel USB GPIO Module", "0801", "10", "gpio read A"},
            {"64 Channel USB GPIO Module", "0804", "5", "gpio read 05"},
            {"64 Channel USB GPIO Module", "0804", "12", "gpio read 12"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "4", "gpio read 004"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "15", "gpio read 015"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsb(PORT, c[0], c[1], gpi(Integer.parseInt(c[2])), "GPI");
            assertEquals(c[3], lastCommand(module, "gpio read"), c[0]);
            // Closing the port lets the next case open the same port with another module type.
            switchPort("Bench", PORT, "closed");
        }

        ModuleStandIn poe = openNetwork("127.0.0.9", "16 Channel PoE Relay Module", gpi(5), "GPI");
        // The PoE relay module also takes three digits, so channel 5 is read as 005.
        assertEquals("gpio read 005", lastCommand(poe, "gpio read"));
    }

    @Test
    void removingRowsOfALoggedInModuleKeepsItsPolling() throws Exception {
        ModuleStandIn module = openNetwork("127.0.0.2", "16 Channel Ethernet GPIO Module", gpi(1, 2, 3, 4, 5, 6, 7, 8), "GPI");
        removeRowsWhilePolling("GPI", module, "gpio read ", "1", "2", "3", "4", "5", "6", "7", "8");
    }
}
