/*
 * Tests network modules reached over telnet on loopback addresses: login with the module's ID,
 * credential and timeout failures, the change-password dialog, and edits of the device fields.
 * Each test saves one Ethernet relay device with unique ID 2 and starts the application with it
 * selected, usually after starting a module at the same address so login finds a listener. Field
 * edits are committed by Enter (DeviceTest.edit), by moving the focus (editAndLeave) or by
 * selecting another device (editAndSelect), and the tests check both what reaches the module and
 * what is saved.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import standin.ModuleStandIn;

/** Network modules on loopback addresses, played by the stand-in over telnet. */
class NetworkConnectionTest {

    /**
     * Clears the settings first, so each call leaves only this one device; selecting it with no
     * feature shows its information pane.
     */
    static void startWithDevice(String address) throws Exception {
        clearSettings();
        saveDevice("8 Channel Ethernet Relay Module", "", "Lab relays", address, 2);
        startRhea();
        select("Lab relays", null);
    }

    /** A module on the address, logged in from its device's information pane. */
    static ModuleStandIn loggedIn(String address, String... options) throws Exception {
        // The module is started before the application so the login can connect at once.
        ModuleStandIn module = networkModule(address, options);
        startWithDevice(address);
        login("Lab relays");
        return module;
    }

    @Test
    void loginShowsTheModuleIdAndDisconnectCloses() throws Exception {
        ModuleStandIn module = loggedIn("127.0.0.2", "id=NETMOD01");
        assertEquals("NETMOD01", text("userID"));
        assertEquals("Ethernet connection (127.0.0.2) opened successfully.", text("connectionStatus"));

        // A user name committed while logged in must reach the module and be saved.
        DeviceTest.edit("UserName", "operator");
        waitFor(() -> module.user.equals("operator"));
        assertEquals("operator", savedDevices().get(0).getUserName());

        // While connected, the same button disconnects.
        press(node("connect"));
        waitForText("connectionStatus", "Ethernet connection (127.0.0.2) closed successfully.");
        module.stop();
    }

    @Test
    void wrongUserWrongPasswordAndNoListenerFail() throws Exception {
        ModuleStandIn otherUser = networkModule("127.0.0.3", "user=operator");
        ModuleStandIn otherPassword = networkModule("127.0.0.4", "pass=secret");

        // Each startWithDevice replaces the saved device, so the three failures run one after
        // another against one address each.
        startWithDevice("127.0.0.3");
        press(node("connect"));
        waitForText("loginStatus", "Login failed - Bad UserName.");

        startWithDevice("127.0.0.4");
        press(node("connect"));
        waitForText("loginStatus", "Login failed - Bad Password (admin).");

        // No module listens at this address, so the connection itself fails before any login.
        startWithDevice("127.0.0.5");
        press(node("connect"));
        waitForText("connectionStatus", "Connection failed. Please check IP address and credentials.");
        otherUser.stop();
        otherPassword.stop();
    }

    @Test
    void aModuleThatNeverAnswersFailsTheLoginAndTheWindowGoesOn() throws Exception {
        // A socket on the telnet port accepts the connection but never writes, so the login's read
        // times out; try-with-resources closes it after the checks.
        try (ServerSocket silent = new ServerSocket(23, 5, InetAddress.getByName("127.0.0.11"))) {
            startWithDevice("127.0.0.11");
            press(node("connect"));
            waitForText("loginStatus", "Login failed - Read timed out.");
            // Switching to a feature and back, then finding the button still reads Connect, shows
            // the failed login left the window usable.
            select("Lab relays", "RELAY");
            select("Lab relays", null);
            assertEquals("Connect", text("connect"));
        }
    }

    @Test
    void changePasswordChecksItsFieldsThenSetsTheModulePassword() throws Exception {
        ModuleStandIn module = loggedIn("127.0.0.6");

        clickLater(node("imgEditPassword"));
        Stage stage = window("Change Password");
        BorderPane root = fx(() -> (BorderPane) stage.getScene().getRoot());
        // The three password fields are, in order, current, new and confirm, as the cases fill
        // them.
        PasswordField[] fields = fx(() -> root.lookupAll(".password-field").toArray(new PasswordField[0]));
        Label info = fx(() -> (Label) ((HBox) root.getCenter()).getChildren().get(0));
        Parent buttons = fx(() -> (Parent) root.getBottom());
        // Each case has one missing or wrong field, and the dialog shows the message for the first
        // check that fails, with its trailing space.
        String[][] cases = {
            {"", "", "", "Please enter current password. "},
            {"admin", "", "", "Please enter new password. "},
            {"admin", "secret", "", "Please enter confirm new password. "},
            {"admin", "secret", "other", "New password and confirm new password must be the same. "},
            {"wrong", "secret", "secret", "Current password is incorrect. "},
        };
        for (String[] c : cases) {
            fx(() -> {
                for (int i = 0; i < 3; i++) {
                    fields[i].setText(c[i]);
                }
                return null;
            });
            press(buttons.getChildrenUnmodifiable().get(0));
            waitFor(() -> info.getText().equals(c[3]));
        }

        // The last case left the new and confirm fields equal, so correcting only the current
        // password makes the form valid.
        fx(() -> {
            fields[0].setText("admin");
            return null;
        });
        press(buttons.getChildrenUnmodifiable().get(0));
        answer("Password updated successfully.", ButtonType.OK);
        // The module's password and the saved device must both hold the new password.
        waitFor(() -> module.password.equals("secret"));
        assertEquals("secret", savedDevices().get(0).getPassword());

        // Disconnecting and logging in again proves the module accepts the new password.
        press(node("connect"));
        waitForText("connectionStatus", "Ethernet connection (127.0.0.6) closed successfully.");
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
    }

