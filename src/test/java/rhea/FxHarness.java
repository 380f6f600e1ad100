package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belmeria.OSPath;

import deviceinfo.DeviceNameModel;

import pelbeto.DeviceDB;
import pelbeto.ModuleModel;
import pelbeto.ModuleName;

import deviceinfo.DeviceInfo;
import deviceinfo.DeviceListNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.robot.Robot;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXB;

import standin.ModuleStandIn;

/**
 * Test helper: starts Rhea the way its main does, in a settings folder under target/ (the HOME
 * that the build gives the test JVM), and drives the JavaFX thread. Each test class runs in a JVM
 * of its own.
 */
public class FxHarness {

    static boolean started;

    /** Stops the pollers, empties the settings folder and forgets the device database read from it. */
    public static void clearSettings() throws Exception {
        if (DeviceDB.deviceDB != null) {
            fx(() -> {
                DeviceDB.deviceDB.threadstop();
                return null;
            });
        }
        File dir = new File(OSPath.basedOSTypeHomePath());
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        DeviceDB.deviceDB = null;
    }

    /** Saves a device in deviceinformationdata.xml as the Add Device dialog does. */
    public static void saveDevice(String name, String pid, String friendlyName, String port, int uniqueID) throws Exception {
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
            if (Rhea.stage != null) {
                Rhea.stage.hide();
            }
            RheaController.treeViewDevices = null; // a start of its own builds its own tree, whose selection listener calls this start's controller
            Rhea rhea = new Rhea();
            rhea.start(new Stage());
            return rhea;
        });
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    public static <T> T fx(Callable<T> call) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return call.call();
        }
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

    /** A USB module: the stand-in behind a pseudo-terminal that socat links at the given path. */
    public static ModuleStandIn serialModule(String link, String... options) throws Exception {
        ModuleStandIn module = new ModuleStandIn(options);
        Process socat = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0", "STDIO").start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        Thread serial = new Thread(() -> {
            try {
                module.serveSerial(socat.getInputStream(), socat.getOutputStream());
            } catch (Exception ended) {
            }
        });
        serial.setDaemon(true);
        serial.start();
        for (int i = 0; i < 100 && !new File(link).exists(); i++) {
            Thread.sleep(50);
        }
        return module;
    }

    /** Unplugs a USB module: ends the socat process that links its pseudo-terminal at the path. */
    public static void unplug(String link) throws Exception {
        ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("link=" + link))
                .forEach(ProcessHandle::destroy);
        waitFor(() -> !new File(link).exists());
    }

    /** A network module: the stand-in's telnet and HTTP servers on a loopback address. */
    public static ModuleStandIn networkModule(String address, String... options) throws Exception {
        ModuleStandIn module = new ModuleStandIn(options);
        module.serveNetwork(address);
        return module;
    }

    /** Runs the action on the JavaFX thread without waiting, for one that opens a modal dialog. */
    public static void later(Runnable action) {
        Platform.runLater(action);
    }

    /** Selects a device in the tree by friendly name, or one of its features, and waits for its pane. */
    public static void select(String friendlyName, String feature) throws Exception {
        fx(() -> {
            for (TreeItem<DeviceListNode> device : RheaController.treeViewDevices.getRoot().getChildren()) {
                if (device.getValue().GetDeviceInfo().getFrendlyName().get().equals(friendlyName)) {
                    TreeItem<DeviceListNode> item = device;
                    for (TreeItem<DeviceListNode> child : device.getChildren()) {
                        if (child.getValue().GetFeatureName().equals(feature)) {
                            item = child;
                        }
                    }
                    RheaController.treeViewDevices.getSelectionModel().select(item);
                    return null;
                }
            }
            throw new AssertionError("no device " + friendlyName);
        });
    }

    /** The node with this fx:id in the main window, the selected pane included. */
    public static Node node(String id) throws Exception {
        return fx(() -> Rhea.stage.getScene().getRoot().lookup("#" + id));
    }

    /** The text of the labeled node with this fx:id in the main window. */
    public static String text(String id) throws Exception {
        Node node = node(id);
        return fx(() -> ((Labeled) node).getText());
    }

    /** Waits until the labeled node with this fx:id shows the text. */
    public static void waitForText(String id, String expected) throws Exception {
        Node node = node(id);
        try {
            waitFor(() -> expected.equals(((Labeled) node).getText()));
        } catch (AssertionError e) {
            throw new AssertionError(id + " shows '" + text(id) + "', not '" + expected + "'");
        }
    }

    /** Fires the button without waiting. */
    public static void press(Node button) {
        later(((ButtonBase) button)::fire);
    }

    /** Waits for the alert whose text holds the given words, and answers it. */
    public static void answer(String words, ButtonType answer) throws Exception {
        waitFor(() -> alert(words) != null);
        later(() -> ((ButtonBase) alert(words).lookupButton(answer)).fire());
        waitFor(() -> alert(words) == null);
    }

    static DialogPane alert(String words) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane
                    && ((DialogPane) w.getScene().getRoot()).getContentText().contains(words)) {
                return (DialogPane) w.getScene().getRoot();
            }
        }
        return null;
    }

    /** The saved devices, as the program reads them back, read on the JavaFX thread that writes them. */
    public static List<deviceinfo.DeviceName> savedDevices() throws Exception {
        return fx(() -> JAXB.unmarshal(new File(OSPath.basedOSTypeHomePath() + "deviceinformationdata.xml"), DeviceNameModel.class)
                .getMappingEntryBySerialNumber());
    }

    /** The channel file of a device, as the feature panes read it. */
    public static ModuleModel savedChannels(int uniqueID, String pid) {
        return new ModuleModel().loadNameMappings(device(uniqueID, pid));
    }

    public static void saveChannels(int uniqueID, String pid, ModuleModel channels) {
        new ModuleModel().saveNameMappings(channels, device(uniqueID, pid));
    }

    static DeviceInfo device(int uniqueID, String pid) {
        DeviceInfo info = new DeviceInfo("");
        info.setUniqueID(uniqueID);
        info.setPid(pid);
        return info;
    }

    /** The channel list that a feature pane shows in its stack pane. */
    @SuppressWarnings("unchecked")
    public static ListView<ModuleName> channelList(String stackPaneId) throws Exception {
        StackPane pane = (StackPane) node(stackPaneId);
        return fx(() -> (ListView<ModuleName>) pane.getChildren().get(pane.getChildren().size() - 1));
    }

    public static List<String> rowNames(String stackPaneId, Function<ModuleName, String> name) throws Exception {
        ListView<ModuleName> list = channelList(stackPaneId);
        return fx(() -> list.getItems().stream().map(name).collect(Collectors.toList()));
    }

    /** The controls of a shown row: name, edit icon, IO name, then the row's own controls. */
    public static List<Node> row(String stackPaneId, int index) throws Exception {
        ListView<ModuleName> list = channelList(stackPaneId);
        waitFor(() -> list.lookupAll(".list-cell").stream().anyMatch(c -> ((ListCell<?>) c).getIndex() == index
                && ((ListCell<?>) c).getGraphic() != null));
        return fx(() -> list.lookupAll(".list-cell").stream().map(c -> (ListCell<?>) c)
                .filter(c -> c.getIndex() == index && c.getGraphic() != null).findFirst()
                .map(c -> ((HBox) c.getGraphic()).getChildren()).get());
    }

    /** Adds the channels through the pane's add icon and the dialog's check boxes. */
    public static void addChannels(String... indexes) throws Exception {
        clickLater(node("addDeviceChild"));
        checkInDialog("ADD", indexes);
    }

    /** Removes the checked channels through the remove dialog that opens with no row selected. */
    public static void removeCheckedChannels(String... indexes) throws Exception {
        clickLater(node("removeDeviceChild"));
        checkInDialog("REMOVE", indexes);
        answer("Are you sure to remove all selected objects?", ButtonType.YES);
    }

    @SuppressWarnings("unchecked")
    static void checkInDialog(String button, String... indexes) throws Exception {
        Stage dialog = window("Add Child Device");
        fx(() -> {
            TableView<ModuleName> table = (TableView<ModuleName>) dialog.getScene().getRoot().lookup(".table-view");
            table.getItems().stream().filter(i -> Arrays.asList(indexes).contains(i.getIOIndex())).forEach(i -> i.setSelected(true));
            return null;
        });
        press(fx(() -> dialog.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> ((ButtonBase) b).getText().equals(button)).findFirst().get()));
    }

    /** Clicks the node with the real pointer, as a user does. */
    static void pointerClick(Node node) throws Exception {
        fx(() -> {
            Bounds bounds = node.localToScreen(node.getBoundsInLocal());
            new Robot().mouseMove(bounds.getCenterX(), bounds.getCenterY());
            new Robot().mouseClick(MouseButton.PRIMARY);
            return null;
        });
    }

    /** Renames a row with one click on its edit icon, as a user does, ending with Enter or Escape, or, for null, left open. */
    public static void renameRow(String stackPaneId, int index, String name, KeyCode key) throws Exception {
        Thread.sleep(300); // a user clicks once the list has laid out the cells of the last change
        Node icon = row(stackPaneId, index).get(1);
        HBox cell = fx(() -> (HBox) icon.getParent());
        pointerClick(icon);
        waitFor(() -> cell.getChildren().get(0) instanceof TextField);
        Thread.sleep(300); // and it lays them out again after the click
        assertSame(icon, row(stackPaneId, index).get(1), "the click kept the row's cell, with its rename field");
        if (!(fx(() -> cell.getChildren().get(0)) instanceof TextField)) {
            pointerClick(icon); // a focus change of the window on the test display closed the field
            waitFor(() -> cell.getChildren().get(0) instanceof TextField);
        }
        TextField field = fx(() -> (TextField) cell.getChildren().get(0));
        fx(() -> {
            field.setText(name);
            if (key != null) {
                field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false));
            }
            return null;
        });
    }

    /** Renames a pane's header through its edit icon and Enter. */
    public static void renameHeader(String feature, String name) throws Exception {
        click(node("imgEdit" + feature + "Name"));
        TextField field = (TextField) node("txt" + feature + "Name");
        fx(() -> {
            field.setText(name);
            field.fireEvent(new javafx.event.ActionEvent());
            return null;
        });
    }

    /** Clicks a switch as a user does: the button toggles, then its click handler runs. */
    public static void toggle(Node button) throws Exception {
        fx(() -> {
            ((ButtonBase) button).fire();
            button.fireEvent(clickEvent());
            return null;
        });
    }

    /** Starts with one USB device and its saved channels on a serial stand-in, connected, with a feature pane (or, for null, the device) open. */
    public static ModuleStandIn openUsb(String port, String name, String pid, ModuleModel channels, String feature, String... options) throws Exception {
        ModuleStandIn module = serialModule(port, options);
        clearSettings();
        saveDevice(name, pid, "Bench", port, 1);
        saveChannels(1, pid, channels);
        startRhea();
        switchPort("Bench", port, "opened");
        select("Bench", feature);
        return module;
    }

    /** Opens or closes the port of a USB device from its information pane. */
    public static void switchPort(String friendlyName, String port, String outcome) throws Exception {
        select(friendlyName, null);
        press(node("connect"));
        waitForText("connectionStatus", "Serial port (" + port + ") " + outcome + " successfully.");
    }

    /** The selected tree node's key in the connection maps. */
    public static String selectedKey() throws Exception {
        return fx(() -> RheaController.treeViewDevices.getSelectionModel().getSelectedItem().getValue().toString());
    }

    /** Logs in to a network device from its information pane. */
    public static void login(String friendlyName) throws Exception {
        select(friendlyName, null);
        press(node("connect"));
        waitForText("loginStatus", "Logged in successfully.");
    }

    /** Starts with one network device and its saved channels on a stand-in, logged in, with a feature pane open. */
    public static ModuleStandIn openNetwork(String address, String name, ModuleModel channels, String feature, String... options) throws Exception {
        ModuleStandIn module = networkModule(address, options);
        clearSettings();
        saveDevice(name, "", "Lab", address, 2);
        saveChannels(2, "", channels);
        startRhea();
        login("Lab");
        select("Lab", feature);
        return module;
    }

    /**
     * In the open feature pane (GPI, ADC) of the logged-in network device "Lab", whose rows the
     * module is asked for with the read command: removes the selected last row, then the checked
     * rows between the first and the last; the first row is still polled, and selecting the
     * device stops the polling without hanging.
     */
    public static void removeRowsWhilePolling(String feature, ModuleStandIn module, String read, String... indexes) throws Exception {
        int last = indexes.length - 1;
        lastCommand(module, read + indexes[last]);
        ListView<ModuleName> list = channelList(feature.toLowerCase() + "StackPane");
        fx(() -> {
            list.getSelectionModel().select(last);
            return null;
        });
        clickLater(node("removeDeviceChild"));
        answer("Are you sure want to delete", ButtonType.YES);
        removeCheckedChannels(Arrays.copyOfRange(indexes, 1, last));
        module.commands.clear();
        lastCommand(module, read + indexes[0]);
        select("Lab", null);
    }

    /** The last command the module received that starts so, waiting for one; read from copies, as the module adds to the list meanwhile. */
    public static String lastCommand(ModuleStandIn module, String start) throws Exception {
        waitFor(() -> Arrays.stream(module.commands.toArray(new String[0])).anyMatch(c -> c.startsWith(start)));
        return Arrays.stream(module.commands.toArray(new String[0])).filter(c -> c.startsWith(start)).reduce((a, b) -> b).get();
    }

    /** While the running poller's relay operation flag is set, the module gets no read command; once cleared, polling goes on. */
    public static void relayOperationPausesPolling(DeviceDB.PollingThread poller, ModuleStandIn module, String read) throws Exception {
        lastCommand(module, read);
        poller.setRelayOperationActive(true);
        Thread.sleep(300);
        module.commands.clear();
        Thread.sleep(500);
        assertEquals("[]", module.commands.toString());
        poller.setRelayOperationActive(false);
        lastCommand(module, read);
    }

    /** Opening a feature pane (GPO, GPI, ADC, RELAY) of an offline USB device shows its saved rows and header. */
    public static void savedChannelsShow(String feature, String deviceName, String pid, ModuleModel channels,
            Function<ModuleName, String> name, String rows, String header) throws Exception {
        clearSettings();
        saveDevice(deviceName, pid, "Bench", "/dev/ttyACM0", 1);
        saveChannels(1, pid, channels);
        startRhea();
        select("Bench", feature);
        String pane = feature.charAt(0) + feature.substring(1).toLowerCase();
        assertEquals(rows, rowNames(pane.toLowerCase() + "StackPane", name).toString());
        assertEquals(header, text(pane.toLowerCase() + "Name"));
    }

    /**
     * In a feature pane of an offline USB device: adds three channels, removes the second through
     * the remove dialog and the first through the confirmation, renames the header and the row
     * left, and checks that all of it is saved and shown when the pane reopens.
     */
    public static void addRemoveAndRename(String feature, String deviceName, String pid, Function<ModuleName, String> name,
            Function<ModuleModel, List<ModuleName>> saved, String... indexes) throws Exception {
        clearSettings();
        saveDevice(deviceName, pid, "Bench", "/dev/ttyACM0", 1);
        startRhea();
        select("Bench", feature);
        String pane = feature.charAt(0) + feature.substring(1).toLowerCase();
        String stack = pane.toLowerCase() + "StackPane";

        addChannels(indexes);
        waitFor(() -> saved.apply(savedChannels(1, pid)).size() == 3);
        assertEquals(Arrays.stream(indexes).map(i -> feature + " " + i).collect(Collectors.toList()), rowNames(stack, name));

        removeCheckedChannels(indexes[1]);
        ListView<ModuleName> list = channelList(stack);
        fx(() -> {
            list.getSelectionModel().select(0);
            return null;
        });
        clickLater(node("removeDeviceChild"));
        answer("Are you sure want to delete " + feature + " " + indexes[0] + " ?", ButtonType.YES);
        assertEquals("[" + feature + " " + indexes[2] + "]", rowNames(stack, name).toString());

        renameHeader(pane, "Panel");
        renameRow(stack, 0, "Renamed", KeyCode.ENTER);
        renameRow(stack, 0, "Ignored", KeyCode.ESCAPE);

        select("Bench", null);
        select("Bench", feature);
        assertEquals("[Renamed]", rowNames(stack, name).toString());
        assertEquals("Panel", text(pane.toLowerCase() + "Name"));
    }

    /**
     * Two offline USB devices of one type: a header name, then a row name, typed without Enter in
     * the feature pane of "Spare" and left by selecting that feature of "Bench" leave Bench's
     * channel file as it was.
     */
    public static void namesLeftOpenStayWithTheirPane(String feature, String deviceName, String pid,
            ModuleModel bench, ModuleModel spare) throws Exception {
        clearSettings();
        saveDevice(deviceName, pid, "Bench", "/dev/ttyACM0", 1);
        saveChannels(1, pid, bench);
        saveDevice(deviceName, pid, "Spare", "/dev/ttyACM1", 2);
        saveChannels(2, pid, spare);
        Path benchFile = Paths.get(OSPath.basedOSTypeHomePath() + "1." + pid + ".xml");
        String saved = Files.readString(benchFile);
        startRhea();
        String pane = feature.charAt(0) + feature.substring(1).toLowerCase();

        select("Spare", feature);
        click(node("imgEdit" + pane + "Name"));
        fx(() -> {
            ((TextField) node("txt" + pane + "Name")).setText("Typed");
            return null;
        });
        selectLeavingTheFocusedField("Bench", feature);
        select("Spare", feature);
        renameRow(pane.toLowerCase() + "StackPane", 0, "Typed", null);
        selectLeavingTheFocusedField("Bench", feature);
        assertEquals(saved, Files.readString(benchFile));
    }

    /** Selects as select does, then waits for the field that had the focus to lose it, which the window does after the new pane is in. */
    static void selectLeavingTheFocusedField(String friendlyName, String feature) throws Exception {
        Node field = fx(() -> Rhea.stage.getScene().getFocusOwner());
        assertTrue(fx(field::isFocused));
        select(friendlyName, feature);
        waitFor(() -> !field.isFocused());
    }
}
