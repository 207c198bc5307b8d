/*
 * Backs the welcome section's editable HTML document with server data. loadData reads the current
 * user's welcome media document through UserServlet and stores it, with a display name, under keys
 * that the section's editor source reads. doCommitChanges writes the document stored under
 * HTML_DOCUMENT back through a servlet bound to the lock held for the single object ID from
 * getOIDsToLock. Server errors are shown through the shared UIContext rather than thrown.
 */
package com.calnolio.sarah.client.welcomeSection;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.AbstractLockDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.ui_x.XWindow;

public class WelcomeDPSectionModel extends AbstractLockDPSectionModel {
    /**
     * Key for the stored MediaDocument; the welcome section's document source refers to this same
     * constant, so both sides stay in step.
     */
    public static final String HTML_DOCUMENT = "htmlDocument";

    private final UIContext uiContext;

    public WelcomeDPSectionModel(UIContext context) {
        this.uiContext = context;
        // The stub answers only UI container and window lookups from this context; most other
        // calls on it throw.
        setDetailPanelContext(new DetailPanelStubContext(context));
    }

    @Override
    public void loadData() throws LoadDataException {
        MediaDocument document = null;

        // A null document after this block marks a failed read.
        try {
            document = ServletAccess.get(UserServlet.class).readWelcomeMediaDocument(
                getSarahAccessBridge().getUser().strip().getObjectID());
        }
        catch (ServerAccessException e) {
            // A failed read is reported here and not rethrown, so server errors never surface as
            // LoadDataException; the document stays null and is replaced below.
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
        }

        // Ensures HTML_DOCUMENT always holds a MediaDocument after loading, which the cast in
        // doCommitChanges relies on.
        if (document == null) {
            document = new MediaDocument();
        }

        set(HTML_DOCUMENT, document);
        set("name", UIName.DE("Start").translateToName()); //$NON-NLS-1$
        // Clears the changed flag after both set calls, so the values just loaded do not count as
        // edits.
        propHasChanged().set(false);
    }

    @Override
    public void activate() {}

    @Override
    public void deactivate() {}

    @Override
    protected Set<Long> getOIDsToLock() {
        // Locks exactly one object: the current user's welcome-section lock object.
        return Collections.singleton(getSarahAccessBridge().getUserWelcomeSectionLock(uiContext).getObjectID());
    }

    /**
     * Returns true only when the server update succeeds; on ServerAccessException the error is
     * shown and false is returned, and the local document is left as it is.
     */
    protected boolean doCommitChanges() {
        try {
            ServletAccess.get(UserServlet.class, getLock(), true)
                    .updateWelcomeMediaDocument(getSarahAccessBridge().getUser().getObjectID(),
                            (MediaDocument) get(HTML_DOCUMENT));
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
            return false;
        }

        return true;
    }

    private static SarahAccessBridge getSarahAccessBridge() {
        // Fetches the singleton inside doPrivileged so the lookup runs with this class's own
        // permissions rather than those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Minimal DetailPanelContext: refreshDetailPanel does nothing, getCurrentExplorerNode returns
     * null, getUiContainer and getXWindow delegate to the wrapped UIContext, and every other
     * method throws UnsupportedOperationException.
     */
    private static class DetailPanelStubContext implements DetailPanelContext {
        private final UIContext context;

        public DetailPanelStubContext(UIContext context) {
            this.context = context;
        }

        public void refreshDetailPanel()
        {
            // Nothing to do here
        }

        @Override
        public List getCurrentDPSections() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setCurrentDPSection(DPSection theSection) {
            throw new UnsupportedOperationException();
        }

        public void commitChanges() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getCurrentExplorerNode() {
            return null;
        }

        @Override
        public AppFrameViewConfig getAppFrameViewConfig() {
            throw new UnsupportedOperationException();
        }

        @Override
        public DetailPanel getDetailPanel() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addDPCommitListener(DPCommitListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeDPCommitListener(DPCommitListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public UIContainer getUiContainer() {
            return context.getUiContainer();
        }

        @Override
        public XWindow getXWindow() {
            return context.getXWindow();
        }

        @Override
        public void navigateTo(NavigationPoint to) {
            throw new UnsupportedOperationException();
        }
    }
}
