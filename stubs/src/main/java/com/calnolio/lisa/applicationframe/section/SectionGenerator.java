// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: builds the section of a section class.
package com.calnolio.lisa.applicationframe.section;

public interface SectionGenerator {

	Section generate(SectionGeneratorConfig config, SectionClass sectionClass) throws InsufficientSectionAccessException;
}
