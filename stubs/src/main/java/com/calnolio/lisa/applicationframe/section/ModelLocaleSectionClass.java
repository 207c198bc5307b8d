// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a section class that belongs to a workspace element of a model.
package com.calnolio.lisa.applicationframe.section;

public interface ModelLocaleSectionClass extends SectionClass {

	long getWorkspaceElementOID();
}
