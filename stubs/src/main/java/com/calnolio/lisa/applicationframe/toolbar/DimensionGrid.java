// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the type DimensionGrid, which the project only names (no member of it is called).
package com.calnolio.lisa.applicationframe.toolbar;

public class DimensionGrid  {
}
