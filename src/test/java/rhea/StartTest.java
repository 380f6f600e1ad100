/*
 * Starts the application from cleared or freshly saved settings and checks the device tree, the
 * version label and the help window, reading nodes on the JavaFX thread.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import deviceinfo.DeviceListNode;

import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void listsSavedDevicesWithTheirFeatures() throws Exception {
        // Clearing first means the tree holds exactly the two devices saved here, expected in the
        // order they were saved.
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench GPIO", "/dev/ttyACM0", 1);
        saveDevice("8 Channel Ethernet Relay Module", "", "Lab relays", "127.0.0.1", 2);
        Rhea rhea = startRhea();

        // The assertions run inside fx so they read JavaFX nodes on that thread; the lambda
        // returns null only because fx needs a value.
        fx(() -> {
            TreeItem<DeviceListNode> root = RheaController.treeViewDevices.getRoot();
            assertEquals("[Bench GPIO, Lab relays]", root.getChildren().stream()
                    .map(item -> item.getValue().GetDeviceInfo().getFrendlyName().get()).collect(Collectors.toList()).toString());
            assertEquals("[GPO, GPI, ADC]", root.getChildren().get(0).getChildren().stream()
                    .map(item -> item.getValue().GetFeatureName()).collect(Collectors.toList()).toString());
            assertEquals("V1.00.00", ((Label) rhea.root.lookup("#lblAppVersion")).getText());
            return null;
        });
    }

    @Test
    void showsNoDeviceFoundWithoutSavedDevices() throws Exception {
        clearSettings();
        startRhea();

        fx(() -> {
            TreeItem<DeviceListNode> root = RheaController.treeViewDevices.getRoot();
            // With nothing saved, the tree is not empty but holds one placeholder device.
            assertEquals(1, root.getChildren().size());
            assertEquals("No Device Found", root.getChildren().get(0).getValue().GetDeviceInfo().getDeviceName());
            return null;
        });
    }

    @Test
    void helpIconOpensTheHelpWindow() throws Exception {
        clearSettings();
        Rhea rhea = startRhea();

        click(rhea.root.lookup("#deviceHelp"));

        Stage help = window("Help Menu");
        // Every child of contentListVBox is cast to Label, and one of them must begin with "Add a
        // device".
        assertTrue(fx(() -> ((VBox) help.getScene().getRoot().lookup("#contentListVBox")).getChildren().stream()
                .anyMatch(n -> ((Label) n).getText().startsWith("Add a device"))));
    }
}
