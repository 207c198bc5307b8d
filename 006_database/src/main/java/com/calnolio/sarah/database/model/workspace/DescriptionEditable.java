/*
 * Lets an element take a new description as a media document.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.lisa.doc.html.MediaDocument;

public interface DescriptionEditable {

    void setDescription(MediaDocument description);

}
