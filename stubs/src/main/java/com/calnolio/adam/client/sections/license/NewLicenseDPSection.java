// Stand-in for the maker's library com.calnolio.adam: NewLicenseDPSection, kept in memory.
package com.calnolio.adam.client.sections.license;

public class NewLicenseDPSection {
}
