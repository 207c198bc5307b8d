// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a generator that makes an empty section.
package com.calnolio.lisa.applicationframe.section;

public class EmptySectionGenerator implements SectionGenerator {

	@Override
	public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) {
		// without a section class (a user who may see no section) the section has no name
		return new ErrorMessageSection(config == null ? null : config.getXWindow(), sectionClass == null ? null : sectionClass.getName(),
				sectionClass == null ? null : sectionClass.getKey());
	}
}
