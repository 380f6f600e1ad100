/*
 * Connects the application to ModuleStandIn modules on pseudo-terminal ports and checks what
 * connecting reads and sends, the user-ID edit and disconnecting. It also checks that reconnecting
 * two ports in turn shows each module's own ID and version. Each module's commands list records
 * what reached it, and that list is compared with what the application should have sent.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import deviceinfo.DeviceinfoController;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;

import standin.ModuleStandIn;

/** A USB module on a pseudo-terminal under /dev/, played by the stand-in. */
class UsbConnectionTest {

    static final String PORT = "/dev/ttyACM41";
    static final String SECOND_PORT = "/dev/ttyACM42";

    /**
     * True when some tree cell shows the friendly name with an ImageView whose image file ends in
     * connectionstatus.png.
     */
    static boolean treeShowsConnected(String friendlyName) throws Exception {
        return fx(() -> RheaController.treeViewDevices.lookupAll(".tree-cell").stream()
                .map(n -> (TreeCell<?>) n)
                .anyMatch(c -> friendlyName.equals(c.getText()) && c.getGraphic() instanceof ImageView
                        && ((ImageView) c.getGraphic()).getImage().getUrl().endsWith("connectionstatus.png")));
    }

    @Test
    void connectReadsTheModuleIdAndDisconnectClosesThePort() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", new ModuleModel(), null, "id=USBMOD01");

        assertEquals("USBMOD01", text("userID"));
        assertEquals("Disconnect", text("connect"));
        assertTrue(treeShowsConnected("Bench"));
        // Connecting sends exactly two commands, the ID query and then the version query, and
        // nothing else.
        assertEquals("[id get, ver]", module.commands.toString());

        // Removing the device while it is connected raises a dialog, which is dismissed with OK;
        // the device is still there to be disconnected below.
        clickLater(node("removeDevice"));
        answer("Still, the device connected.", ButtonType.OK);

        press(node("connect"));
        waitForText("connectionStatus", "Serial port (" + PORT + ") closed successfully.");
        assertEquals("Connect", text("connect"));
    }

    @Test
    void userIdEditIsSentToTheConnectedModuleAndMustHaveEightCharacters() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", new ModuleModel(), null, "id=USBMOD01");

        // "SHORT" has five characters, so the edit is refused with a status message before a valid
        // ID is tried.
        DeviceTest.edit("UserID", "SHORT");
        waitForText("connectionStatus", "User ID must be exactly 8 characters.");

        DeviceTest.edit("UserID", "ABCD1234");
        // The eight-character ID reaches the module and is also stored with the saved device.
        waitFor(() -> module.id.equals("ABCD1234"));
        assertEquals("ABCD1234", savedDevices().get(0).getUserID());
    }

    /** Closes and opens the device's port, then checks the module's ID and version that connecting read. */
    static void reconnect(String friendlyName, String port, String idAndVersion) throws Exception {
        switchPort(friendlyName, port, "closed");
        Thread.sleep(200); // a user reconnects a moment later, once the module has answered the disconnect
        switchPort(friendlyName, port, "opened");
        assertEquals(idAndVersion, text("userID") + " " + DeviceinfoController.module_version);
    }

    @Test
    void reconnectShowsEachModulesOwnIdAndVersion() throws Exception {
        serialModule(PORT, "id=USBMOD01", "ver=0000000A");
        ModuleStandIn second = serialModule(SECOND_PORT, "id=USBMOD02", "ver=0000000B");
        clearSettings();
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", PORT, 1);
        saveDevice("8 Channel USB GPIO Module", "0800", "Shelf", SECOND_PORT, 2);
        startRhea();
        switchPort("Bench", PORT, "opened");
        switchPort("Shelf", SECOND_PORT, "opened");

        // Bench goes first, then the two ports alternate, so each reconnect must show that port's
        // own ID and version rather than those read last from the other module.
        reconnect("Bench", PORT, "USBMOD01 0000000A");
        // Closing Bench's port sent its "\r" to Bench alone, not to the port opened last.
        assertEquals("[id get, ver]", second.commands.toString());
        reconnect("Shelf", SECOND_PORT, "USBMOD02 0000000B");
        reconnect("Bench", PORT, "USBMOD01 0000000A");
        reconnect("Shelf", SECOND_PORT, "USBMOD02 0000000B");
    }
}
