// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a detail panel section that fills the panel and does not scroll.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public class NonScrollingDPSection extends DPSection {
}
