package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import static rhea.FxHarness.*;

import gpi.configuration.GpiPollingThread;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import standin.ModuleStandIn;

class GpiTest {

    static final String PORT = "/dev/ttyACM43";

    static void saveGpi(int uniqueID, String pid, int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addGpiNameSerialMapping("In " + serial, serial, "GPI " + serial, "Inputs");
        }
        channels.addGpiNameSerialMapping(null, 200, null, "Inputs");
        saveChannels(uniqueID, pid, channels);
    }

    static ModuleStandIn openUsbGpi(String name, String pid, int... serials) throws Exception {
        ModuleStandIn module = serialModule(PORT);
        clearSettings();
        saveDevice(name, pid, "Bench", PORT, 1);
        saveGpi(1, pid, serials);
        startRhea();
        select("Bench", null);
        press(node("connect"));
        waitForText("connectionStatus", "Serial port (" + PORT + ") opened successfully.");
        select("Bench", "GPI");
        return module;
    }

    static ModuleStandIn openNetworkGpi(String address, String name, int... serials) throws Exception {
        ModuleStandIn module = networkModule(address);
        clearSettings();
        saveDevice(name, "", "Lab", address, 2);
        saveGpi(2, "", serials);
        startRhea();
        select("Lab", null);
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
        select("Lab", "GPI");
        return module;
    }

    /** Waits until the row shows the level, as the polling reports it. */
    static void waitForLevel(int row, String level) throws Exception {
        ListView<ModuleName> list = channelList("gpiStackPane");
        waitFor(() -> list.getItems().get(row).getHighName().equals(level));
    }

    @Test
    void paneListsSavedChannelsUnderItsHeader() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        saveGpi(1, "0800", 1, 6);
        startRhea();

        select("Bench", "GPI");

        assertEquals("[In 1, In 6]", rowNames("gpiStackPane", ModuleName::getGpiName).toString());
        assertEquals("Inputs", text("gpiName"));
    }

    @Test
    void addRemoveAndRenameChannelsAreSaved() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        startRhea();
        select("Bench", "GPI");

        addChannels("0", "2", "7");
        waitFor(() -> savedChannels(1, "0800").getGpiMappingList().size() == 3);
        assertEquals("[GPI 0, GPI 2, GPI 7]", rowNames("gpiStackPane", ModuleName::getGpiName).toString());

        removeCheckedChannels("2");
        ListView<ModuleName> list = channelList("gpiStackPane");
        fx(() -> { list.getSelectionModel().select(0); return null; });
        clickLater(node("removeDeviceChild"));
        answer("Are you sure want to delete GPI 0 ?", ButtonType.YES);
        assertEquals("[GPI 7]", rowNames("gpiStackPane", ModuleName::getGpiName).toString());

        renameHeader("Gpi", "Inputs");
        renameRow("gpiStackPane", 0, "Door", KeyCode.ENTER);

        select("Bench", null);
        select("Bench", "GPI");
        assertEquals("[Door]", rowNames("gpiStackPane", ModuleName::getGpiName).toString());
        assertEquals("Inputs", text("gpiName"));
    }

    @Test
    void pollingOverSerialFollowsTheInputLevel() throws Exception {
        ModuleStandIn module = openUsbGpi("8 Channel USB GPIO Module", "0800", 2);

        module.gpio.put(2, 1);
        waitForLevel(0, "HIGH");
        module.gpio.put(2, 0);
        waitForLevel(0, "LOW");

        select("Bench", "ADC");
        assertFalse(GpiPollingThread.running);
    }

    @Test
    void pollingOverTelnetFollowsTheInputLevel() throws Exception {
        ModuleStandIn module = openNetworkGpi("127.0.0.8", "16 Channel Ethernet GPIO Module", 11);

        module.gpio.put(11, 1);
        waitForLevel(0, "HIGH");
        module.gpio.put(11, 0);
        waitForLevel(0, "LOW");
        assertEquals("gpio read B", module.commands.get(module.commands.size() - 1));

        select("Lab", "ADC");
        assertFalse(GpiPollingThread.running);
    }

    static String lastRead(ModuleStandIn module) throws Exception {
        waitFor(() -> module.commands.stream().anyMatch(c -> c.startsWith("gpio read")));
        List<String> commands = module.commands;
        return commands.get(commands.size() - 1);
    }

    @Test
    void channelIsReadInTheFormItsModuleExpects() throws Exception {
        String[][] cases = {
            {"16 Channel USB GPIO Module", "0801", "10", "gpio read A"},
            {"64 Channel USB GPIO Module", "0804", "5", "gpio read 05"},
            {"64 Channel USB GPIO Module", "0804", "12", "gpio read 12"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "4", "gpio read 004"},
            {"16 Channel USB Pluggable GPIO Module", "0809", "15", "gpio read 015"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsbGpi(c[0], c[1], Integer.parseInt(c[2]));
            assertEquals(c[3], lastRead(module), c[0]);
            select("Bench", null);
            press(node("connect"));
            waitForText("connectionStatus", "Serial port (" + PORT + ") closed successfully.");
        }

        ModuleStandIn poe = openNetworkGpi("127.0.0.9", "16 Channel PoE Relay Module", 5);
        assertEquals("gpio read 005", lastRead(poe));
    }
}
