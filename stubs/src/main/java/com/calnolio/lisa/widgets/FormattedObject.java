// Stand-in for the maker's library com.calnolio.lisa.widgets: the marker interface of an object that is shown in a format of its own; it has no members.
package com.calnolio.lisa.widgets;

public interface FormattedObject  {
}
