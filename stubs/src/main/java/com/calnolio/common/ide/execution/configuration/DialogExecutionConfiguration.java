// Stand-in for the maker's library com.calnolio.common: DialogExecutionConfiguration with the members the project calls, values held in memory.
package com.calnolio.common.ide.execution.configuration;

public class DialogExecutionConfiguration {

	public DialogExecutionConfiguration(com.calnolio.common.ide.io.IDEFileHeader a0) {
	}
}
