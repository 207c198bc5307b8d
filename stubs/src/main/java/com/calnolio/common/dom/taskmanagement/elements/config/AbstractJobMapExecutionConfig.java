// Stand-in for the maker's library com.calnolio.common: AbstractJobMapExecutionConfig, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements.config;

public abstract class AbstractJobMapExecutionConfig implements com.calnolio.common.dom.taskmanagement.JobExecutionConfig {

	public boolean timeConfigurationEquals(com.calnolio.common.dom.taskmanagement.elements.config.AbstractJobMapExecutionConfig a0) {
		return false;
	}
}
