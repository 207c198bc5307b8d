/*
 * Holds the rules for what a task selection field accepts and checks a chosen node against them,
 * throwing SelectionException with a German message on rejection. The constructor is private, so
 * FOLDERS_OR_NULL is the only instance: it accepts null or a task project folder.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.selection.SelectionException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

public class TaskSelectionFieldConfig {

	static byte FOLDER_MODE = 1;
	public static final TaskSelectionFieldConfig FOLDERS_OR_NULL = new TaskSelectionFieldConfig(FOLDER_MODE, true);

	private byte mode;
	private boolean nullAllowed;

	private TaskSelectionFieldConfig(byte mode, boolean nullAllowed) {
		this.mode = mode;
		this.nullAllowed = nullAllowed;
	}

	byte getMode() {
		return mode;
	}

	/**
	 * A null node passes only when nullAllowed is true. A non-null node passes in folder mode only
	 * if its delegate class names TaskProjectFolder. Any other mode accepts every node.
	 */
	void checkSelection(TreeDataNode node) throws SelectionException {
		if (node == null) {
			if (!nullAllowed) {
				throw new SelectionException((Data) UIText.DE("Bitte treffen Sie eine Auswahl!"));
			}
			return;
		}
		if (mode == FOLDER_MODE) {
			if (!Util.equals(node.getDelegateClass(), "com.calnolio.sarah.database.model.task.TaskProjectFolder")) {
				throw new SelectionException((Data) UIText.DE("Bitte w\u00e4hlen Sie einen Ordner!"));
			}
			return;
		}
	}
}
