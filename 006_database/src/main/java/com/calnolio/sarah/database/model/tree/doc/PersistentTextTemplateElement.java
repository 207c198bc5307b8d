/*
 * Narrows FolderElement to the element type that PersistentTextTemplate implements.
 */
package com.calnolio.sarah.database.model.tree.doc;

import com.calnolio.identifiable.database.model.folder.FolderElement;

public interface PersistentTextTemplateElement extends FolderElement {}
