// Stand-in for the maker's library com.calnolio.lisa.report: fills the popup menu of a link in a report table.
package com.calnolio.lisa.report;

import com.calnolio.lisa.useraction.UserActionList;

public interface SimpleTableHyperlinkPopupController {

	void fillUserActionList(UserActionList userActionList, String[] determinants);
}
