package com.calnolio.sarah.client.sections.folder;

import com.calnolio.lisa.panelwidgets.LocalizableFieldModel;
import com.calnolio.sarah.client.sections.attribute.UILocaleLocalizableFieldModel;

/**
 * Detailpanel for the editing of the folder element.
 * <p>
 * This detailpanel creates a {@link UILocaleLocalizableFieldModel UILocaleLocalizableFieldModel}
 * instead of the default localizable field model.
 *
 *
 */
public class LocalizableFolderDPSection extends FolderDPSection {
    @Override
    protected LocalizableFieldModel createLocalizableStringFieldModel() {
        // Unlike the base model, this is built without an attributable dimension type, so the
        // "attributableDimensionType" key does not affect the name field.
        return new UILocaleLocalizableFieldModel(model, "name");
    }
}
