// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the marker interface of a detail panel controller that decides about write permission; it has no members.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public interface WritePermissionController  {
}
