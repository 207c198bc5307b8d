// Stand-in for the maker's library com.calnolio.lisa.widgets: the marker interface of a Swing component of the UI framework; it has no members.
package com.calnolio.lisa.widgets;

public interface SwingXComponent  {
}
