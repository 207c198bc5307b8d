/*
 * Two menu actions for the favourites of the logged-in user. Adding walks from the current section
 * to its navigation controller and its current navigation point, then asks the server to create a
 * favourite for that point under the root of the user's favourites tree. Showing opens the
 * favourites dialog and navigates to the point the user picked there.
 */
package com.calnolio.sarah.client.favorite;

import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.datamodel.FavoriteDMG;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.NavigationPointServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;

/**
 * The user's favourites in the frame's menu: the place the current section stands at (by its navigation controller)
 * is added to the favourites, and a favourite chosen in the favourites dialog is opened.
 */
public final class FavoriteUserActions {

    /**
     * Only a holder for the nested action classes; it is never instantiated.
     */
    private FavoriteUserActions() {
    }

    public static class AddFavoriteUserAction extends ClientUserAction {

        public AddFavoriteUserAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Zu Favoriten hinzufügen"));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // Each step of the chain may yield null: no current section, no navigation controller
            // or no current point. Any of them ends in the information message below.
            Section<?, ?> section = getUIContext().getUiContainer().getSectionManager().getCurrentSection();
            NavigationController controller = section == null ? null : section.getNavigationController();
            InternalNavigationPoint point = controller == null ? null : controller.getCurrentNavigationPoint();
            if (point == null) {
                LNOptionPane.showInformationMessage(getUIContext(), UIText.DE("Favoriten"),
                        UIText.DE("Hier ist kein Element ausgewählt, das ein Favorit werden kann."));
                return;
            }
            // The favourites tree is loaded per user, identified by the object ID of the logged-in
            // user.
            long userOID = SarahAccessBridge.getInstance().getUser().getObjectID();
            TreeDataModel favorites = (TreeDataModel) DataModelAccess.get(FavoriteDMG.class,
                    new ObjectDataModelGeneratorParameter(FavoriteDMG.class, userOID));
            try {
                // The favourite is named after the navigation point and attached under the tree's
                // root object, so it appears at the top level.
                ServletAccess.get(NavigationPointServlet.class).createNavigationPointFavorite(point.getName(), point,
                        favorites.getRoot().getObjectID());
            } catch (ServerAccessException ex) {
                // Server failures are shown to the user and do not propagate out of the action.
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
            }
        }
    }

    public static class ShowFavoritesUserAction extends ClientUserAction {

        public ShowFavoritesUserAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Favoriten verwalten..."));
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // A null result means no favourite was picked, and navigation is skipped.
            NavigationPoint point = FavoriteSectionGenerator.show(getUIContext());
            if (point != null) {
                getUIContext().navigateTo(point);
            }
        }
    }
}
