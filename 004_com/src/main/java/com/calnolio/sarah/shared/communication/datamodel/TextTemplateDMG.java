package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;

/**
 * Data model generator for text templates.
 *
 */
@Generator(944)
public interface TextTemplateDMG extends DataModelGenerator<DefaultFolderDataModel> {
}
