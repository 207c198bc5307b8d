// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the marker interface of a section that a navigation anchor can point to; it has no members.
package com.calnolio.lisa.applicationframe.navigation;

public interface AnchorTarget  {
}
