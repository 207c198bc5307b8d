// Stand-in for the maker's library com.calnolio.common: JobExecutionConfig with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement;

public interface JobExecutionConfig {

	com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger getJobExecutionTrigger();

	java.util.List<ln.base_data.time.point.DateTime> calculateNextExecutionDateTimes(ln.base_data.time.point.DateTime a0, ln.base_data.time.point.DateTime a1, ln.base_data.time.point.DateTime a2);

	boolean isExecutionAllowedForDay(ln.base_data.time.point.Date a0);
}
