// Stand-in for the maker's library com.calnolio.lisa.applicationframe.editcontrol: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.editcontrol;

public interface Editable  {
}
