/*
 * Starts the JavaFX application. start loads the main FXML layout, restores the saved window size
 * from an XML settings file and shows an undecorated transparent window; it then zero-fills the
 * shared GPO state arrays, starts a background USB port watcher, and finally asks the controller
 * to create the connected devices. The watcher polls the OS-specific list of serial ports and
 * compares it with the previous poll held in the static currentDevices; ports that have vanished
 * are scheduled for removal from RheaController.readDevices on the JavaFX thread. Many public
 * static fields act as shared state for other classes, and showHelpMenu opens a separate help
 * window.
 */
package rhea;

import belmeria.OSPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import resources.fonts.RheaFonts;

/**
 * Main class.
 */
public class Rhea extends Application {

    public SplitPane root;
    public static Boolean resizebottom = false;
    public static double dx, dy, xOffset, yOffset;
    /**
     * Set at the start of start(), so it stays null until the application has launched.
     */
    public static Stage stage;
    public static String URL = "";
    public static Boolean gpo_flag = false;
    public static char[] gpo_data = new char[128];
    public static char[] gpo8g_data = new char[8];
    public static char[] gpo16g_data = new char[16];
    public static char[] gpo32g_data = new char[32];
    public static char[] gpo64g_data = new char[64];
    public static char[] gpo128g_data = new char[128];
    public static char[] gpo8plg_data = new char[8];
    public static char[] gpo16plg_data = new char[16];
    public static char[] gpo32plg_data = new char[32];
    public static char[] gpo64mfet_data = new char[64];
    public static char[] gpo2r_data = new char[8];
    public static char[] gpo4r_data = new char[6];
    public static char[] gpo16r_data = new char[10];
    public static char[] gpo32r_data = new char[8];
    public static char[] gpo64r_data = new char[8];
    public static char[] gpo32dpstr_data = new char[8];
    public static char[] gpo1pwspdtr_data = new char[4];
    public static char[] gpo1pwr_data = new char[4];//1 channel Relay
    public static char[] gpo2pwr_data = new char[4];//2 channel Relay
    public static char[] gpo4pwr_data = new char[4];//4 channel Relay
    public static char[] gpo1ssr_data = new char[4];
    public static char[] gpo2ssr_data = new char[4];
    public static char[] gpo4ssr_data = new char[4];
    public static char[] gpo4rr_data = new char[8];
    public static char[] gpo8rr_data = new char[4];
    RheaController controller;
    /**
     * Static and shared with other classes; reassigned from the monitoring thread to the latest
     * poll result after each poll.
     */
    public static Set<String> currentDevices = new HashSet<>();
    /**
     * Holds the result of the latest poll. If the OS name matches none of the known systems, it is
     * never replaced and stays empty.
     */
    private Set<String> newDevices = new HashSet<>();

    @Override
    public void start(Stage stage) throws Exception {

        Rhea.stage = stage;
        new RheaFonts().LoadFonts(); // custom loaded fonts on the top of the Application
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("RheaFXML.fxml"));
        // load() must run before getController(), which returns null until the FXML has been
        // loaded; a missing or bad FXML throws out of start.
        root = loader.load(); // Root component of the whole application

        Scene scene = new Scene(root);
        applicationModel settings = null;

