/*
 * Embeds an app's user interface in the explorer detail panel, built from the app id, object id,
 * version and the monolith UI context held in the section model. When the created entry point
 * manages its own life cycle, it is hooked into the panel: state changes to 1 enter edit mode,
 * dirty checks ask the app, and commit or abort is forwarded to it. tearDownApp undoes these hooks
 * and runs before any new hook-up, on a broken model and on deactivate. A change of "appVersion"
 * shows a message and rebuilds the whole UI. A title link offers an update while the installed
 * major version is behind the app descriptor.
 */
package com.calnolio.sarah.client.apps.dpsection;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_client_base.ExternalLifeCycleEntryPoint;
import com.calnolio.app_client_base.UIComponentEntryPoint;
import com.calnolio.base.io.Uri;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.PanelStateController;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.platform_client.YouniversalAppsClientComponent;
import com.calnolio.sarah.client.apps.ComponentToSwingWrapper;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.YouniversalAppsServlet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

/**
 * detail panel for the youniversal app node in the explorer
 */
public final class YouniversalAppNodeDPSection extends NonScrollingDPSection {

    private final ComponentToSwingWrapper componentWrapper = new ComponentToSwingWrapper();
    /**
     * Set only while the app's life-cycle hooks are registered; tearDownApp nulls it, so it
     * doubles as the "hooks installed" flag.
     */
    private ExternalLifeCycleEntryPoint entryPoint;
    /**
     * Kept in fields so the same listener instances that were registered can be removed again in
     * tearDownApp and deactivate.
     */
    private final PanelStateController.StateListener stateListener = this::onStateChanged;
    private final PropertyChangeListener appVersionListener = this::onAppUpdated;
    private final AppDPEditController editController = new AppDPEditController();
    private final CommitAbortHandler commitAbortListener = new CommitAbortHandler();

    @Override
    public Class getDPSectionModelClass() {
        return DefaultDPSectionModel.class;
    }

