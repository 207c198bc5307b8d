// Stand-in for the maker's library com.calnolio.summa: CalnoLioDefaultStyleSheetNode, kept in memory.
package com.calnolio.summa.database.model.stylesheet;

public class CalnoLioDefaultStyleSheetNode {
}
