/*
 * Three hints naming which structure-change event, insert, remove or edit, should not be fired.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;

public enum SarahOptionalStructureChangeHint implements OptionalStructureChangeHint {
	DO_NOT_FIRE_INSERT_EVENT,
	DO_NOT_FIRE_REMOVE_EVENT,
	DO_NOT_FIRE_EDIT_EVENT;

}
