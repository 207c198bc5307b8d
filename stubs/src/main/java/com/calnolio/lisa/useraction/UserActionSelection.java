// Stand-in for the maker's library com.calnolio.lisa.useraction: a plain stand-in of the UI framework.
package com.calnolio.lisa.useraction;

public class UserActionSelection  {

	public UserActionSelection(com.calnolio.lisa.widgets.treetable.LNTreeTableSelection a) {
	}
}
