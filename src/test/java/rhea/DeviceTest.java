/*
 * Tests of adding, removing, showing and editing devices through the main window, with no module
 * attached. Each test writes or clears the settings folder, starts Rhea and drives its dialogs
 * through FxHarness. It then checks deviceinformationdata.xml, a device's channel file and the
 * device tree, which these helpers read on the JavaFX thread.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import belmeria.OSPath;

import deviceinfo.DeviceName;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** Adding, removing, showing and editing devices, with no module connected. */
class DeviceTest {

    /**
     * Gives the friendly names of the tree's top-level items in tree order; tests that add devices
     * in an order the tree may not keep sort this list first.
     */
    static List<String> treeNames() throws Exception {
        return fx(() -> RheaController.treeViewDevices.getRoot().getChildren().stream()
                .map(item -> item.getValue().GetDeviceInfo().getFrendlyName().get()).collect(Collectors.toList()));
    }

    /** Opens the Add Device dialog from the add icon and returns its root. */
    static Parent openAddDevice() throws Exception {
        // The click is not waited for, since its handler opens the dialog; window then waits until
        // a showing stage has that title.
        clickLater(node("addDevice"));
        Stage dialog = window("Add Device");
        return fx(() -> dialog.getScene().getRoot());
    }

    @SuppressWarnings("unchecked")
    static ComboBox<Object> combo(Parent dialog, int index) throws Exception {
        // Index 0 is the interface box and index 1 the device type box, as addDevice uses them.
        return fx(() -> (ComboBox<Object>) dialog.lookupAll(".combo-box").toArray()[index]);
    }

    static void choose(ComboBox<Object> box, String name) {
        // An item is matched by its text, and get throws if none matches. The change runs without
        // waiting, because choosing a heading such as "Relay Devices" opens an alert.
        later(() -> box.setValue(box.getItems().stream().filter(i -> i.toString().equals(name)).findFirst().get()));
    }

    static Button button(Parent dialog, String text) throws Exception {
        return fx(() -> (Button) dialog.lookupAll(".button").stream().filter(b -> ((Button) b).getText().equals(text)).findFirst().get());
    }

    /**
     * Interfaces listed in interfacesChosenBefore are chosen first, so the dialog switches
     * interface before the wanted one is set. The method returns once the tree shows the new
     * friendly name.
     */
    static void addDevice(String connection, String type, String port, String friendlyName, String... interfacesChosenBefore) throws Exception {
        Parent dialog = openAddDevice();
        ComboBox<Object> connectionBox = combo(dialog, 0);
        ComboBox<Object> typeBox = combo(dialog, 1);
        for (String before : interfacesChosenBefore) {
            choose(connectionBox, before);
        }
        choose(connectionBox, connection);
        // The type list is filled only after the interface changes, so the wanted type is waited
        // for before it is chosen.
        waitFor(() -> typeBox.getItems().stream().anyMatch(i -> i.toString().equals(type)));
        choose(typeBox, type);
        fx(() -> {
            // The first text field takes the port or address and the second the friendly name.
            TextField[] fields = dialog.lookupAll(".text-field").toArray(new TextField[0]);
            fields[0].setText(port);
            fields[1].setText(friendlyName);
            return null;
        });
        press(button(dialog, "ADD"));
        waitFor(() -> RheaController.treeViewDevices.getRoot().getChildren().stream()
                .anyMatch(item -> item.getValue().GetDeviceInfo().getFrendlyName().get().equals(friendlyName)));
    }