        File settingsFile = new File(OSPath.basedOSTypeHomePath() + "ApplicationSettings.xml");
        // If the file exists but cannot be read, the error is printed and settings stays null, so
        // the default window size is kept.
        if (settingsFile.exists()) {
            try {
                JAXBContext context = JAXBContext.newInstance(applicationModel.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();
                settings = (applicationModel) unmarshaller.unmarshal(settingsFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            settings = new applicationModel();
        }
        // Size is only restored when both height and width are present.
        if (settings != null && settings.getHeight() != null && settings.getWidth() != null) {// restore the saved window size
            stage.setHeight(settings.getHeight());
            stage.setWidth(settings.getWidth());
        }
        stage.getIcons().add(new Image(
                getClass().getResourceAsStream("/icons/numato_logo_icon.png")));
        stage.setTitle("Rhea");
        stage.setScene(scene);
        // Both initStyle calls come before show(), as they must, since the style can't be changed
        // once the stage has been shown; the later call sets the final style.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initStyle(StageStyle.TRANSPARENT);
        scene.setFill(Color.TRANSPARENT);
        stage.setResizable(true);
        stage.show();

        /* Initialize GPO arrays with 0  */
        Arrays.fill(gpo_data, '0');
        Arrays.fill(gpo8g_data, '0');
        Arrays.fill(gpo16g_data, '0');
        Arrays.fill(gpo32g_data, '0');
        Arrays.fill(gpo64g_data, '0');
        Arrays.fill(gpo128g_data, '0');
        Arrays.fill(gpo8plg_data, '0');
        Arrays.fill(gpo16plg_data, '0');
        Arrays.fill(gpo32plg_data, '0');
        Arrays.fill(gpo64mfet_data, '0');
        //create array for 1PWSPDTR
        Arrays.fill(gpo1pwspdtr_data, '0');
        Arrays.fill(gpo1pwr_data, '0');//1 channel Relay
        Arrays.fill(gpo2pwr_data, '0');//2 channel Relay
        Arrays.fill(gpo4pwr_data, '0');//4 channel Relay
        Arrays.fill(gpo2r_data, '0');
        Arrays.fill(gpo4r_data, '0');
        Arrays.fill(gpo16r_data, '0');
        Arrays.fill(gpo32r_data, '0');
        Arrays.fill(gpo64r_data, '0');
        Arrays.fill(gpo32dpstr_data, '0');
        //SSRElay Arrays and SSRElay Red Relay  Arrays
        Arrays.fill(gpo1ssr_data, '0');//1 Channel SSRelay
        Arrays.fill(gpo2ssr_data, '0');//2 Channel SSRelay
        Arrays.fill(gpo4ssr_data, '0');//4 Channel SSRelay
        //1PDT Relay 4channel and 8 Channel
        Arrays.fill(gpo4rr_data, '0');
        Arrays.fill(gpo8rr_data, '0');

        // Monitoring starts before the controller creates devices; since currentDevices starts
        // empty, the first poll removes nothing.
        startMonitoring();
        controller = loader.getController(); // Getting controller for the Rhea
        controller.createConnectedDevices(); // Creating connected devices here

    }

    /**
     * Static so any class can open the help window; each call builds a new stage, so repeated
     * calls open several windows.
     */
    public static void showHelpMenu() {
        try {
            FXMLLoader loader = new FXMLLoader(Rhea.class.getResource("HelpMenu.fxml"));
            Parent popupRoot = loader.load();  
            
            //Stage
            Stage popupStage = new Stage();
            popupStage.setTitle("Help Menu");
            
            //Stage Icon
            Image infoIcon = new Image(Rhea.class.getResourceAsStream("/icons/info_icon.png"));
            popupStage.getIcons().add(infoIcon);
            
            //Scene
            Scene popupScene = new Scene(popupRoot);
            popupStage.setScene(popupScene);

            // Set initial dimensions
            popupStage.setWidth(500);
            popupStage.setHeight(500);
            popupStage.setMinWidth(400);
            popupStage.setMinHeight(400);

            //Styling 
            VBox mainVBox = (VBox) popupRoot.lookup("#mainVBox");
            // The lookups return null when the FXML has no node with that id, and styling is then
            // skipped; a node of another type would throw ClassCastException, caught below.
            if (mainVBox != null) {
                mainVBox.setPadding(new Insets(10));
                mainVBox.setSpacing(8);
            }
            VBox contentListVBox = (VBox) popupRoot.lookup("#contentListVBox");
            if (contentListVBox != null) {
                contentListVBox.setPadding(new Insets(10));
                contentListVBox.setSpacing(5);
            }
            popupStage.show();
        } catch (Exception e) {
            // Any failure while loading is printed and the window is not shown.
            e.printStackTrace();
        }
    }

    /**
     * Method to check for connected or disconnected devices. When a device is
     * disconnected its port is removed from the read devices,
     * then currentDevices is replaced with the newly found devices
     */
    private void checkUsbDevices() {
        String osName = System.getProperty("os.name");
        String osNameMatch = osName.toLowerCase();

        // Matching is done on the lower-cased os.name property; on any other system newDevices
        // keeps its previous value.
        if (osNameMatch.contains("linux")) {
            newDevices = getConnectedUsb_devttyDevices();
        } else if (osNameMatch.contains("windows")) {
            newDevices = getConnectedUsb_ComDevices();
        } else if (osNameMatch.contains("mac os") || osNameMatch.contains("macos") || osNameMatch.contains("darwin")) {
            newDevices = getConnectedUsb_devDevices();
        }

        // Compare the current devices with the new devices and check if any device is connected
        for (String device : newDevices) {
            if (!currentDevices.contains(device)) {
            }
        }

        // check for any device disconnected 
        for (String device : currentDevices) {
            if (!newDevices.contains(device)) {
                // The disconnected device's port is removed on the JavaFX thread, which owns the set.
                Platform.runLater(() -> RheaController.readDevices.remove(device));
            }
        }
        // Update the currentDevices set
        currentDevices = newDevices;
    }
    // For connected Windows CommPort 

    private Set<String> getConnectedUsb_ComDevices() {//Win os

        Set<String> devices = new HashSet<>();
       
        try {
            // Use the WMI query to get a list of serial ports
            ProcessBuilder processBuilder = new ProcessBuilder("powershell", "-Command", "Get-WmiObject Win32_SerialPort | Select-Object DeviceID, Caption");
            // Error output is merged into the same stream and filtered by the same rule.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Each kept entry is the whole trimmed output row, holding both the DeviceID and
                // Caption columns, not just the port name; the header row has no COM and is
                // dropped.
                if (line.length() > 0 && line.contains("COM")) {
                    devices.add(line);
                }
            }
            reader.close();
        } catch (Exception e) {
            // On failure the set built so far is returned, which may be empty.
            e.printStackTrace();
        }
        return devices;
    }

    //Add function of Linux for dev/ttyACM*
    private Set<String> getConnectedUsb_devttyDevices() {//linux tty acm devices
        Set<String> devices = new HashSet<>();
        try {
            File devDir = new File("/dev/");
            // File.list returns null when /dev cannot be read, hence the null check; names are
            // matched on prefix only.
            String[] ttyDevices = devDir.list((dir, name) -> name.startsWith("ttyACM"));
            if (ttyDevices != null) {
                for (String device : ttyDevices) {
                    // Entries are full paths; for example, ttyACM0 becomes /dev/ttyACM0.
                    devices.add("/dev/" + device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    //Add function of mac for /dev/*
    private Set<String> getConnectedUsb_devDevices() {//Mac os code
        Set<String> devices = new HashSet<>();
        try {
            File devDir = new File("/dev/");
            // Only names starting with cu.usbmodem or tty.usbserial are kept, each as a full /dev
            // path.
            String[] ttyDevices = devDir.list((dir, name) -> name.startsWith("cu.usbmodem") || name.startsWith("tty.usbserial"));
            if (ttyDevices != null) {
                for (String device : ttyDevices) {
                    devices.add("/dev/" + device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    //Start method for creating a seprate thread
    public void startMonitoring() {
        // The loop polls, then sleeps 1 ms, and ends only when the sleep is interrupted.
        Thread monitoringThread = new Thread(() -> {
            while (true) {
                checkUsbDevices();
                try {
                  Thread.sleep(1);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                  break;
                }
            }
        });

        // As a daemon thread it does not keep the JVM alive after the JavaFX application exits.
        monitoringThread.setDaemon(true);
        monitoringThread.start();
    }

    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the JavaFX application
        // thread.
        launch(args);
    }

}
