/*
 * Describes a kind of state check: its help reference, headlines for error and OK outcomes, a name
 * and its folder name.
 */
package com.calnolio.sarah.shared.state;

import com.calnolio.lisa.help.HelpID;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public interface StateTypeInterface {

	/**
	 * @return instance of HelpID
	 */
	@Nullable
	HelpID getHelpID();

	UIText createErrorStateHeadline();

	UIText createOkStateHeadline();

	String name();

	UIName getFolderName();
}
