/*
 * Server-side UI controller, created only through the application component builder with a default
 * user view config. It ties the base controller to the server console frame. The current UI
 * container comes from that frame once it exists. Platform about and quit requests open the frame
 * and run its info or exit action. The default uncaught-exception handler is installed only when
 * the server is not launched as a service. PDF print properties switch to a fixed list for
 * licenses that report isAdam.
 */
package com.calnolio.sarah.server.misc;

import com.calnolio.lib.platform.ApplicationListener;
import com.calnolio.lisa.application.viewconfig.DefaultUserViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.service.ServiceUtils;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.util.UncaughtExceptionHandlers;
import com.calnolio.lisa.util.print.PDFPrintProperties;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.actor.viewer.StageLogSource;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_log.LogSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class SarahUIController extends UIController {

    /**
     * Instantiation is done by the application component builder
     */
    private SarahUIController() {
        super(new DefaultUserViewConfig());
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        // The private constructor is reachable only through this constructor reference, which the
        // builder uses to create the instance.
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true, SarahUIController::new);
    }

    @NotNull
    public Data<?> getApplicationFrameTitle() {
        // Throws for every call, so no frame title is ever supplied by this controller.
        throw new UnsupportedOperationException();
    }

    @NotNull
    @Override
    public Symbol getApplicationFrameSymbol() {
        return Symbol.LOGO_CALNOLIO_16;
    }

    @Override
    public PDFPrintProperties[] getPDFPrintingPropertiesList() {
        // Licenses for which isAdam is true get ADAM_PDFPRINTPROPERTIES as an array; all other
        // licenses get the base class list.
        if (LicenseController.getInstance().getLicense().isAdam()) {
            return PDFPrintProperties.ADAM_PDFPRINTPROPERTIES.toArray(new PDFPrintProperties[]{});
        }
        return super.getPDFPrintingPropertiesList();
    }

    @Override
    public UIContainer getCurrentUIContainer() {
        SarahFrame sarahFrame = SarahConsole.getInstance().getSarahFrame();
        // Until the console frame exists, the base class container is used instead.
        if (null == sarahFrame) {
            return super.getCurrentUIContainer();
        }
        return sarahFrame.getUIContainer();
    }

    @Nullable
    public LogSource getLocalStageLogSource() {
        return StageLogSource.createLocal();
    }

    protected ApplicationListener createApplicationListener() {
        return new AboutQuitListener();
    }

    protected boolean isHeadless() {
        // Headless here means the server was launched as a service, which also decides whether the
        // default exception handler is installed.
        return ServiceUtils.isLaunchedAsService();
    }

    @Override
    protected void initExceptionHandler() {
        // When headless, the default handler is not installed, but the base initialisation still
        // runs in both cases.
        if (!isHeadless()) {
            UncaughtExceptionHandlers.DEFAULT.install();
        }
        super.initExceptionHandler();
    }

    private static class AboutQuitListener implements ApplicationListener {

        public void handleAbout(final AboutEvent e) {
            final License license = LicenseController.getInstance().getLicense();
            final LicensingState licensingState = LicenseController.getInstance().getLicensingState();
            // The frame is shown before it is read, so getSarahFrame below returns a frame to
            // build the context on.
            SarahConsole.getInstance().showSarahFrame();
            final DefaultUIContext uiContext = new DefaultUIContext(SarahConsole.getInstance().getSarahFrame().getXFrame(), null);
            final LisaUserActions.InfoUserAction infoUserAction = new LisaUserActions.InfoUserAction(uiContext, license, licensingState, null);
            infoUserAction.actionPerformed(null);
        }

        public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
            SarahConsole.getInstance().showSarahFrame();
            final SarahFrame sarahFrame = SarahConsole.getInstance().getSarahFrame();
            // The quit request is handled by running the frame's own exit action with a null
            // event.
            sarahFrame.createExitAction().actionPerformed(null);
        }
    }
}
