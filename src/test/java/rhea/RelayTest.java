/*
 * Drives the relay pane against ModuleStandIn modules over USB serial and telnet. It checks the
 * command each switch sends, that polling mirrors the module's own state, and what gets saved. Two
 * tests hold a monitor the poller writes under, to freeze it mid-pass and check what the JavaFX
 * side does meanwhile. RelayPollingThread.running is static state shared across tests, so polling
 * tests end by selecting the bare device and checking that polling stopped.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import deviceinfo.DeviceListNode;
import deviceinfo.DeviceinfoController;

import java.io.DataOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javafx.scene.control.ListView;
import javafx.scene.control.TreeItem;

import org.apache.commons.net.telnet.TelnetClient;
import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import relay.configuration.RelayConfigurationViewController;
import relay.configuration.RelayPollingThread;

import standin.ModuleStandIn;

class RelayTest {

    static final String PORT = "/dev/ttyACM45";

    /**
     * Each serial becomes a mapping named "Load n", labelled "RELAY n" in group "Relays" and not
     * high, and a nameless mapping for serial 100 is appended after them. So relays(0, 7) holds
     * three mappings, yet the pane is expected to list only "[Load 0, Load 7]".
     */
    static ModuleModel relays(int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addRelayNameSerialMapping("Load " + serial, serial, "RELAY " + serial, "Relays", false);
        }
        channels.addRelayNameSerialMapping(null, 100, null, "Relays", false);
        return channels;
    }

    static void waitForState(String state) throws Exception {
        ListView<ModuleName> list = channelList("relayStackPane");
        waitFor(() -> list.getItems().get(0).getHighName().equals(state));
    }

    /** Switches the relay ON, then OFF once the polling shows it ON, past any reading taken before the switch. */
    static void switchOnAndOff(ModuleStandIn module, int serial) throws Exception {
        toggle(row("relayStackPane", 0).get(3));
        // getOrDefault is used because the module's map has no entry for a relay until its first
        // on or off command, and a plain get would unbox null.
        waitFor(() -> module.relays.getOrDefault(serial, false));
        Thread.sleep(300);
        waitForState("ON");
        toggle(row("relayStackPane", 0).get(3));
        waitFor(() -> !module.relays.get(serial));
    }

    /** A change made on the module shows in the pane. */
    static void pollingFollows(ModuleStandIn module, int serial) throws Exception {
        // The module's state is set directly, with no command from the application, so only
        // polling can carry it into the pane.
        module.relays.put(serial, true);
        waitForState("ON");
        module.relays.put(serial, false);
        waitForState("OFF");
    }

    @Test
    void paneListsSavedRelaysUnderItsHeader() throws Exception {
        savedChannelsShow("RELAY", "8 Channel USB Relay Module", "0C02", relays(0, 7), ModuleName::getRelayName, "[Load 0, Load 7]", "Relays");
    }

    @Test
    void addRemoveAndRenameRelaysAreSaved() throws Exception {
        addRemoveAndRename("RELAY", "8 Channel USB Relay Module", "0C02", ModuleName::getRelayName, ModuleModel::getRelayMappingList, "1", "2", "3");
    }

    @Test
    void namesLeftOpenWhenAnotherDeviceIsSelectedAreNotSavedToIt() throws Exception {
        namesLeftOpenStayWithTheirPane("RELAY", "8 Channel USB Relay Module", "0C02", relays(0, 7), relays(5));
    }

    @Test
    void switchingAndPollingOverSerial() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB Relay Module", "0C02", relays(2), "RELAY");

        switchOnAndOff(module, 2);
        assertEquals("relay on 2", lastCommand(module, "relay on"));
        assertFalse(savedChannels(1, "0C02").getRelayMappingList().get(0).isHigh());

        pollingFollows(module, 2);
        assertEquals("relay read 2", lastCommand(module, "relay read"));

        // Selecting the device row with no feature leaves the relay pane, and that must stop the
        // polling thread.
        select("Bench", null);
        assertFalse(RelayPollingThread.running);
    }

    @Test
    void switchingAnUnpluggedModuleIsNeitherShownNorSaved() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB Relay Module", "0C02", relays(2), "RELAY");
        // The returned command is unused; the call serves to let polling read relay 2 before the
        // port is unplugged.
        lastCommand(module, "relay read 2");
        unplug(PORT);

        toggle(row("relayStackPane", 0).get(3));
        // The half-second gives any wrongful update time to reach the row and the saved settings
        // before both are checked.
        Thread.sleep(500);
        assertEquals("OFF", fx(() -> channelList("relayStackPane").getItems().get(0).getHighName()));
        assertFalse(savedChannels(1, "0C02").getRelayMappingList().get(0).isHigh());
    }

    @Test
    void switchingOverTelnetAndPollingStatusXml() throws Exception {
        ModuleStandIn module = openNetwork("127.0.0.12", "8 Channel Ethernet Relay Module", relays(4), "RELAY", "channels=16");

        switchOnAndOff(module, 4);
        assertEquals("relay on 4", lastCommand(module, "relay on"));
        assertTrue(lastCommand(module, "relay off").equals("relay off 4"));

        pollingFollows(module, 4);

        select("Lab", null);
        assertFalse(RelayPollingThread.running);
    }

    @Test
    void connectOnADeviceSelectedFromAPollingNetworkPaneLogsInToItsOwnModule() throws Exception {
        // The relay module at .14 and the GPIO module at .15 carry different IDs, so the ID shown
        // after connecting tells which module the login reached; Spare's is NETB0001.
        networkModule("127.0.0.14", "id=RELA0001", "channels=16");
        networkModule("127.0.0.15", "id=NETB0001");
        clearSettings();
        saveDevice("8 Channel Ethernet Relay Module", "", "Lab", "127.0.0.14", 2);
        saveChannels(2, "", relays(0, 4));
        saveDevice("16 Channel Ethernet GPIO Module", "", "Spare", "127.0.0.15", 3);
        startRhea();
        login("Lab");
        // The telnet client is looked up by the selected device's key: it is the one the Lab login
        // opened and the relay poller sends through.
        TelnetClient telnet = DeviceinfoController.connectionsList.get(selectedKey());
        TreeItem<DeviceListNode> spare = fx(() -> RheaController.treeViewDevices.getRoot().getChildren().get(1));
        synchronized (telnet) { // the poller's write after the first row's status.xml waits, so the second row is still to come
            select("Lab", "RELAY");
            // Once some thread is blocked on the client's monitor, the poller is known to be
            // mid-pass, so the selection change below lands while polling runs.
            waitUntilAThreadWaitsOn(lockName(telnet));
            // This must not wait for the JavaFX thread, which blocks stopping the poller until
            // this thread releases the monitor.
            later(() -> RheaController.treeViewDevices.getSelectionModel().select(spare));
            waitUntilAThreadWaitsOn("java.lang.Thread@"); // the JavaFX thread, stopping the poller
        }
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
        assertEquals("NETB0001", text("userID"));
    }

    /** Waits, without the JavaFX thread, until a thread waits on a lock whose name (class@hash) starts so. */
    static void waitUntilAThreadWaitsOn(String lockName) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Threads that are not blocked have no lock name; String.valueOf turns that into
            // "null", which starts none of the names passed here.
            if (Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(true, false)).anyMatch(t -> String.valueOf(t.getLockName()).startsWith(lockName))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no thread waits on " + lockName);
    }

    /**
     * Builds the class@hex-identity-hash form that thread dumps report, so a blocked thread can be
     * matched to this exact object, not just its class.
     */
    static String lockName(Object lock) {
        return lock.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(lock));
    }

    @Test
    void addingARowStopsPollingBeforeTheListIsReplaced() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB Relay Module", "0C02", relays(2), "RELAY");
        lastCommand(module, "relay read 2");
        ListView<ModuleName> polled = channelList("relayStackPane");
        // The port's output stream is found in outsList under the name of the selected feature
        // row's parent device; the poller writes to it.
        DataOutputStream port = fx(() -> DeviceinfoController.outsList.get(
                RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getParent().getValue().toString()));
        synchronized (port) { // the poller's next write to the port waits, so its pass cannot end
            waitUntilAThreadWaitsOn(lockName(port));
            addChannels("3");
            Thread.sleep(1000);
            assertSame(polled, RelayConfigurationViewController.relaylistView, "the list was replaced while polling ran");
        }
        // After the monitor is released, the poller's pass ends and the list is replaced, now
        // holding relay 2 and the added relay 3.
        waitFor(() -> RelayConfigurationViewController.relaylistView.getItems().size() == 2);
    }

    @Test
    void relayIsSwitchedInTheFormItsModuleExpects() throws Exception {
        // Each case gives a module name, product code, relay serial and the expected command. The
        // 64-channel module pads to two digits (5 gives 05), the 32-channel DPST module pads to
        // three (12 gives 012), and the 16-channel module sends a letter for 10.
        String[][] cases = {
            {"64 Channel USB Relay Module", "0C0E", "5", "relay on 05"},
            {"64 Channel USB Relay Module", "0C0E", "12", "relay on 12"},
            {"32 Channel USB Relay (DPST) Module", "0C10", "5", "relay on 005"},
            {"32 Channel USB Relay (DPST) Module", "0C10", "12", "relay on 012"},
            {"16 Channel USB Relay Module", "0C03", "10", "relay on A"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsb(PORT, c[0], c[1], relays(Integer.parseInt(c[2])), "RELAY");
            toggle(row("relayStackPane", 0).get(3));
            assertEquals(c[3], lastCommand(module, "relay on"), c[0]);
            switchPort("Bench", PORT, "closed");
        }

        ModuleStandIn poe = openNetwork("127.0.0.13", "16 Channel PoE Relay Module", relays(12), "RELAY", "channels=16");
        toggle(row("relayStackPane", 0).get(3));
        assertEquals("relay on 012", lastCommand(poe, "relay on"));
    }
}
