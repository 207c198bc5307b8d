// Stand-in for the maker's library com.calnolio.adam: License11DPSection, kept in memory.
package com.calnolio.adam.client.sections.license;

public class License11DPSection {
}
