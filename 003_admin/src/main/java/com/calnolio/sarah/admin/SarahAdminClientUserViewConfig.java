/*
 * Holds fixed admin-client user view settings: a three-value popup size property and an
 * unchangeable favorites list of the four section keys that the admin UI controller supports.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.application.viewconfig.DefaultUserViewConfig;
import com.calnolio.lisa.applicationframe.favorites.Favorite;
import com.calnolio.lisa.applicationframe.favorites.FavoriteConfig;
import com.calnolio.lisa.applicationframe.favorites.SectionKeyFavorite;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * User view configuration for SarahAdminClient.
 */
@SuppressWarnings("serial")
public class SarahAdminClientUserViewConfig extends DefaultUserViewConfig {

  public SarahAdminClientUserViewConfig() {
    // The property is stored as a mutable ArrayList holding 400, 250 and 0.
    setProperty("selectionFieldPopupSizePortsConfig",
        new ArrayList<Integer>(Arrays.asList(new Integer[] { 400, 250, 0 })));
  }

  /**
   * A new FavoriteConfig is built on each call, with the favorites always in this order.
   */
  public FavoriteConfig getFavoriteConfig() {
    return new FavoriteConfig(false,
        new Favorite[] { //
                         new SectionKeyFavorite("imdb_node"), //
                         new SectionKeyFavorite("server_node"), //
                         new SectionKeyFavorite("user_node"), //
                         new SectionKeyFavorite("serverLogfile_node") //
  });
  }

  /**
   * Returning true marks the favorites above as fixed.
   */
  public boolean hasFixedFavoriteConfig() {
    return true;
  }

}
