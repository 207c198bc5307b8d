/*
 * Remote entry points for navigation-point favorites. One method turns a stored favorite back into
 * a NavigationPoint, and the other stores a new favorite under a folder; objects are resolved by
 * ID through IdentifiableManager.current().
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.NavigationPointServlet;
import com.calnolio.user.database.model.NavigationPointFavorite;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public class NavigationPointServletImpl extends AbstractIMDBServlet implements NavigationPointServlet {
    /**
     * The lookup declares no checked not-found exception, so this method needs no
     * ServerAccessException wrapping.
     */
    public NavigationPoint executeReadingConvertToNavigationPoint(long navigationPointFavoriteID) {
        NavigationPointFavorite imdb = (NavigationPointFavorite)IdentifiableManager.current().getIdentifiableThrowRuntimeException(navigationPointFavoriteID);
        return imdb.toNavigationPoint();
    }

    public void createNavigationPointFavorite(@NotNull NameData name, @NotNull NavigationPoint navigationPoint, long parentID) throws ServerAccessException {
        try {
            // The parent folder is resolved first, so an unknown parentID throws
            // ServerAccessException before the favorite is constructed or attached.
            Folder parent = (Folder)IdentifiableManager.current().getIdentifiable(parentID);
            NavigationPointFavorite newFav = new NavigationPointFavorite(name, navigationPoint);
            newFav.setParent(parent);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
