package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

import pelbeto.ModuleModel;

import standin.ModuleStandIn;

/** A USB module on a pseudo-terminal under /dev/, played by the stand-in. */
class UsbConnectionTest {

    static final String PORT = "/dev/ttyACM41";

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
        assertEquals("[id get, ver]", module.commands.toString());

        clickLater(node("removeDevice"));
        answer("Still, the device connected.", ButtonType.OK);

        press(node("connect"));
        waitForText("connectionStatus", "Serial port (" + PORT + ") closed successfully.");
        assertEquals("Connect", text("connect"));
    }

    @Test
    void userIdEditIsSentToTheConnectedModuleAndMustHaveEightCharacters() throws Exception {
        ModuleStandIn module = openUsb(PORT, "8 Channel USB GPIO Module", "0800", new ModuleModel(), null, "id=USBMOD01");

        DeviceTest.edit("UserID", "SHORT");
        waitForText("connectionStatus", "User ID must be exactly 8 characters.");

        DeviceTest.edit("UserID", "ABCD1234");
        waitFor(() -> module.id.equals("ABCD1234"));
        assertEquals("ABCD1234", savedDevices().get(0).getUserID());
    }
}
