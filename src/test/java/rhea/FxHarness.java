package rhea;

import belmeria.OSPath;

import deviceinfo.DeviceNameModel;

import pelbeto.DeviceDB;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXB;

/**
 * Test helper: starts Rhea the way its main does, in a settings folder under target/ (the HOME
 * that the build gives the test JVM), and drives the JavaFX thread. Each test class runs in a JVM
 * of its own.
 */
public class FxHarness {

    static boolean started;

    /** Empties the settings folder and forgets the device database read from it. */
    public static void clearSettings() {
        File dir = new File(OSPath.basedOSTypeHomePath());
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        DeviceDB.deviceDB = null;
    }

    /** Saves a device in deviceinformationdata.xml as the Add Device dialog does. */
    public static void saveDevice(String name, String pid, String friendlyName, String port, int uniqueID) {
        File file = new File(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml");
        DeviceNameModel model = file.exists() ? JAXB.unmarshal(file, DeviceNameModel.class) : new DeviceNameModel();
        model.addDeviceNameSerialMapping(name, pid, friendlyName, port, "", uniqueID, "admin", "admin");
        JAXB.marshal(model, file);
        DeviceDB.deviceDB = null;
    }

    /** Starts the program on a new stage and returns it once the window is shown. */
    public static Rhea startRhea() throws Exception {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            started = true;
        }
        return fx(() -> {
            Rhea rhea = new Rhea();
            rhea.start(new Stage());
            return rhea;
        });
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    public static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Clicks the node with the primary button and waits for its handlers to finish. */
    public static void click(Node node) throws Exception {
        fx(() -> {
            node.fireEvent(clickEvent());
            return null;
        });
    }

    /** Clicks the node without waiting, for a handler that opens a modal dialog. */
    public static void clickLater(Node node) {
        Platform.runLater(() -> node.fireEvent(clickEvent()));
    }

    static MouseEvent clickEvent() {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /** Waits up to ten seconds for the condition, checked on the JavaFX thread. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (fx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The showing stage with this title, waiting for it to open. */
    public static Stage window(String title) throws Exception {
        waitFor(() -> findWindow(title) != null);
        return fx(() -> findWindow(title));
    }

    static Stage findWindow(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) {
                return (Stage) w;
            }
        }
        return null;
    }
}
