// Stand-in for the maker's library com.calnolio.common: DOMDPSection, kept in memory.
package com.calnolio.common.dom.base.detailpanel;

public class DOMDPSection {
}
