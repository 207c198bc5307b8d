// Stand-in for the maker's library com.calnolio.lisa.applicationframe.editcontrol: knows the components being edited, to stop their edits before navigating away.
package com.calnolio.lisa.applicationframe.editcontrol;

import java.util.ArrayList;
import java.util.List;

public class EditControl {

	private final List<Editable> editables = new ArrayList<>();

	public synchronized void addEditingComponent(Editable editable) {
		editables.add(editable);
	}

	public synchronized void removeEditingComponent(Editable editable) {
		editables.remove(editable);
	}

	/** Stops every edit in progress; one that keeps editing stops the rest. */
	public synchronized void stopEditing() throws KeepsEditingException {
		for (Editable e : new ArrayList<>(editables)) {
			if (e.isEditing()) {
				e.stopEditing();
			}
		}
	}
}
