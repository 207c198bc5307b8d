// Stand-in for the maker's library com.calnolio.adam: License91DPSection, kept in memory.
package com.calnolio.adam.client.sections.license;

public class License91DPSection {
}
