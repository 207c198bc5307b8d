// Stand-in for the maker's library com.calnolio.lisa.useraction: an action the user can start from a menu, toolbar or hyperlink.
package com.calnolio.lisa.useraction;

import javax.swing.Action;

public interface UserAction extends Action {

	void setAccessPermitted(boolean accessPermitted);

	boolean isAccessPermitted();
}
