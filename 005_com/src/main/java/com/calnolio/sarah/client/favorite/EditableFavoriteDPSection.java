/*
 * Favorite detail section that turns editing on, so the URL appears in an editable area instead of
 * a label.
 */
package com.calnolio.sarah.client.favorite;

public class EditableFavoriteDPSection extends FavoriteDPSection {

	@Override
	boolean isEditable() {
		return true;
	}
}
