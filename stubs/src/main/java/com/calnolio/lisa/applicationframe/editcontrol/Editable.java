// Stand-in for the maker's library com.calnolio.lisa.applicationframe.editcontrol: something the user edits that must be stopped or aborted before leaving it.
package com.calnolio.lisa.applicationframe.editcontrol;

import ln.ui_x.XComponent;

public interface Editable {

	boolean isOwnedBy(XComponent component);

	boolean isEditing();

	void stopEditing() throws KeepsEditingException;

	void abortChanges();

	void refreshData();
}
