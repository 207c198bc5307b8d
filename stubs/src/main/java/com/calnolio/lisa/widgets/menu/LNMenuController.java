// Stand-in for the maker's library com.calnolio.lisa.widgets.menu: gives the actions a menu shows when it opens.
package com.calnolio.lisa.widgets.menu;

import com.calnolio.lisa.useraction.UserActionList;

public interface LNMenuController {

	UserActionList getUserActionList();
}
