// Stand-in for the maker's library com.calnolio.common: when the jobs of a job map run (trigger, run times, allowed days); serializable, as the task report carries it to the client.
package com.calnolio.common.dom.taskmanagement;

public interface JobExecutionConfig extends java.io.Serializable {

	com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger getJobExecutionTrigger();

	java.util.List<ln.base_data.time.point.DateTime> calculateNextExecutionDateTimes(ln.base_data.time.point.DateTime now, ln.base_data.time.point.DateTime until, ln.base_data.time.point.DateTime lastExecution);

	boolean isExecutionAllowedForDay(ln.base_data.time.point.Date day);
}
