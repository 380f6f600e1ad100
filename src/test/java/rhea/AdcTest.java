package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import static rhea.FxHarness.*;

import adc.configuration.AdcPollingThread;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import standin.ModuleStandIn;

class AdcTest {

    static final String PORT = "/dev/ttyACM44";

    static void saveAdc(int uniqueID, String pid, int... serials) {
        ModuleModel channels = new ModuleModel();
        for (int serial : serials) {
            channels.addAdcNameSerialMapping("Sensor " + serial, serial, "ADC " + serial, "Analog");
        }
        channels.addAdcNameSerialMapping(null, 100, null, "Analog");
        saveChannels(uniqueID, pid, channels);
    }

    static ModuleStandIn openUsbAdc(String name, String pid, int... serials) throws Exception {
        ModuleStandIn module = serialModule(PORT);
        clearSettings();
        saveDevice(name, pid, "Bench", PORT, 1);
        saveAdc(1, pid, serials);
        startRhea();
        select("Bench", null);
        press(node("connect"));
        waitForText("connectionStatus", "Serial port (" + PORT + ") opened successfully.");
        select("Bench", "ADC");
        return module;
    }

    static ModuleStandIn openNetworkAdc(String address, String name, int... serials) throws Exception {
        ModuleStandIn module = networkModule(address);
        clearSettings();
        saveDevice(name, "", "Lab", address, 2);
        saveAdc(2, "", serials);
        startRhea();
        select("Lab", null);
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
        select("Lab", "ADC");
        return module;
    }

    static void waitForValue(int row, String value) throws Exception {
        ListView<ModuleName> list = channelList("adcStackPane");
        waitFor(() -> value.equals(list.getItems().get(row).getReadAdc()));
    }

    @Test
    void paneListsSavedChannelsUnderItsHeader() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        saveAdc(1, "0800", 0, 3);
        startRhea();

        select("Bench", "ADC");

        assertEquals("[Sensor 0, Sensor 3]", rowNames("adcStackPane", ModuleName::getAdcName).toString());
        assertEquals("Analog", text("adcName"));
    }

    @Test
    void addRemoveAndRenameChannelsAreSaved() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        startRhea();
        select("Bench", "ADC");

        addChannels("0", "1", "2");
        waitFor(() -> savedChannels(1, "0800").getAdcMappingList().size() == 3);
        assertEquals("[ADC 0, ADC 1, ADC 2]", rowNames("adcStackPane", ModuleName::getAdcName).toString());

        removeCheckedChannels("1");
        ListView<ModuleName> list = channelList("adcStackPane");
        fx(() -> { list.getSelectionModel().select(0); return null; });
        clickLater(node("removeDeviceChild"));
        answer("Are you sure want to delete ADC 0 ?", ButtonType.YES);
        assertEquals("[ADC 2]", rowNames("adcStackPane", ModuleName::getAdcName).toString());

        renameHeader("Adc", "Analog");
        renameRow("adcStackPane", 0, "Pressure", KeyCode.ENTER);

        select("Bench", null);
        select("Bench", "ADC");
        assertEquals("[Pressure]", rowNames("adcStackPane", ModuleName::getAdcName).toString());
        assertEquals("Analog", text("adcName"));
    }

    @Test
    void pollingOverSerialFollowsTheValue() throws Exception {
        ModuleStandIn module = openUsbAdc("8 Channel USB GPIO Module", "0800", 3);

        module.adc.put(3, 512);
        waitForValue(0, "512");
        module.adc.put(3, 1023);
        waitForValue(0, "1023");

        select("Bench", "GPI");
        assertFalse(AdcPollingThread.running);
    }

    @Test
    void pollingOverTelnetFollowsTheValue() throws Exception {
        ModuleStandIn module = openNetworkAdc("127.0.0.10", "16 Channel Ethernet GPIO Module", 4);

        module.adc.put(4, 77);
        waitForValue(0, "77");
        module.adc.put(4, 640);
        waitForValue(0, "640");

        select("Lab", "GPI");
        assertFalse(AdcPollingThread.running);
    }

    static String lastRead(ModuleStandIn module) throws Exception {
        waitFor(() -> module.commands.stream().anyMatch(c -> c.startsWith("adc read")));
        List<String> commands = module.commands;
        return commands.get(commands.size() - 1);
    }

    @Test
    void channelIsReadInTheFormItsModuleExpects() throws Exception {
        String[][] cases = {
            {"16 Channel USB GPIO Module", "0801", "10", "adc read A"},
            {"64 Channel USB GPIO Module", "0804", "5", "adc read 05"},
            {"64 Channel USB GPIO Module", "0804", "12", "adc read 12"},
            {"8 Channel USB Pluggable GPIO Module", "0808", "3", "adc read 003"},
        };
        for (String[] c : cases) {
            ModuleStandIn module = openUsbAdc(c[0], c[1], Integer.parseInt(c[2]));
            module.adc.put(Integer.parseInt(c[2]), 321);
            waitForValue(0, "321");
            assertEquals(c[3], lastRead(module), c[0]);
            select("Bench", null);
            press(node("connect"));
            waitForText("connectionStatus", "Serial port (" + PORT + ") closed successfully.");
        }

        ModuleStandIn pluggable = openNetworkAdc("127.0.0.11", "16 Channel Ethernet Pluggable GPIO Module", 5);
        pluggable.adc.put(5, 99);
        waitForValue(0, "99");
        assertEquals("adc read 005", lastRead(pluggable));
    }
}
