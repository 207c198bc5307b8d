// Stand-in for the maker's library com.calnolio.adam: LicensableDOMFileNodeDPSection, kept in memory.
package com.calnolio.adam.client.sections.license;

public class LicensableDOMFileNodeDPSection {
}
