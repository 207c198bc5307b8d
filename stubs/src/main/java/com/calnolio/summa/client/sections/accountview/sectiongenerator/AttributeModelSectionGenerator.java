// Stand-in for the maker's library com.calnolio.summa: AttributeModelSectionGenerator, kept in memory.
package com.calnolio.summa.client.sections.accountview.sectiongenerator;

public class AttributeModelSectionGenerator {
}
