package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import gpo.configuration.GpoPollingThread;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import standin.ModuleStandIn;

class GpoTest {

    static final String PORT = "/dev/ttyACM42";

    static void saveGpo(int uniqueID, String pid, int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addGpoNameSerialMapping("Out " + serial, serial, "GPO " + serial, "Outputs", false);
        }
        channels.addGpoNameSerialMapping(null, 200, null, "Outputs", false);
        saveChannels(uniqueID, pid, channels);
    }

    /** Starts with one USB device whose GPO pane is open and connected to a serial stand-in. */
    static ModuleStandIn openUsbGpo(String name, String pid, int... serials) throws Exception {
        ModuleStandIn module = serialModule(PORT);
        clearSettings();
        saveDevice(name, pid, "Bench", PORT, 1);
        saveGpo(1, pid, serials);
        startRhea();
        select("Bench", null);
        press(node("connect"));
        waitForText("connectionStatus", "Serial port (" + PORT + ") opened successfully.");
        select("Bench", "GPO");
        return module;
    }

    static String switchState(int row) throws Exception {
        Node toggle = row("gpoStackPane", row).get(3);
        return fx(() -> ((Labeled) toggle).getText());
    }

    @Test
    void paneListsSavedChannelsUnderItsHeader() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        saveGpo(1, "0800", 2, 5);
        startRhea();

        select("Bench", "GPO");

        assertEquals("[Out 2, Out 5]", rowNames("gpoStackPane", ModuleName::getName).toString());
        assertEquals("Outputs", text("gpoName"));
    }

    @Test
    void addRemoveAndRenameChannelsAreSaved() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        startRhea();
        select("Bench", "GPO");

        addChannels("1", "4", "6");
        waitFor(() -> savedChannels(1, "0800").getGpoMappingList().size() == 3);
        assertEquals("[GPO 1, GPO 4, GPO 6]", rowNames("gpoStackPane", ModuleName::getName).toString());

        removeCheckedChannels("4");
        ListView<ModuleName> list = channelList("gpoStackPane");
        fx(() -> { list.getSelectionModel().select(0); return null; });
        clickLater(node("removeDeviceChild"));
        answer("Are you sure want to delete GPO 1 ?", ButtonType.YES);
        assertEquals("[GPO 6]", rowNames("gpoStackPane", ModuleName::getName).toString());

        renameHeader("Gpo", "Outputs");
        renameRow("gpoStackPane", 0, "Lamp", KeyCode.ENTER);
        renameRow("gpoStackPane", 0, "Ignored", KeyCode.ESCAPE);

        select("Bench", null);
        select("Bench", "GPO");
        assertEquals("[Lamp]", rowNames("gpoStackPane", ModuleName::getName).toString());
        assertEquals("Outputs", text("gpoName"));
        assertEquals("[6, 200]", savedChannels(1, "0800").getGpoMappingList().stream().map(ModuleName::getDeviceSerial).toList().toString());
    }

    @Test
    void switchingOverSerialSetsTheOutputAndPollingKeepsTheRowInStep() throws Exception {
        ModuleStandIn module = openUsbGpo("8 Channel USB GPIO Module", "0800", 3);

        toggle(row("gpoStackPane", 0).get(3));
        assertEquals("ON", switchState(0));
        assertTrue(module.commands.contains("gpio set 3"));
        assertEquals(1, module.gpio.get(3));
        assertTrue(savedChannels(1, "0800").getGpoMappingList().get(0).isHigh());

        ListView<ModuleName> list = channelList("gpoStackPane");
        fx(() -> { list.getItems().get(0).setHighName("OFF"); return null; });
        waitFor(() -> list.getItems().get(0).getHighName().equals("ON"));

        toggle(row("gpoStackPane", 0).get(3));
        assertEquals("OFF", switchState(0));
        assertEquals(0, module.gpio.get(3));

        select("Bench", "GPI");
        assertFalse(GpoPollingThread.running);
    }

    @Test
    void switchingOverTelnetSetsTheOutput() throws Exception {
        ModuleStandIn module = networkModule("127.0.0.7");
        clearSettings();
        saveDevice("16 Channel Ethernet GPIO Module", "", "Lab", "127.0.0.7", 2);
        saveGpo(2, "", 12);
        startRhea();
        select("Lab", null);
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
        select("Lab", "GPO");

        toggle(row("gpoStackPane", 0).get(3));
        waitFor(() -> module.gpio.getOrDefault(12, 0) == 1);
        assertEquals("ON", switchState(0));
        assertTrue(module.commands.contains("gpio set C"));
        toggle(row("gpoStackPane", 0).get(3));
        waitFor(() -> module.gpio.get(12) == 0);
    }

    @Test
    void channelIsSentInTheFormItsModuleExpects() throws Exception {
        String[][] cases = {
            {"16 Channel USB GPIO Module", "0801", "10", "gpio set A"},
            {"64 Channel USB GPIO Module", "0804", "5", "gpio set 05"},
            {"64 Channel USB GPIO Module", "0804", "12", "gpio set 12"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "4", "gpio set 004"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "15", "gpio set 015"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsbGpo(c[0], c[1], Integer.parseInt(c[2]));
            toggle(row("gpoStackPane", 0).get(3));
            List<String> commands = module.commands;
            assertEquals(c[3], commands.get(commands.size() - 1), c[0]);
            select("Bench", null);
            press(node("connect"));
            waitForText("connectionStatus", "Serial port (" + PORT + ") closed successfully.");
        }
    }
}
