/*
 * Pairs a selection type with a flag that says whether an empty selection is allowed, and the six
 * constants cover every pairing of type and flag. UserSelectionField reads the type to choose its
 * subtree and calls validate on each selected node. validate checks the node's delegate class name
 * against the type and throws SelectionException with a message for the user when the node does
 * not fit.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.selection.SelectionException;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

/**
 * A configuration class for use with {@link UserSelectionField}.
 */

public class UserSelectionFieldConfig {

	public final static byte TYPE_USER_OR_USERGROUP = 1;
	public final static byte TYPE_USER = 2;
	public final static byte TYPE_USERGROUP = 3;
	
	
	public static final UserSelectionFieldConfig USER_OR_USERGROUP            = new UserSelectionFieldConfig(TYPE_USER_OR_USERGROUP, false);
	public static final UserSelectionFieldConfig USER_OR_USERGROUP_OR_NULL    = new UserSelectionFieldConfig(TYPE_USER_OR_USERGROUP, true);
	public static final UserSelectionFieldConfig USER_OR_NULL                 = new UserSelectionFieldConfig(TYPE_USER, true);
	public static final UserSelectionFieldConfig USER                         = new UserSelectionFieldConfig(TYPE_USER, false);
	public static final UserSelectionFieldConfig USERGROUP                    = new UserSelectionFieldConfig(TYPE_USERGROUP, false);
	public static final UserSelectionFieldConfig USERGROUP_OR_NULL           = new UserSelectionFieldConfig(TYPE_USERGROUP, true);


	private byte type;
	private boolean nullable;
	
	/**
	 * Any byte is accepted here. A value other than the three type constants fails later, in
	 * validate or in the view model construction of UserSelectionField.
	 */
	public UserSelectionFieldConfig(byte type, boolean nullable) {
		this.type = type;
		this.nullable = nullable;
	}
	
	byte getType() {
		return this.type;
	}
	
	void validate(TreeDataNode dataNode) throws SelectionException {
		// A null node passes only when nullable is set. For example, USER_OR_NULL accepts an empty
		// selection, while USER rejects it.
		if (dataNode == null) {
			if (nullable) {
				return;
			}
			throw new SelectionException(UIText.DE("Bitte treffen Sie eine Auswahl!"));
		}
		switch (type) {
			case UserSelectionFieldConfig.TYPE_USER:
				// Util.equals is used here, so a node whose delegate class is null fails the check
				// instead of throwing.
				if (!Util.equals(dataNode.getDelegateClass(), "com.calnolio.user.database.model.User")) {
					throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie einen Benutzer!"));
				}
				return;

			case UserSelectionFieldConfig.TYPE_USERGROUP:
				if (!Util.equals(dataNode.getDelegateClass(), "com.calnolio.user.database.model.UserGroup")) {
					throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie eine Benutzergruppe!"));
				}
				return;
			case UserSelectionFieldConfig.TYPE_USER_OR_USERGROUP:
				// Accepts either class name. A folder node, for example, matches neither name and
				// ends in the combined message.
				if (Util.equals(dataNode.getDelegateClass(), "com.calnolio.user.database.model.User")) {
					return;
				}
				if (Util.equals(dataNode.getDelegateClass(), "com.calnolio.user.database.model.UserGroup")) {
					return;
				}

				throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie einen Benutzer oder eine Benutzergruppe!"));

			default:
				throw new IllegalStateException("snh: illegal type");
		}
	}
}
