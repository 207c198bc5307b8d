package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.mainmenu.WorkspaceNavigationPanel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.SarahClientUIController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public class OpenHyperlinkUserAction extends ClientUserAction {

    private final String url;
    private final boolean openInNewWindow;
    private final NavigationObserver navigationObserver;

    /**
     * Creates a new action to open the given URL.<br>
     * <br>
     * if {@code openInNewWindow == true}, the new URl gets opened in a new LISA AppFrame.
     * Otherwise the current AppFrame is used for the operation.<br>
     * The passed {@code uiContext} is passed to the superclass, yet only used if {@code openInNewWindow == false}.
     * 
     * @param uiContext the UIContext. Used in case that {@code openInNewWindow == false}.
     * @param url the URL of a target. Has to be an internal URL to function properly.
     * @param openInNewWindow determines if the url is opened in a new AppFrame.
     * @param navigationObserver an eventual NavigationObserver
     */
    public OpenHyperlinkUserAction(UIContext uiContext, String url, boolean openInNewWindow, NavigationObserver navigationObserver) {
        super(
            uiContext,
            (openInNewWindow ? UIText.DE("Ziel in neuem Fenster öffnen") : UIText.DE("Ziel öffnen")),
            Symbol.NEWWINDOW_16
        );
        this.url = url;
        this.openInNewWindow = openInNewWindow;
        this.navigationObserver = navigationObserver;
        // The action is permitted only for URLs that InternalURL.startsWithCalnoLioProtocol
        // accepts.
        setAccessPermitted(InternalURL.startsWithCalnoLioProtocol(url));
    }

    @Override
    protected void doExecute(ActionEvent e) {
        // For a new window the frame is created first, so the navigation point is loaded for the
        // context that will display it.
        UIContext targetContext = (openInNewWindow ? createNewWindowContainer().getUIContext() : getUIContext());

        // The access bridge is obtained inside doPrivileged, so under a security manager the
        // lookup runs with this code's own permissions.
        NavigationPoint point = getAccessBridge().loadNavigationPoint(targetContext, url);
        targetContext.navigateTo(point);

        // The observer is told after navigateTo. A null point is reported as not found, an invalid
        // point as its own exception, and a valid one as success.
        if (navigationObserver != null) {
            if (point == null) {
                navigationObserver.navigationExceptionOccurred(NavigationException.invalidNotFound(url));
            }
            else if (point.isValid()) {
                navigationObserver.navigationSucceeded();
            }
            else {
                navigationObserver.navigationExceptionOccurred(point.getNavigationException());
            }
        }
    }

    private UIContainer createNewWindowContainer() {
        // This needs a current container, since its properties and view configuration seed the new
        // frame.
        UIContainer tempUIContainer = UIController.getInstance().getCurrentUIContainer();
        // View state is stored first so the persisted snapshot passed on below is current.
        tempUIContainer.storePropertiesInViewConfiguration();
        return UIController.getInstance().createUIContainer(
            tempUIContainer.getApplicationFrameProperties(),
            (UIContainer uiContainer) -> {
                ((SarahClientUIController) UIController.getInstance()).initializeNewApplicationFrameWhileLoggedIn(
                    uiContainer,
                    tempUIContainer.getAppFrameViewConfig().storeToPersistent());
                uiContainer.workspaceNavigatorLogIn((WorkspaceNavigationPanel) ((SarahClientUIController) UIController.getInstance()).createMainMenuSection(uiContainer.createSectionGeneratorConfig()));
                // The new frame's bounds are adjusted against the window it was opened from.
                LNSwingUtilities.ensureCorrectAppFrameBounds(tempUIContainer.getXWindow(), uiContainer.getXWindow());
            }
        );
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
