// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: the panel that holds a section's component in its application container.
package com.calnolio.lisa.applicationframe.section;

public class SectionContainer extends com.calnolio.lisa.widgets.LNPanel {

	/** The section (a component) fills the container. */
	public SectionContainer(Object section) {
		super(new java.awt.BorderLayout());
		if (section instanceof java.awt.Component) {
			add((java.awt.Component) section, java.awt.BorderLayout.CENTER);
		}
	}
}
