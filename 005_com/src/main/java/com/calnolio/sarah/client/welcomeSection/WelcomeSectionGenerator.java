/*
 * Creates a new WelcomeSection on each generate call, taking its UIContext from the UI container
 * of a MainMenuContext that a subclass builds from the generator config.
 */
package com.calnolio.sarah.client.welcomeSection;

import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.widgets.mainmenu.MainMenuContext;

/**
 * Generates workspace instances of {@link WelcomeSection}.
 */
public abstract class WelcomeSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig generatorConfig,
            SectionClass sectionClass) {
        return new WelcomeSection(createMainMenuContext(generatorConfig).getUIContainer().getUIContext());
    }

    /**
     * Called once per generate call; subclasses decide how the main menu context, and with it the
     * section's UI container, is obtained.
     */
    protected abstract MainMenuContext createMainMenuContext(SectionGeneratorConfig config);
}
