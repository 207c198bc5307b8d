// Stand-in for the maker's library com.calnolio.lisa.applicationframe: knows the available section classes, loads their sections, keeps the current one.
package com.calnolio.lisa.applicationframe;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.beans.PropertyChangeFacade;

public class SectionManager {

	public static final String CURRENT_SECTION = "currentSection";

	private final SectionGeneratorConfig sectionGeneratorConfig;
	private final Map<String, SectionClass> available = new LinkedHashMap<>();
	private final Map<String, Section<?, ?>> loaded = new LinkedHashMap<>();
	private Section<?, ?> currentSection;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final PropertyChangeFacade facade = new PropertyChangeFacade(support);

	public SectionManager(SectionGeneratorConfig sectionGeneratorConfig) {
		this.sectionGeneratorConfig = sectionGeneratorConfig;
	}

	public SectionGeneratorConfig getSectionGeneratorConfig() {
		return sectionGeneratorConfig;
	}

	public void addAvailableSectionClass(SectionClass sectionClass) {
		available.put(sectionClass.getKey(), sectionClass);
	}

	public void clearAvailableSectionClasses() {
		available.clear();
	}

	public SectionClass getSectionClass(String key) {
		return available.get(key);
	}

	/** Drops the section and its class; the default section becomes current if it was. */
	public void removeAvailableSection(Section<?, ?> section, String defaultSectionKey) throws InsufficientSectionAccessException {
		available.remove(section.getKey());
		if (section == currentSection && defaultSectionKey != null) {
			loadSection(defaultSectionKey, true);
		}
	}

	public void removeLoadedSection(Section<?, ?> section) {
		loaded.remove(section.getKey());
		section.destroy();
	}

	public void addSection(Section<?, ?> section, boolean select) {
		loaded.put(section.getKey(), section);
		if (select) {
			setCurrentSection(section);
		}
	}

	/** Loads (generates if need be) the section of the key; false if no such section class is known. */
	public boolean loadSection(String key, boolean select) throws InsufficientSectionAccessException {
		Section<?, ?> section = loaded.get(key);
		if (section == null) {
			SectionClass sectionClass = available.get(key);
			if (sectionClass == null) {
				return false;
			}
			if (!sectionClass.isAccessable()) {
				throw new InsufficientSectionAccessException("Sie verfügen nicht über die Berechtigung, den Arbeitsbereich '"
						+ sectionClass.getName() + "' anzuzeigen.");
			}
			// a generator's own refusal passes on as it is, leaving the section unloaded: an InsufficientSectionAccessException for
			// its caller to show, any other exception (whose thrower has told the user, as ModelLocaleNameSupport does) only logged
			try {
				SectionGenerator generator = (SectionGenerator) Class.forName(sectionClass.getSectionGeneratorClassName()).getDeclaredConstructor().newInstance();
				section = generator.generate(sectionGeneratorConfig, sectionClass);
			} catch (ReflectiveOperationException e) {
				throw new InsufficientSectionAccessException("cannot create the generator of section " + key, e);
			}
			loaded.put(key, section);
		}
		if (select) {
			setCurrentSection(section);
		}
		return true;
	}

	public List<Section<?, ?>> getLoadedSections() {
		return new ArrayList<>(loaded.values());
	}

	public Section<?, ?> getCurrentSection() {
		return currentSection;
	}

	public void setCurrentSection(Section<?, ?> section) {
		Section<?, ?> old = currentSection;
		if (old != null && old != section) {
			old.deselected();
		}
		currentSection = section;
		if (section != null) {
			// a section made by its generator outside loadSection is the loaded one of its key from now on
			if (section.getKey() != null) {
				loaded.put(section.getKey(), section);
			}
			section.selected();
		}
		support.firePropertyChange(CURRENT_SECTION, old, section);
	}

	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}
}