    /** Opens the field from its edit icon, types the text and moves the focus away. */
    static void editAndLeave(String field, String text) throws Exception {
        click(node("imgEdit" + field));
        fx(() -> {
            ((TextField) node("txt" + field)).setText(text);
            // Moving the focus to the connect button commits the field by focus loss instead of
            // Enter.
            node("connect").requestFocus();
            return null;
        });
    }

    @Test
    void userIdEditTakesTheTypedIdToTheLoggedInModule() throws Exception {
        ModuleStandIn module = loggedIn("127.0.0.7", "id=NETMOD01");

        // "SHORT" has 5 characters where 8 are needed, so it is rejected and never sent.
        DeviceTest.edit("UserID", "SHORT");
        waitForText("connectionStatus", "User ID must be exactly 8 characters.");
        DeviceTest.edit("UserID", "NETMOD02");
        waitFor(() -> module.id.equals("NETMOD02"));
        // An ID committed by leaving the field must reach the module just as one committed by
        // Enter.
        editAndLeave("UserID", "NETMOD03");
        waitFor(() -> module.id.equals("NETMOD03"));
        assertEquals("NETMOD03", savedDevices().get(0).getUserID());
        assertFalse(module.commands.contains("id set SHORT"));
    }

    /** Opens the field from its edit icon, types the text and selects another device, as a click in the tree does. */
    static void editAndSelect(String field, String text, String friendlyName) throws Exception {
        click(node("imgEdit" + field));
        fx(() -> {
            ((TextField) node("txt" + field)).setText(text);
            return null;
        });
        // The field loses focus only because another device is selected, the case that must not
        // save the typed text.
        selectLeavingTheFocusedField(friendlyName, null);
    }

    @Test
    void editsWhileAnotherModuleIsLoggedInStayWithTheirDeviceAndThrowNothing() throws Exception {
        ModuleStandIn module = networkModule("127.0.0.8");
        startWithDevice("127.0.0.8");
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Exceptions thrown on the FX thread are collected here, and the list must stay empty by
        // the end.
        fx(() -> {
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
            return null;
        });
        // Bench (ID 3, USB) and Spare (ID 4, no module at its address) are added, and the
        // application restarts with all three devices.
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", "/dev/ttyACM0", 3);
        saveDevice("8 Channel Ethernet Relay Module", "", "Spare", "127.0.0.9", 4);
        startRhea();
        login("Lab relays");

        select("Spare", null);
        // Edits on Spare committed by focus loss or Enter are saved to Spare, the last one
        // winning, so its user name ends as nbuser.
        editAndLeave("UserName", "operator");
        DeviceTest.edit("UserName", "nbuser");
        DeviceTest.edit("Password", "nbpass");
        // Text left open when selecting Lab relays is saved to neither device.
        editAndSelect("UserName", "typed", "Lab relays");
        select("Spare", null);
        editAndSelect("Password", "typed", "Lab relays");
        for (String field : new String[] {"DeviceName", "PortName", "UserID"}) {
            select("Spare", null);
            editAndSelect(field, "TYPED001", "Lab relays");
        }
        select("Bench", null);
        editAndLeave("UserID", "BENCH001");
        assertEquals("[]", thrown.toString());
        // Lab relays keeps its first credentials, Bench (ID 3) is listed by name only, and Spare
        // has only its committed edits.
        assertEquals("[Lab relays 127.0.0.8 admin admin, Bench, Spare 127.0.0.9 nbuser nbpass]", savedDevices().stream()
                .map(d -> d.getFrendlyName() + (d.getUniqueID() == 3 ? "" : " " + d.getPort() + " " + d.getUserName() + " " + d.getPassword()))
                .collect(Collectors.toList()).toString());
        // No user, password or ID command may reach the logged-in module, since every edit was
        // made on another device.
        assertFalse(module.commands.stream().anyMatch(c -> c.matches("(usr|pass|id) set.*")));
    }

    /** Comes back to the device from its feature, types a user ID of the wrong length by Enter or by leaving the field: the red message shows. */
    static void wrongLengthUserIdShows(String friendlyName, String feature, boolean enter) throws Exception {
        // Visiting a feature and then the device again rebuilds the information pane before the
        // edit.
        select(friendlyName, feature);
        select(friendlyName, null);
        if (enter) {
            DeviceTest.edit("UserID", "SHORT");
        } else {
            editAndLeave("UserID", "SHORT");
        }
        waitForText("connectionStatus", "User ID must be exactly 8 characters.");
        // The status must be visible, not just set.
        assertTrue(fx(node("connectionStatus")::isVisible));
    }

    @Test
    void wrongLengthUserIdShowsItsMessageOnADeviceSelectedAgain() throws Exception {
        networkModule("127.0.0.10");
        serialModule(UsbConnectionTest.PORT);
        clearSettings();
        saveDevice("8 Channel Ethernet Relay Module", "", "Lab relays", "127.0.0.10", 2);
        saveDevice("8 Channel USB GPIO Module", "0800", "Bench", UsbConnectionTest.PORT, 3);
        startRhea();
        login("Lab relays");
        // One device logged in over the network and one opened over USB cover both connection
        // kinds.
        switchPort("Bench", UsbConnectionTest.PORT, "opened");

        wrongLengthUserIdShows("Lab relays", "RELAY", true);
        wrongLengthUserIdShows("Lab relays", "RELAY", false);
        // On the USB device, only the focus-loss commit is checked, after a visit to its GPO
        // feature.
        wrongLengthUserIdShows("Bench", "GPO", false);
    }
}
