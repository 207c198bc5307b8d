/*
 * Builds the favorites folder model of one user, found by the object ID in the generator
 * parameter, as a tree built from that user's favorite root folder. It is rebuilt in response to
 * notifications for navigation point favorites and favorite folders.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.shared.communication.datamodel.FavoriteDMG;
import com.calnolio.sarah.shared.datamodel.user.UserFavoritesFolderElementDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.user.database.model.FavoriteFolder;
import com.calnolio.user.database.model.NavigationPointFavorite;
import com.calnolio.user.database.model.User;

public class FavoriteDMGImpl extends AbstractFolderElementDMG<UserFavoritesFolderElementDataModel> implements FavoriteDMG {

    @Override
    protected NotificationKey[] getNotificationKeys() {
        // A new array is made on each call, and it holds class keys, so changes to any instance of
        // these two classes are reported.
        NotificationKey[] keys = {
                new ClassNotificationKey(NavigationPointFavorite.class.getName()),
                new ClassNotificationKey(FavoriteFolder.class.getName())
        };
        return keys;
    }

    @Override
    protected UserFavoritesFolderElementDataModel generateDataModel() {

        // The parameter must hold the object ID of a User, or the casts throw.
        ObjectDataModelGeneratorParameter param = (ObjectDataModelGeneratorParameter) dataModelGeneratorParameter;
        User user = (User) IdentifiableManager.current().getIdentifiableThrowRuntimeException(param.getObjectID());

        return new UserFavoritesFolderElementDataModel(dataModelGeneratorParameter, buildTree(user.getFavoriteRootFolder()));
    }


}
