// Stand-in for the maker's library com.calnolio.lisa.applicationframe: hears that a section model was committed or its changes aborted.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public interface DPCommitListener {

	void committed(DPSectionModel model, boolean flag);

	void aborted(DPSectionModel model);
}
