// Stand-in for the maker's library com.calnolio.common: a checked-out revision of an app program: keeps its main classes.
package com.calnolio.common.ide.io;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;

public class IDECheckout implements java.io.Serializable {

	private final List<IDEMainClass> mainClasses;

	public IDECheckout(List<IDEMainClass> mainClasses) {
		this.mainClasses = new ArrayList<>(mainClasses);
	}

	/** The start classes of the checked-out revision. */
	public List<IDEMainClass> getMainClasses() {
		return mainClasses;
	}
}
