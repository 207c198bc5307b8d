// Stand-in for the maker's library com.calnolio.common: base of the time settings of a job map (when its jobs run).
package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;

public abstract class AbstractJobMapExecutionConfig implements JobExecutionConfig {

	/** Whether both configurations run the jobs at the same times. */
	public abstract boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other);
}
