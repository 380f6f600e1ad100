package gpo.configuration;

import deviceinfo.DeviceInfo;

import pelbeto.DeviceDB;
import pelbeto.ModuleName;

import java.io.InputStream;
import java.io.OutputStream;

import javafx.application.Platform;

/**
 * Polls the state of each GPO row and reports it through Callback on the JavaFX thread. A GPO is an
 * output, so the state is the row's own recorded one (ModuleName.isHigh(), loaded from the saved
 * channels and set by its switch), over serial and network alike; the device is never asked, since
 * a "gpio read" would turn the pin into an input.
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
            try {
                int size = GpoConfigurationViewController.listViewClients.getItems().size();
                for (int count = 0; count < size && running; count++) {
                    setValues(((ModuleName) GpoConfigurationViewController.listViewClients.getItems().get(count)).isHigh() ? "1" : "0", count);
                }
            } catch (Exception e) {
            }
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
    }

    //update the status value in javafx thread
    private void setValues(String values, int count) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ProgressCallBack.isPolling(values, count);
            }
        });
    }

    public void setProgressCallback(Callback ProgressCallBack) {
        this.ProgressCallBack = ProgressCallBack;
    }
}
