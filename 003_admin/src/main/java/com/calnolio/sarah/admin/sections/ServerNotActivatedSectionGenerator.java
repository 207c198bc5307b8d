/*
 * Returns a new ServerNotActivatedSection for every request, built from the config alone.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;

public class ServerNotActivatedSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sc) {
        // The section class is ignored, and no key, symbol or help ID is set here.
        return new ServerNotActivatedSection(config);
    }
}
