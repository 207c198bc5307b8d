// Stand-in for the maker's library com.calnolio.adam: ContactSectionGenerator, kept in memory.
package com.calnolio.adam.client.sections.sales;

public class ContactSectionGenerator {
}
