package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import relay.configuration.RelayPollingThread;

import standin.ModuleStandIn;

class RelayTest {

    static final String PORT = "/dev/ttyACM45";

    static void saveRelays(int uniqueID, String pid, int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addRelayNameSerialMapping("Load " + serial, serial, "RELAY " + serial, "Relays", false);
        }
        channels.addRelayNameSerialMapping(null, 100, null, "Relays", false);
        saveChannels(uniqueID, pid, channels);
    }

    static ModuleStandIn openUsbRelays(String name, String pid, int... serials) throws Exception {
        ModuleStandIn module = serialModule(PORT);
        clearSettings();
        saveDevice(name, pid, "Bench", PORT, 1);
        saveRelays(1, pid, serials);
        startRhea();
        select("Bench", null);
        press(node("connect"));
        waitForText("connectionStatus", "Serial port (" + PORT + ") opened successfully.");
        select("Bench", "RELAY");
        return module;
    }

    static ModuleStandIn openNetworkRelays(String address, String name, int... serials) throws Exception {
        ModuleStandIn module = networkModule(address, "channels=16");
        clearSettings();
        saveDevice(name, "", "Lab", address, 2);
        saveRelays(2, "", serials);
        startRhea();
        select("Lab", null);
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
        select("Lab", "RELAY");
        return module;
    }

    static void waitForState(int row, String state) throws Exception {
        ListView<ModuleName> list = channelList("relayStackPane");
        waitFor(() -> list.getItems().get(row).getHighName().equals(state));
    }

    /** Waits for the polling to show the relay ON, past any reading taken before the switch. */
    static void settled() throws Exception {
        Thread.sleep(300);
        waitForState(0, "ON");
    }

    static String lastCommand(ModuleStandIn module, String start) throws Exception {
        waitFor(() -> module.commands.stream().anyMatch(c -> c.startsWith(start)));
        List<String> commands = module.commands;
        return commands.stream().filter(c -> c.startsWith(start)).reduce((a, b) -> b).get();
    }

    @Test
    void paneListsSavedRelaysUnderItsHeader() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB Relay Module", "0C02", "Bench", PORT, 1);
        saveRelays(1, "0C02", 0, 7);
        startRhea();

        select("Bench", "RELAY");

        assertEquals("[Load 0, Load 7]", rowNames("relayStackPane", ModuleName::getRelayName).toString());
        assertEquals("Relays", text("relayName"));
    }

    @Test
    void addRemoveAndRenameRelaysAreSaved() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB Relay Module", "0C02", "Bench", PORT, 1);
        startRhea();
        select("Bench", "RELAY");

        addChannels("1", "2", "3");
        waitFor(() -> savedChannels(1, "0C02").getRelayMappingList().size() == 3);
        assertEquals("[RELAY 1, RELAY 2, RELAY 3]", rowNames("relayStackPane", ModuleName::getRelayName).toString());

        removeCheckedChannels("2");
        ListView<ModuleName> list = channelList("relayStackPane");
        fx(() -> { list.getSelectionModel().select(0); return null; });
        clickLater(node("removeDeviceChild"));
        answer("Are you sure want to delete RELAY 1 ?", ButtonType.YES);
        assertEquals("[RELAY 3]", rowNames("relayStackPane", ModuleName::getRelayName).toString());

        renameHeader("Relay", "Relays");
        renameRow("relayStackPane", 0, "Pump", KeyCode.ENTER);

        select("Bench", null);
        select("Bench", "RELAY");
        assertEquals("[Pump]", rowNames("relayStackPane", ModuleName::getRelayName).toString());
        assertEquals("Relays", text("relayName"));
    }

    @Test
    void switchingAndPollingOverSerial() throws Exception {
        ModuleStandIn module = openUsbRelays("8 Channel USB Relay Module", "0C02", 2);

        toggle(row("relayStackPane", 0).get(3));
        waitFor(() -> module.relays.getOrDefault(2, false));
        assertEquals("relay on 2", lastCommand(module, "relay on"));
        assertTrue(savedChannels(1, "0C02").getRelayMappingList().get(0).isHigh());
        settled();
        toggle(row("relayStackPane", 0).get(3));
        waitFor(() -> !module.relays.get(2));

        module.relays.put(2, true);
        waitForState(0, "ON");
        module.relays.put(2, false);
        waitForState(0, "OFF");
        assertEquals("relay read 2", lastCommand(module, "relay read"));

        select("Bench", null);
        assertFalse(RelayPollingThread.running);
    }

    @Test
    void switchingOverTelnetAndPollingStatusXml() throws Exception {
        ModuleStandIn module = openNetworkRelays("127.0.0.12", "8 Channel Ethernet Relay Module", 4);

        toggle(row("relayStackPane", 0).get(3));
        waitFor(() -> module.relays.getOrDefault(4, false));
        assertEquals("relay on 4", lastCommand(module, "relay on"));
        settled();
        toggle(row("relayStackPane", 0).get(3));
        waitFor(() -> !module.relays.get(4));

        module.relays.put(4, true);
        waitForState(0, "ON");
        module.relays.put(4, false);
        waitForState(0, "OFF");

        select("Lab", null);
        assertFalse(RelayPollingThread.running);
    }

    @Test
    void relayIsSwitchedInTheFormItsModuleExpects() throws Exception {
        String[][] cases = {
            {"64 Channel USB Relay Module", "0C0E", "5", "relay on 05"},
            {"64 Channel USB Relay Module", "0C0E", "12", "relay on 12"},
            {"32 Channel USB Relay (DPST) Module", "0C10", "5", "relay on 005"},
            {"32 Channel USB Relay (DPST) Module", "0C10", "12", "relay on 012"},
            {"16 Channel USB Relay Module", "0C03", "10", "relay on A"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsbRelays(c[0], c[1], Integer.parseInt(c[2]));
            toggle(row("relayStackPane", 0).get(3));
            assertEquals(c[3], lastCommand(module, "relay on"), c[0]);
            select("Bench", null);
            press(node("connect"));
            waitForText("connectionStatus", "Serial port (" + PORT + ") closed successfully.");
        }

        ModuleStandIn poe = openNetworkRelays("127.0.0.13", "16 Channel PoE Relay Module", 12);
        toggle(row("relayStackPane", 0).get(3));
        assertEquals("relay on 012", lastCommand(poe, "relay on"));
    }
}
