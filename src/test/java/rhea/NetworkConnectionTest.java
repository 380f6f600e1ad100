package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static rhea.FxHarness.*;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import standin.ModuleStandIn;

/** Network modules on loopback addresses, played by the stand-in over telnet. */
class NetworkConnectionTest {

    static void startWithDevice(String address) throws Exception {
        clearSettings();
        saveDevice("8 Channel Ethernet Relay Module", "", "Lab relays", address, 2);
        startRhea();
        select("Lab relays", null);
    }

    @Test
    void loginShowsTheModuleIdAndDisconnectCloses() throws Exception {
        ModuleStandIn module = networkModule("127.0.0.2", "id=NETMOD01");
        startWithDevice("127.0.0.2");

        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
        assertEquals("NETMOD01", text("userID"));
        assertEquals("Ethernet connection (127.0.0.2) opened successfully.", text("connectionStatus"));

        DeviceTest.edit("UserName", "operator");
        waitFor(() -> module.user.equals("operator"));
        assertEquals("operator", savedDevices().get(0).getUserName());

        press(node("connect"));
        waitForText("connectionStatus", "Ethernet connection (127.0.0.2) closed successfully.");
        module.stop();
    }

    @Test
    void wrongUserWrongPasswordAndNoListenerFail() throws Exception {
        ModuleStandIn otherUser = networkModule("127.0.0.3", "user=operator");
        ModuleStandIn otherPassword = networkModule("127.0.0.4", "pass=secret");

        startWithDevice("127.0.0.3");
        press(node("connect"));
        waitForText("loginStatus", "Login failed - Bad UserName.");

        startWithDevice("127.0.0.4");
        press(node("connect"));
        waitForText("loginStatus", "Login failed - Bad Password (admin).");

        startWithDevice("127.0.0.5");
        press(node("connect"));
        waitForText("connectionStatus", "Connection failed. Please check IP address and credentials.");
        otherUser.stop();
        otherPassword.stop();
    }

    @Test
    void changePasswordChecksItsFieldsThenSetsTheModulePassword() throws Exception {
        ModuleStandIn module = networkModule("127.0.0.6");
        startWithDevice("127.0.0.6");
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");

        clickLater(node("imgEditPassword"));
        Stage stage = window("Change Password");
        BorderPane root = fx(() -> (BorderPane) stage.getScene().getRoot());
        PasswordField[] fields = fx(() -> root.lookupAll(".password-field").toArray(new PasswordField[0]));
        Label info = fx(() -> (Label) ((HBox) root.getCenter()).getChildren().get(0));
        Parent buttons = fx(() -> (Parent) root.getBottom());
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

        fx(() -> {
            fields[0].setText("admin");
            return null;
        });
        press(buttons.getChildrenUnmodifiable().get(0));
        answer("Password updated successfully.", ButtonType.OK);
        waitFor(() -> module.password.equals("secret"));
        assertEquals("secret", savedDevices().get(0).getPassword());

        press(node("connect"));
        waitForText("connectionStatus", "Ethernet connection (127.0.0.6) closed successfully.");
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
    }
}
