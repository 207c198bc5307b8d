// Stand-in for the maker's library com.calnolio.common: the execution settings of an app program run in a dialog (a plain stand-in of the app platform): it takes the program's file header and keeps nothing, as no program runs here.
package com.calnolio.common.ide.execution.configuration;

public class DialogExecutionConfiguration {

	public DialogExecutionConfiguration(com.calnolio.common.ide.io.IDEFileHeader fileHeader) {
	}
}