    /**
     * Bench GPIO is a USB device with unique ID 1, and Lab GPIO is a network device with unique ID
     * 2.
     */
    static void saveUsbAndNetworkDevices() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench GPIO", "/dev/ttyACM0", 1);
        saveDevice("16 Channel Ethernet GPIO Module", "", "Lab GPIO", "127.0.0.2", 2);
    }

    @Test
    void addDeviceStoresItAndTheTreeShowsItsFeatures() throws Exception {
        clearSettings();
        startRhea();

        // Ethernet is chosen before USB, so the saved entry must reflect only the last interface
        // and type chosen.
        addDevice("USB", "8 Channel USB Relay Module", "/dev/ttyACM0", "Bench relays", "Ethernet");

        DeviceName saved = savedDevices().get(0);
        // In an empty settings folder the first device takes unique ID 1, and the relay module is
        // stored with serial 0C02.
        assertEquals("8 Channel USB Relay Module 0C02 /dev/ttyACM0 1",
                saved.getDeviceName() + " " + saved.getDeviceSerial() + " " + saved.getPort() + " " + saved.getUniqueID());
        assertEquals("[Bench relays]", treeNames().toString());
        assertEquals("[RELAY]", fx(() -> RheaController.treeViewDevices.getRoot().getChildren().get(0).getChildren().stream()
                .map(item -> item.getValue().GetFeatureName()).collect(Collectors.toList())).toString());
    }

    @Test
    void addDeviceWarnsOfMissingChoicesAndHeadings() throws Exception {
        clearSettings();
        startRhea();
        Parent dialog = openAddDevice();

        // Each missing choice gives its own warning: no interface, then no device type, then a
        // heading chosen in place of a device.
        press(button(dialog, "ADD"));
        answer("Please select interface.", ButtonType.OK);
        choose(combo(dialog, 0), "Ethernet");
        press(button(dialog, "ADD"));
        answer("Please select device type.", ButtonType.OK);
        choose(combo(dialog, 1), "Relay Devices");
        answer("Please select device.", ButtonType.OK);
        press(button(dialog, "CANCEL"));

        waitFor(() -> findWindow("Add Device") == null);
        // clearSettings emptied the folder, and a cancelled dialog must not create the device
        // file.
        assertFalse(new File(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml").exists());
    }

    /** Removes the device from its information pane, confirming with YES. */
    static void removeDevice(String friendlyName) throws Exception {
        // Selecting the device with no feature opens its information pane, which holds the remove
        // icon.
        select(friendlyName, null);
        clickLater(node("removeDevice"));
        answer("Are you sure want to delete " + friendlyName + " ?", ButtonType.YES);
    }

    @Test
    void removeDeviceAfterConfirmationDeletesItsEntryAndChannelFile() throws Exception {
        saveUsbAndNetworkDevices();
        // A device's channel file is named after its unique ID and pid, so Bench GPIO's is
        // "1.0800.xml".
        File channels = new File(OSPath.basedOSTypeHomePath() + "1.0800.xml");
        channels.createNewFile();
        startRhea();

        removeDevice("Bench GPIO");

        waitFor(() -> RheaController.treeViewDevices.getRoot().getChildren().size() == 1);
        assertEquals("[Lab GPIO]", treeNames().toString());
        assertEquals(1, savedDevices().size());
        assertFalse(channels.exists());
    }

    @Test
    void removeDeviceDropsEveryEntryStoredWithItsId() throws Exception {
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench GPIO", "/dev/ttyACM0", 1);
        saveDevice("8 Channel USB Relay Module", "0C02", "Bench relays", "/dev/ttyACM1", 1);
        saveDevice("16 Channel Ethernet GPIO Module", "", "Lab GPIO", "127.0.0.2", 2);
        startRhea();

        removeDevice("Bench GPIO");
        assertEquals("[Lab GPIO]", savedDevices().stream().map(DeviceName::getFrendlyName).collect(Collectors.toList()).toString());
    }

    @Test
    void removeDeviceWhoseDeviceFileIsGone() throws Exception {
        saveUsbAndNetworkDevices();
        startRhea();
        // The device file is deleted after start, so removal must still update the tree without
        // it.
        new File(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml").delete();

        removeDevice("Bench GPIO");
        waitFor(() -> RheaController.treeViewDevices.getRoot().getChildren().size() == 1);
        assertEquals("[Lab GPIO]", treeNames().toString());
    }

    @Test
    void addDeviceOverAnUnreadableDeviceFile() throws Exception {
        clearSettings();
        // With a device file that cannot be parsed, adding a device still saves it with unique ID
        // 1.
        Files.writeString(Paths.get(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml"), "not xml");
        startRhea();

        addDevice("USB", "8 Channel USB Relay Module", "/dev/ttyACM0", "Bench relays");
        assertEquals("Bench relays 1", savedDevices().get(0).getFrendlyName() + " " + savedDevices().get(0).getUniqueID());
    }

    @Test
    void answeringNoLeavesNoRemovalPending() throws Exception {
        saveUsbAndNetworkDevices();
        startRhea();
        removeDevice("Bench GPIO");
        waitFor(() -> RheaController.treeViewDevices.getRoot().getChildren().size() == 1);
        addDevice("USB", "8 Channel USB GPIO Module", "/dev/ttyACM1", "New GPIO"); // takes unique ID 1 again

        select("Lab GPIO", null);
        clickLater(node("removeDevice"));
        answer("Are you sure want to delete Lab GPIO ?", ButtonType.NO);
        addDevice("USB", "16 Channel USB GPIO Module", "/dev/ttyACM2", "Third GPIO");

        assertEquals("[Lab GPIO, New GPIO, Third GPIO]", treeNames().stream().sorted().collect(Collectors.toList()).toString());
    }

    @Test
    void afterTheAddDeviceDialogEachSelectionLoadsItsPaneOnce() throws Exception {
        saveUsbAndNetworkDevices();
        startRhea();
        press(button(openAddDevice(), "CANCEL"));
        waitFor(() -> findWindow("Add Device") == null);
        addDevice("USB", "8 Channel USB Relay Module", "/dev/ttyACM1", "Bench relays");

        List<Node> loaded = new ArrayList<>();
        Pane pane = (Pane) node("paneFeatureView");
        fx(() -> {
            // Every node added to the pane is collected, so an extra load during one selection
            // would make the count larger than two.
            pane.getChildren().addListener((ListChangeListener<Node>) c -> {
                while (c.next()) {
                    loaded.addAll(c.getAddedSubList());
                }
            });
            return null;
        });
        select("Lab GPIO", null);
        select("Bench relays", "RELAY");
        assertEquals(2, fx(loaded::size));
    }

    @Test
    void informationPaneShowsUsbAndNetworkDetails() throws Exception {
        saveUsbAndNetworkDevices();
        startRhea();

        select("Bench GPIO", null);
        // For a USB device the pane shows the vendor and product IDs and the label "Port", and
        // hides the user name and password.
        assertEquals("Bench GPIO|8 Channel USB GPIO Module|/dev/ttyACM0|0x2A19 / 0x0800|Port",
                String.join("|", text("deviceName"), text("deviceType"), text("hostInterface"), text("vidPid"), text("lblport")));
        assertFalse(fx(() -> node("lblUserName").isVisible() || node("lblPassword").isVisible()));

        select("Lab GPIO", null);
        // For a network device the port label reads "IP Address", and the user name is the "admin"
        // that saveDevice stored.
        assertEquals("Lab GPIO|16 Channel Ethernet GPIO Module|127.0.0.2|IP Address|admin",
                String.join("|", text("deviceName"), text("deviceType"), text("hostInterface"), text("lblport"), text("userName")));
        // The vendor and product row is hidden through its parent, not through the label itself.
        Node vidRow = fx(() -> node("vidPid").getParent());
        assertFalse(fx(vidRow::isVisible));
        assertTrue(fx(() -> node("lblUserName").isVisible() && node("lblPassword").isVisible()));
    }

    /** Clicks the edit icon, types the text and presses Enter. */
    static void edit(String field, String text) throws Exception {
        // The edit icon is "imgEdit" plus the field and the input is "txt" plus the field. The
        // ActionEvent stands for Enter, which saves the edit.
        click(node("imgEdit" + field));
        TextField input = (TextField) node("txt" + field);
        fx(() -> {
            input.setText(text);
            input.fireEvent(new ActionEvent());
            return null;
        });
    }

    @Test
    void editedNamePortAndCredentialsAreSaved() throws Exception {
        clearSettings();
        saveDevice("16 Channel Ethernet GPIO Module", "", "Lab GPIO", "127.0.0.2", 2);
        startRhea();
        select("Lab GPIO", null);

        // Each edit is saved separately, so the last read of the file must hold all four values
        // together.
        edit("DeviceName", "Cabinet GPIO");
        edit("PortName", "127.0.0.3");
        edit("UserName", "operator");
        edit("Password", "secret");

        DeviceName saved = savedDevices().get(0);
        assertEquals("Cabinet GPIO 127.0.0.3 operator secret",
                saved.getFrendlyName() + " " + saved.getPort() + " " + saved.getUserName() + " " + saved.getPassword());
        assertEquals("[Cabinet GPIO]", treeNames().toString());
    }
}
