/*
 * Marker for folder elements in an attribute hierarchy; it adds no members.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.model.folder.FolderElement;

public interface AttributeHierarchyElement extends FolderElement {
}