    @Override
    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[]{
                new UpdateTitleComponent() // update button
        };
    }

    @Override
    public void activate() {
        super.activate();
        model.getPropertyChangeFacade().addPropertyChangeListener("appVersion", appVersionListener);

        buildUI();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        model.getPropertyChangeFacade().removePropertyChangeListener("appVersion", appVersionListener);

        tearDownApp();

        componentWrapper.destroy();
    }

    private void buildUI() {
        //drop potentially existing old layout
        this.removeAll();

        // A broken model leaves the panel empty and only releases any previous app.
        if ((Boolean) model.get("broken")) {
            tearDownApp(); // ensure that no previous app keeps running
            return;
        }

        // The null argument is passed as is; the context map gives the app access to this
        // section's UI context.
        UIComponentEntryPoint uiEntryPoint = YouniversalAppsClientComponent.instance().createGui(
                Uri.of((String) model.get("appId")),
                (Long) model.get("appObjectId"),
                null,
                (AppVersion) model.get("appVersion"),
                Map.of("monolithUIContext", getDPSectionModel().getContext()));

        componentWrapper.initUI(uiEntryPoint.getUIRoot());

        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        // Hooks are only installed with a context, since the panel state controller is reached
        // through it.
        if (uiEntryPoint instanceof ExternalLifeCycleEntryPoint && context != null) {
            // Releases hooks from an earlier build before the new entry point replaces the field,
            // so no listener is registered twice.
            tearDownApp(); // release hooks of an app from an earlier build
            entryPoint = (ExternalLifeCycleEntryPoint) uiEntryPoint;
            entryPoint.activate();

            PanelStateController controller = context.getDetailPanel().getPanelStateController();
            controller.addStateListener(stateListener);
            controller.setDPEditController(editController);
            model.addCommitAbortListener(commitAbortListener);
        } else {
            // An entry point without its own life cycle still needs an earlier app's hooks
            // released.
            tearDownApp();
        }

        // The wrapped app fills the only cell, which stretches in both directions when space is
        // available.
        layout.add(0, 0, componentWrapper, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }

    private void tearDownApp() {
        // Without a context nothing was ever registered, so nothing needs releasing.
        if (entryPoint != null && context != null) {
            entryPoint.deactivate();
            entryPoint = null;

            PanelStateController controller = context.getDetailPanel().getPanelStateController();
            controller.removeStateListener(stateListener);
            controller.setDPEditController(null);
            model.removeCommitAbortListener(commitAbortListener);
        }
    }

    private void rebuildUI() {
        removeAll();
        // The old wrapped UI is destroyed before buildUI creates the new one.
        componentWrapper.destroy();
        buildUI();
    }

    private void onStateChanged(int newState) {
        // Only state value 1 is forwarded; the listener is registered only while entryPoint is
        // set, so it is not null here.
        if (newState == 1) {
            entryPoint.enterEditMode();
        }
    }

    private void onAppUpdated(PropertyChangeEvent evt) {
        LNOptionPane.showInformationMessage(model.getContext().getUiContainer(),
                UIText.DE("Update"),
                UIText.DE("Die App wurde aktualisiert. Die Benutzeroberfläche wird neu geladen."));
        // buildUI reads the new "appVersion" from the model when recreating the app.
        rebuildUI();
    }

    private class UpdateTitleComponent implements DetailPanelTitleComponent, PropertyChangeListener {

        private final LNHyperlink updateLink = new LNHyperlink(UIText.DE("Aktualisieren (DE:Update)"));

        public UpdateTitleComponent() {
            updateLink.addActionListener(e -> runUpdate());
        }

        @Override
        public String getSortKey() {
            return "YouniversalAppTitleComponentSortKey";
        }

        @Override
        public JComponent getJComponent() {
            return updateLink;
        }

        @Override
        public void activate() {
            model.getPropertyChangeFacade().addPropertyChangeListener("appVersion", this);
            model.getPropertyChangeFacade().addPropertyChangeListener("appObjectId", this);
            updateVisibility();
        }

        @Override
        public void deactivate() {
            model.getPropertyChangeFacade().removePropertyChangeListener("appVersion", this);
            model.getPropertyChangeFacade().removePropertyChangeListener("appObjectId", this);
        }

        @Override
        public void refresh() {
            // nothing to refresh
        }

        @Override
        public void usabilityChanged(boolean nowEditable) {
            // The link is usable only outside edit mode and with write access.
            updateLink.setUsable(!nowEditable && model.getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateVisibility();
        }

        private void updateVisibility() {
            String appId = (String) model.get("appId");
            AppVersion appVersionObjectProp = (AppVersion) model.get("appVersion");

            // Compares major versions only, e.g. descriptor 3.x against an installed 2.y shows the
            // link, while 3.0 against 3.5 hides it.
            boolean isOutdated = YouniversalAppsClientComponent.instance().getAppDescriptor(appId).getVersion().major()
                    > appVersionObjectProp.major();
            updateLink.setVisible(isOutdated);
        }

        private void runUpdate() {
            // Relies on a context being present; the assert only checks this when assertions are
            // enabled.
            assert context != null;
            PleaseWaitFactory.showIfNecessary(
                    context,
                    UIText.DE("Die App wird aktualisiert..."),
                    () -> {
                        try {
                            // Updates the app identified by the model's object id; success shows a
                            // message and a ServerAccessException shows an error dialog instead.
                            ServletAccess.get(YouniversalAppsServlet.class).updateApp((Long) model.get("appObjectId"));
                            LNOptionPane.showInformationMessage(context.getUiContainer(),
                                    UIText.DE("Aktualisieren (DE:Update)"),
                                    UIText.DE("Die App wurde aktualisiert. Die Benutzeroberfläche wird neu geladen."));
                        } catch (ServerAccessException e) {
                            LNExceptionDialogCreator.newDialog(context)
                                    .withTitle(UIText.DE("Aktualisieren (DE:Update)"))
                                    .withMessage(e.getMessageData())
                                    .withThrowable(e)
                                    .show();
                        }
                    }
            );
        }

    }

    private class AppDPEditController implements PanelStateController.DPEditController {

        @Override
        public boolean vetoCommitChanges() {
            // No veto is raised here; the app's own commit, cancel and edit-mode calls do the
            // work.
            return false;
        }

        @Override
        public boolean vetoAbortChanges() {
            return false;
        }

        @Override
        public boolean vetoEnterEditMode() {
            return false;
        }

        @Override
        public boolean dataHasChanged() {
            // Delegates the dirty check to the app; only called while this controller is
            // installed, which is when entryPoint is set.
            return entryPoint.hasChanged().isTrue();
        }
    }

    private class CommitAbortHandler implements DPSectionModel.CommitAbortListener {
        @Override
        public void handle(byte handleMode) {
            // Mode 4 commits and mode 2 cancels editing in the app; any other mode is ignored.
            if (handleMode == 4) {
                entryPoint.commit();
            } else if (handleMode == 2) {
                entryPoint.cancelEditing();
            }
        }

        @Override
        public boolean isShowPleaseWaitMessage() {
            return false;
        }
    }
}
