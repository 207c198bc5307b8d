// Stand-in for the maker's library com.calnolio.identifiable: keeps the description (a media document) of a model object.
package com.calnolio.identifiable.database.model.util;

import com.calnolio.lisa.doc.html.MediaDocument;

public interface DescriptionSupport {

	void setMediaDocument(MediaDocument description);
}
