/*
 * Runs the server's optional Swing console window as a framework application component. A single
 * instance is registered under a fixed component id, created through the builder and fetched with
 * getInstance. The frame is created only when the process is neither a service nor headless. It is
 * shown at start and when a port conflict needs user input. Message and clear calls are queued
 * onto the Swing event thread and do nothing while no frame exists, and stopping closes the frame
 * and drops the reference.
 */
package com.calnolio.sarah.server.misc;

import com.calnolio.lisa.service.ServiceUtils;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * This class is the entry point into the server consol subsystem. It is created using the
 * factory method #createApplicationComponentBuilder(), and from then on is always
 * available through the method #getInstance().
 */
public class SarahConsole extends AbstractApplicationComponent {
    /**
     * The same id ties the builder, getInstance and isAvailable to one registration in
     * Application.
     */
    private static final ApplicationComponentID componentId =
            ApplicationComponentID.createWithApplicationComponentClass(SarahConsole.class);

    /**
     * Null until createAndShowFrame runs and reset to null in executePrepareStop; the null checks
     * in appendMessage and clearStatus depend on this.
     */
    private SarahFrame frame           = null;

    private SarahConsole() {
    }

    public static SarahConsole getInstance() {
        return (SarahConsole) Application.getApplicationComponent(componentId);
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        // The private constructor is passed as the factory, so instances come only from the
        // application framework.
        return new DefaultApplicationComponentBuilder(componentId, true, SarahConsole::new);
    }

    public static boolean isAvailable() {
        return Application.isComponentAvailable(componentId);
    }

    public void appendMessage(@NotNull Data message) {
        if (frame != null) {
            // The append runs later on the Swing event thread, so the caller does not wait for the
            // UI.
            LNSwingUtilities.invokeLater(() -> frame.append(message));
        }
    }

    public void clearStatus() {
        if (frame != null) {
            LNSwingUtilities.invokeLater(() -> frame.clearLog());
        }
    }

    public SarahFrame getSarahFrame() {
        return frame;
    }

    /**
     * With a frame the result reads "[ServerConsole]", a line of "=" signs and "  - frame is
     * visible", each ending in a newline; without one, the last line says "no frame displayed".
     */
    public String getStatus() {
        String result = "";

        result = result + "[ServerConsole]" + "\n";
        result = result + "===============" + "\n";
        String message = "no frame displayed";

        if (frame != null) {
            message = "frame is visible";
        }
        result = result + "  - " + message + "\n";

        return result;
    }

    public void showSarahFrame() {
        if (!ServiceUtils.isLaunchedAsService() && !GraphicsEnvironment.isHeadless()) {
            createAndShowFrame();
        } else {
            // Thrown without a message when running as a service or without a display, because no
            // frame can be shown.
            throw new IllegalStateException();
        }
    }

    /**
     * Asks for a retry with another port if a GUI is available, otherwise prints the message and exits.
     * @return a new value for port if the return code ends OK
     */
    public int askForRetryAndPortIfGUIAvailableOrExit(@NotNull Data server, int port, boolean canReuseAddress) {
        // The original port is kept to return when the dialog is cancelled, interrupted or fails.
        int defaultPort = port;
        if (! ServiceUtils.isLaunchedAsService() && ! GraphicsEnvironment.isHeadless())
        {
            createAndShowFrame();
            try {
                // A one-element array lets the lambda, which runs on the event thread, hand the
                // chosen port back to this thread.
                final int[] retPort = new int[1];
                try {
                    // get port interactively from frame
                    LNSwingUtilities.invokeAndWait(() -> retPort[0] = frame.showPortExceptionDialog(server, port, canReuseAddress));

                    // The dialog returns -1 on cancel; the application is then exited, and the
                    // return is only reached if that call comes back.
                    if (retPort[0] == -1) {
                        // interaction was cancelled - exit
                        exitApplication();
                        return defaultPort;
                    }
                } catch (InterruptedException e) {
                    // The interruption is passed on to the outer handler, which falls back to the
                    // original port.
                    throw e;
                }

                return retPort[0];
            } catch (InterruptedException | InvocationTargetException e) {
                // An exception thrown inside the dialog task arrives as InvocationTargetException
                // and is also answered with the original port.
                return defaultPort;
            }
        } else {
            // print message to system.out and exit program
            String dataText = DisplayDataFormatContextManager.toDisplayString(server);
            // Without a GUI, the server's display string goes to standard output so the conflict
            // is still reported before exiting.
            System.out.println(dataText);
            exitApplication();
            return defaultPort;
        }
    }

    /*
     * Fulfillment of the AbstractApplicationComponent interface
     */

    protected void executeStart() {
        if (!ServiceUtils.isLaunchedAsService() && !GraphicsEnvironment.isHeadless()) {
            createAndShowFrame();
        }
    }

    protected void executePrepareStop() {
        if (frame != null) {
            // The window is closed before the reference is cleared, so later appendMessage and
            // clearStatus calls become no-ops.
            frame.getXFrame().close();
            frame = null;
        }
    }

    protected void executeStop() {
        // nothing to do here
    }

    /*
     * Private methods
     */

    private void createAndShowFrame() {
        // Only the first call creates a frame; later calls leave the existing one alone.
        if (frame == null) {
            // The frame is built on the calling thread, but showing it is deferred to the event
            // thread.
            frame = new SarahFrame();

            LNSwingUtilities.invokeLater(() -> {
                frame.getXFrame().show();
                frame.offerShortcutsOnFirstStart();

                // Revalidate and repaint the JFrame after showing it.
                LNSwingUtilities.invokeLater(() -> {
                    // The cast requires the XFrame delegate to be a Swing JFrame; any other
                    // delegate would fail here with ClassCastException.
                    JFrame jFrame = (JFrame) frame.getXFrame().getDelegate();
                    jFrame.revalidate();
                    jFrame.repaint();
                });
            });
        }
    }

    private void exitApplication() {
        // Ends the process with an OK status through the application framework.
        Application.systemExitOK();
    }

}
