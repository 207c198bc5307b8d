// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the type EditOnlyOnDoubleClickComponent, which the project only names (no member of it is called).
package com.calnolio.lisa.applicationframe.section.detailpanel;

public class EditOnlyOnDoubleClickComponent  {
}
