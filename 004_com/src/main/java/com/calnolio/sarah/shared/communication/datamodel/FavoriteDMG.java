package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.user.UserFavoritesFolderElementDataModel;

/**
 * Data Model Generator for Favorites.
 *
 */
@Generator(942)
public interface FavoriteDMG extends DataModelGenerator<UserFavoritesFolderElementDataModel> {
  
}
