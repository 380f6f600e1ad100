package gpo.configuration;

import deviceinfo.DeviceInfo;

import pelbeto.DeviceDB;
import pelbeto.ModuleName;

import java.io.InputStream;
import java.io.OutputStream;

import javafx.application.Platform;
import javafx.scene.control.ListView;

/**
 * Polls the state of each GPO row and reports a row whose switch does not show it through Callback
 * on the JavaFX thread. A GPO is an output, so the state is the row's own recorded one
 * (ModuleName.isHigh(), loaded from the saved channels and set by its switch), over serial and
 * network alike; the device is never asked, since a "gpio read" would turn the pin into an input.
 */
public class GpoPollingThread implements DeviceDB.PollingThread {

    private Callback ProgressCallBack;
    public Boolean auto;
    public InputStream intstr;
    public OutputStream outstr;
    public String parent;
    public int gpocount;
    /**
     * This flag is static, so stop() on any instance ends the loop of every instance.
     */
    public static volatile boolean running = true;
    private volatile boolean relayOperationActive = false;

    DeviceInfo deviceInfo;

    //whether to poll continuously
    public GpoPollingThread(Boolean auto) {
        this.auto = auto;
    }

    public interface Callback {

        void isPolling(String value, int index);
    }

    @Override
    public void setRelayOperationActive(boolean active) {
        this.relayOperationActive = active;
    }

    @Override
    public void run() {
        // running was set by threadstart before this thread began; a stop() since then stays.
        // When auto is true, waitMethod does not return until auto or running turns false.
        while (running) {
            if (relayOperationActive) {
                DeviceDB.gpo_running_count = 1;
                poll();
            }
            if (auto) {
                waitMethod();
            }
        }
    }

    public void stop() {
        running = false;
    }

    private synchronized void waitMethod() {
        while (auto && running) {
            poll();
        }
    }

    private void poll() {
        // The device is read again on every pass, so a device selection that changes in the view
        // applies to the next pass.
        deviceInfo = GpoConfigurationViewController.gpoDevice();
        if (ProgressCallBack != null & auto) {
            setValues(GpoConfigurationViewController.listViewClients);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Reports, on the JavaFX thread, each row of the list whose switch does not show its recorded
     * state, while that list is still the one shown and polling runs. The callback applies a report
     * later, so a report of every row could undo a switch made in between, or reach the list of a
     * device selected in between.
     */
    private void setValues(ListView<ModuleName> list) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                for (int count = 0; running && list == GpoConfigurationViewController.listViewClients
                        && count < list.getItems().size(); count++) {
                    ModuleName row = list.getItems().get(count);
                    if (!(row.isHigh() ? "ON" : "OFF").equals(row.getHighName())) {
                        ProgressCallBack.isPolling(row.isHigh() ? "1" : "0", count);
                    }
                }
            }
        });
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }
}
