/*
 * Tests the GPO pane: saved output channels are listed, edited and kept with their own device, and
 * toggling a row's switch sends a "gpio set" command and records the new state. The test builds
 * its channel model with gpo, opens a module, toggles the switch in column 3 of row 0 and checks
 * the module's command, the module's gpio map and the saved mappings. Polling is expected to
 * rewrite the row from the module's real level, and leaving the GPO feature must stop
 * GpoPollingThread.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import gpo.configuration.GpoPollingThread;

import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import standin.ModuleStandIn;

class GpoTest {

    static final String PORT = "/dev/ttyACM42";

    /**
     * Each serial gets an "Out n" / "GPO n" mapping under "Outputs" whose last argument, the
     * recorded switch state, starts false, and a serial-200 entry without names follows them.
     */
    static ModuleModel gpo(int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addGpoNameSerialMapping("Out " + serial, serial, "GPO " + serial, "Outputs", false);
        }
        channels.addGpoNameSerialMapping(null, 200, null, "Outputs", false);
        return channels;
    }

    /**
     * Reads the switch text in column 3 of the first row, wrapping any checked exception so
     * callers need not handle one.
     */
    static String switchState() {
        try {
            return ((Labeled) row("gpoStackPane", 0).get(3)).getText();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the first row's switch shows the state. */
    static void waitForShown(String state) throws Exception {
        ListView<ModuleName> list = channelList("gpoStackPane");
        waitFor(() -> list.getItems().get(0).getHighName().equals(state));
    }

    @Test
    void paneListsSavedChannelsUnderItsHeader() throws Exception {
        savedChannelsShow("GPO", "8 Channel USB GPIO Module", "0800", gpo(2, 5), ModuleName::getName, "[Out 2, Out 5]", "Outputs");
    }

    @Test
    void addRemoveAndRenameChannelsAreSaved() throws Exception {
        addRemoveAndRename("GPO", "8 Channel USB GPIO Module", "0800", ModuleName::getName, ModuleModel::getGpoMappingList, "1", "4", "6");
    }

    @Test
    void namesLeftOpenWhenAnotherDeviceIsSelectedAreNotSavedToIt() throws Exception {
        namesLeftOpenStayWithTheirPane("GPO", "8 Channel USB GPIO Module", "0800", gpo(3, 5), gpo(7));
    }

    @Test
    void switchingOverSerialSetsTheOutputAndPollingKeepsTheRowInStep() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", gpo(3), "GPO");

        toggle(row("gpoStackPane", 0).get(3));
        // The switch shows ON before the command is checked, so the command has already been sent.
        waitFor(() -> switchState().equals("ON"));
        assertEquals("gpio set 3", lastCommand(module, "gpio"));
        waitFor(() -> module.gpio.get(3) == 1); // the module applies the command after recording it
        // The saved mapping's isHigh holds the state recorded by the switch, here true after
        // turning it ON.
        assertTrue(savedChannels(1, "0800").getGpoMappingList().get(0).isHigh());

        ListView<ModuleName> list = channelList("gpoStackPane");
        // Writing OFF into the row on the FX thread fakes a stale display, and polling must
        // restore ON from the module's level.
        fx(() -> { list.getItems().get(0).setHighName("OFF"); return null; });
        waitFor(() -> list.getItems().get(0).getHighName().equals("ON"));

        toggle(row("gpoStackPane", 0).get(3));
        waitFor(() -> switchState().equals("OFF"));
        waitFor(() -> module.gpio.get(3) == 0);

        // Moving to the GPI feature must stop GPO polling.
        select("Bench", "GPI");
        assertFalse(GpoPollingThread.running);
    }

    @Test
    void switchingOverTelnetSetsTheOutput() throws Exception {
        ModuleStandIn module = openNetwork("127.0.0.7", "16 Channel Ethernet GPIO Module", gpo(12), "GPO");

        toggle(row("gpoStackPane", 0).get(3));
        // getOrDefault is used because channel 12 may have no entry in the map before its first
        // set.
        waitFor(() -> module.gpio.getOrDefault(12, 0) == 1);
        waitFor(() -> switchState().equals("ON"));
        // Channel 12 on the 16-channel Ethernet module is sent as the hex digit C.
        assertEquals("gpio set C", lastCommand(module, "gpio"));
        toggle(row("gpoStackPane", 0).get(3));
        waitFor(() -> module.gpio.get(12) == 0);
    }

    @Test
    void channelIsSentInTheFormItsModuleExpects() throws Exception {
        // Same forms as for reads, one hex digit, two digits or three digits by module type, so
        // channel 15 on the pluggable module is sent as 015.
        String[][] cases = {
            {"16 Channel USB GPIO Module", "0801", "10", "gpio set A"},
            {"64 Channel USB GPIO Module", "0804", "5", "gpio set 05"},
            {"64 Channel USB GPIO Module", "0804", "12", "gpio set 12"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "4", "gpio set 004"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "15", "gpio set 015"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsb(PORT, c[0], c[1], gpo(Integer.parseInt(c[2])), "GPO");
            toggle(row("gpoStackPane", 0).get(3));
            assertEquals(c[3], lastCommand(module, "gpio"), c[0]);
            // Closing the port lets the next case reuse it.
            switchPort("Bench", PORT, "closed");
        }
    }

    @Test
    void eachRowShowsItsOwnDevicesRecordedState() throws Exception {
        // Both modules are started before the settings are saved and the application starts, so
        // each device can connect.
        serialModule(PORT);
        networkModule("127.0.0.6");
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        saveChannels(1, "0800", gpo(3));
        saveDevice("16 Channel Ethernet GPIO Module", "", "Lab", "127.0.0.6", 2);
        // Lab's model adds a serial-3 entry recorded ON, unlike Bench's model where it stays
        // false.
        ModuleModel savedOn = gpo(3);
        savedOn.addGpoNameSerialMapping("Out 3", 3, "GPO 3", "Outputs", true); // as its switch records ON
        saveChannels(2, "", savedOn);
        startRhea();
        switchPort("Bench", PORT, "opened");
        login("Lab");

        select("Lab", "GPO");
        // Lab's row shows ON from its saved state alone.
        waitForShown("ON");
        // Bench is turned ON and then OFF, which must not change Lab's recorded state.
        select("Bench", "GPO");
        toggle(row("gpoStackPane", 0).get(3));
        waitForShown("ON");
        toggle(row("gpoStackPane", 0).get(3));
        waitForShown("OFF");
        select("Lab", "GPO");
        ListView<ModuleName> list = channelList("gpoStackPane");
        // Blanking Lab's row and waiting for ON shows the row is refilled from Lab's own state,
        // not from Bench's last OFF.
        fx(() -> { list.getItems().get(0).setHighName(""); return null; });
        waitForShown("ON");
    }
}
