// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: generates the main menu section (the workspace navigation) of a program.
package com.calnolio.lisa.widgets.mainmenu;

import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;

public abstract class MainMenuSectionGenerator implements SectionGenerator {

	protected abstract MainMenuContext createMainMenuContext(SectionGeneratorConfig config);

	@Override
	public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) {
		return new WorkspaceNavigationPanel(createMainMenuContext(config));
	}
}
