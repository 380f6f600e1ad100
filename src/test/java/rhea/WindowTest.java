/*
 * Checks the window's own controls and size handling on the shared stage: minimize and maximize, a
 * size restored from the saved settings file, resizing by the se-resize handle, moving by the
 * title bar, and saving the size on close. Mouse input is fired as constructed events, with screen
 * coordinates worked out from the stage position.
 */
package rhea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static rhea.FxHarness.*;

import belmeria.OSPath;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.ExecutionException;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The close test ends the JavaFX platform, so it runs last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowTest {

    @Test
    @Order(1)
    void minimizeMaximizeAndRestore() throws Exception {
        clearSettings();
        Rhea rhea = startRhea();

        click(rhea.root.lookup("#circleMinButton"));
        assertTrue(fx(() -> Rhea.stage.isIconified()));
        // Deiconifying brings the window back, so the maximize steps start from a shown window.
        fx(() -> { Rhea.stage.setIconified(false); return null; });

        click(rhea.root.lookup("#circleMaxButton"));
        assertTrue(fx(() -> Rhea.stage.isMaximized()));
        click(rhea.root.lookup("#circleMaxButton"));
        // Restore sets the fixed size; a window system with no window manager may still report the
        // window maximized, so the size is what is checked.
        waitFor(() -> Rhea.stage.getWidth() == 1192.0 && Rhea.stage.getHeight() == 685.0);
    }

    @Test
    @Order(2)
    void startRestoresTheSavedSize() throws Exception {
        clearSettings();
        applicationModel saved = new applicationModel();
        saved.setHeight(600.0);
        saved.setWidth(900.0);
        // The settings file is written to the home path before start, so startup reads 900 by 600
        // from it.
        JAXB.marshal(saved, new File(OSPath.basedOSTypeHomePath() + "ApplicationSettings.xml"));

        startRhea();

        assertEquals(900.0, fx(() -> Rhea.stage.getWidth()));
        assertEquals(600.0, fx(() -> Rhea.stage.getHeight()));
    }

    /** Presses the node at a point of the scene and drags the pointer to another, as a user does. */
    static void drag(Node node, double x, double y, double toX, double toY) throws Exception {
        fx(() -> {
            double left = Rhea.stage.getX();
            double top = Rhea.stage.getY();
            // The screen point is the stage's position plus the scene point. The press is marked
            // primary-button-down and still since press.
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, x, y, left + x, top + y, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, true, null));
            // The drag is marked as no longer still since press, as a real pointer move would be.
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_DRAGGED, toX, toY, left + toX, top + toY, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
            return null;
        });
    }

    @Test
    @Order(3)
    void titleBarDragAfterAResizeKeepsTheSize() throws Exception {
        clearSettings();
        Rhea rhea = startRhea();
        // The resize handle is taken to be the first node whose inline style holds the se-resize
        // cursor.
        Node handle = fx(() -> rhea.root.lookupAll("*").stream().filter(n -> n.getStyle().contains("se-resize")).findFirst().get());
        double width = fx(() -> Rhea.stage.getWidth());
        double height = fx(() -> Rhea.stage.getHeight());

        // From near the bottom-right corner the pointer moves 100 right and 50 down, so the window
        // grows by 100 by 50.
        drag(handle, width - 5, height - 5, width + 95, height + 45);
        waitFor(() -> Rhea.stage.getWidth() == width + 100 && Rhea.stage.getHeight() == height + 50);
        // The second drag moves 150 left and 80 up from the previous end, leaving the window 50
        // narrower and 30 shorter than at start.
        drag(handle, width + 95, height + 45, width - 55, height - 35);
        waitFor(() -> Rhea.stage.getWidth() == width - 50 && Rhea.stage.getHeight() == height - 30);

        double x = fx(() -> Rhea.stage.getX());
        // The minimize button's parent serves as the title bar; dragging it 30 right and 20 down
        // moves the window 30 to the right.
        drag(fx(() -> rhea.root.lookup("#circleMinButton").getParent()), 300, 10, 330, 30);
        waitFor(() -> Rhea.stage.getX() == x + 30);
        // A drag on the feature pane after the resizes must not resize, so the size stays at what
        // the last resize left.
        drag(node("paneFeatureView"), 600, 300, 700, 400);
        assertEquals(width - 50, fx(() -> Rhea.stage.getWidth()));
        assertEquals(height - 30, fx(() -> Rhea.stage.getHeight()));
    }

    @Test
    @Order(4)
    void closeSavesTheWindowSize() throws Exception {
        clearSettings();
        Rhea rhea = startRhea();
        fx(() -> { Rhea.stage.setWidth(950); Rhea.stage.setHeight(640); return null; });
        // Every permission is allowed except exit, which throws, so closing can save the settings
        // while the test process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit blocked by the test");
            }
        });

        try {
            click(rhea.root.lookup("#circleCloseBtn"));
        } catch (ExecutionException blockedExit) {
        } finally {
            // Clearing the manager in finally restores normal exit for later code.
            System.setSecurityManager(null);
        }

        applicationModel saved = JAXB.unmarshal(new File(OSPath.basedOSTypeHomePath() + "ApplicationSettings.xml"), applicationModel.class);
        assertEquals(950.0, saved.getWidth());
        assertEquals(640.0, saved.getHeight());
    }
}
