package com.calnolio.sarah.shared.taskmanagement;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.datamodel.TaskManagementReportDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModel;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;

/**
 * Data model for report.
 * Stores all report containers and generates a report eventually.
 */
public class TaskManagementReportDataModel extends AbstractDataModel {
	
	// the report containers
	private List<TaskManagementReportContainer> containers;

	// server time zone
	private TimeZone serverTimeZone;
	
	/**
	 * Creates the report data model with a list of report containers
	 * 
	 * @param containers all containers
	 * @param serverTimeZone server time zone
	 */
	public TaskManagementReportDataModel(List<TaskManagementReportContainer> containers, TimeZone serverTimeZone) {
		// Binds this model to TaskManagementReportDataModelGenerator through its generator
		// parameter.
		super(new DataModelGeneratorParameter(TaskManagementReportDataModelGenerator.class));
		this.containers = containers;
		this.serverTimeZone = serverTimeZone;
	}
	
	/**
	 * Updates the report containers with the job definition id {@code jobDefinitionId} setting the given {@code result}.
	 * 
	 * @param executionResultId the id of the execution result
	 * @param jobDefinitionId the job definition id of the job definition
	 * @param result the created execution result
	 */
	public void updateContainer(UUID executionResultId, UUID jobDefinitionId, JobExecutionResult result) {
		// Every container whose job definition id matches receives the result, so duplicates are
		// all updated. If nothing matches, the model stays unchanged.
		for(TaskManagementReportContainer container : containers) {
			if(container.getJobDefinitionId().equals(jobDefinitionId)) {
				container.setExecutionResult(executionResultId, result);
			}
		}
	}
	
	/**
	 * Replaces all report containers with the given ones
	 * 
	 * @param containers the report containers to replace all existing report containers
	 */
	public void updateAll(List<TaskManagementReportContainer> containers) {
		// The given list reference is stored as is, so later changes to that list appear in the
		// next report.
		this.containers = containers;
	}
	
	/**
	 * Creates the task management report in form of a {@link SimpleTableReport}
	 * 
	 * @return the task management report
	 */
	public SimpleTableReport createTaskManagementReport() {
		
		SimpleTableReport report = new SimpleTableReport();
		
		// With no containers, the freshly built report is discarded and the shared EMPTY constant
		// is returned, without columns. A list holding only deactivated containers still gets
		// headers, but no rows.
		if(containers.isEmpty()) {
			report = SimpleTableReport.EMPTY;
		} else {
			// Columns come first. Each row must then add exactly ten values in column order: the
			// description, five for the last run and four for the next run.
			addColumns(report);
			addRows(report);
		}
		
		return report;
	}
	
	public TimeZone getServerTimeZone() {
		return serverTimeZone;
	}
	
	/**
	 * Adds the columns to the report
	 * 
	 * @param report the report where the columns will be added to
	 */
	private void addColumns(SimpleTableReport report) {
		
		// The {5, 1} and {4, 1} spans match the five last-run columns and the four next-run
		// columns below their group headers.
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Job-Mappe")}, false);
		report.addColumn((byte) 1, new Data[]{UIText.DE("letzte Ausführung"), UIText.DE("Datum")}, new int[]{5, 1}, false);
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Wochentag")}, false);
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Startzeit")}, false);
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Dauer")}, false);
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Status")}, false);
		report.addColumn((byte) 1, new Data[]{UIText.DE("nächste Ausführung"), UIText.DE("Datum")}, new int[]{4, 1}, false);
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Wochentag")}, false);
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Startzeit")}, false);
		report.addColumn((byte) 1, new Data[]{Text.NIL, UIText.DE("Status")}, false);
	}
	
	/**
	 * Adds one row with the values of each activated report container.
	 * 
	 * @param report the report to add the rows to
	 */
	
	private void addRows(SimpleTableReport report) {
		
		//filter out non-activated reports
		List<TaskManagementReportContainer> activatedContainers = containers.stream().filter(TaskManagementReportContainer::isActivated).collect(Collectors.toList());
		
		// diff is the client offset minus the server offset in milliseconds. For example, client
		// UTC+2 (7,200,000) and server UTC (0) give 7,200,000, so times shift forward by two
		// hours. Offsets are taken for the current instant and reused for every row.
		long server = serverTimeZone.getOffset(System.currentTimeMillis());
		long client = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis());
		long diff = client - server;
		
		// Next executions are computed for all activated containers before any row is built.
		// Deactivated containers are neither recalculated nor shown.
		activatedContainers.forEach(container -> container.calculateNextExecution(serverTimeZone));
        activatedContainers.forEach(container -> {
        	
        	SimpleTableReport.Row row = report.addRow();
        	
        	//description of the container
    		row.addValue(container.getDescription());
    		
    		//values of last execution
    		addLastExecutionValues(row, container, diff);
    		
    		//values of next execution
    		addNextExecutionValues(row, container, diff);
        });
	}
	
	
	/**
	 * Adds all values of last execution to the row
	 * 
	 * @param row the row where the values will be added
	 * @param container the container which represents the job mappe
	 */
	private void addLastExecutionValues(SimpleTableReport.Row row, TaskManagementReportContainer container, long diff) {
		
		JobExecutionResult lastExecutionResult = container.getLastExecutionResult();
		
		// The start time counts only for states declared after STARTED, because compareTo follows
		// enum declaration order. Reordering JobExecutionState changes which runs show a time.
		DateTime fromTime = lastExecutionResult != null && lastExecutionResult.getExecutionState().compareTo(JobExecutionState.STARTED) > 0 ? lastExecutionResult.getStartTime() : DateTime.NIL;
		
		DateTime transformedTime = toServerTime(fromTime, diff);
		
		// values of date, weekday and starttime
		row.addValue(!transformedTime.isNIL() ? transformedTime.getDate() : "");
		row.addValue(!transformedTime.isNIL() ? transformedTime.getDate().getDayAsText() : "");
		row.addValue(!transformedTime.isNIL() ? transformedTime.getTimeOfDay() : "");
		
		// value of duration
		String durationValue = "";
		if(lastExecutionResult != null && !lastExecutionResult.getDuration().isNIL()) {
			durationValue = lastExecutionResult.getDuration().format(BaseLocaleManager.getDataFormatContext()).stringValue();
		}
		row.addValue(durationValue);
			
		// value of state
		if(lastExecutionResult != null && lastExecutionResult.getExecutionState() != null) {
			// Every branch adds exactly one value, and unlisted states get an empty cell, so the
			// row keeps its width.
			switch(lastExecutionResult.getExecutionState()) {
			
			case FINISHED:
				row.addValue(UIText.DE("OK"));
				break;
			case FINISHED_WITH_WARNING:
				row.addValue(UIText.DE("OK mit Warnungen"));
				break;
			case FINISHED_WITH_ERROR:
				row.addValue(UIText.DE("OK mit Fehler"));
				break;
			case ABORTED_WITH_ERROR:
				row.addValue(UIText.DE("Abbruch mit Fehler"));
				break;
			default:
				row.addValue("");
				break;
			}
		}
		
		else {
			row.addValue("");
		}
	}
	
	/**
	 * Adds all values of next execution to the row
	 * 
	 * @param row the row where the values will be added
	 * @param container the container which represents the job mappe
	 */
	private void addNextExecutionValues(SimpleTableReport.Row row, TaskManagementReportContainer container, long diff) {
		
		/**if job execution is running, display planned start time of the actual execution result and a description which specify if the job execution is running or pending*/
		if(container.getCurrentState() == TaskManagementReportContainer.DisplayedState.RUNNING || container.getCurrentState() == TaskManagementReportContainer.DisplayedState.DELAYED) {
			
			DateTime plannedStartTime = toServerTime(container.getCurrentExecutionResult().getPlannedStartTime(), diff);
			
			// planned start time value
			row.addValue(plannedStartTime.getDate());
			row.addValue(plannedStartTime.getDate().getDayAsText());
			row.addValue(plannedStartTime.getTimeOfDay());
			
			// state value
			row.addValue(container.getCurrentState() == TaskManagementReportContainer.DisplayedState.RUNNING ? UIText.DE("wird ausgeführt") : UIText.DE("wartet auf Ausführung"));
			
		}
		
		/**if job execution is not running, the next planned execution should be displayed. If a next execution is planned, the following values should be displayed:
		 * -date
		 * -weekday
		 * -start time
		 * In every other case placeholders should be inserted.
		 */
		else {
			
			DateTime nextExecution = toServerTime(container.getNextExecution(), diff);
			
			// values if there will be the next execution planned
			if(!nextExecution.isNIL() && container.isActivated()) {

				row.addValue(nextExecution.getDate());
				row.addValue(nextExecution.getDate().getDayAsText());
				row.addValue(nextExecution.getTimeOfDay());
			}
			
			// placeholder, the other cases
			else {
				// The three placeholders keep the status column in place.
				row.addValue("");
				row.addValue("");
				row.addValue("");
			}
			
			// state value
			
			if(!container.isActivated()) {
				row.addValue(UIText.DE("deaktiviert"));
			}
			
			else {
			
				// SINGLE reports "planned" only when a next execution exists, while recurring
				// triggers always do. An unlisted trigger throws, so new trigger constants need a
				// case here.
				switch(container.getExecutionConfig().getJobExecutionTrigger()) {
					case SINGLE:
						row.addValue(!nextExecution.isNIL() ? UIText.DE("Ausführung geplant") : UIText.DE("keine Ausführung geplant"));
						break;
					case DAILY:
					case WEEKLY:
					case MONTHLY:
						row.addValue(UIText.DE("Ausführung geplant"));
						break;
					case SERVER_STARTUP:
						row.addValue(UIText.DE("Ausführung nach Start des Servers"));
						break;
					case SERVER_SHUTDOWN:
						row.addValue(UIText.DE("Ausführung vor Beenden des Servers"));
						break;
					case URL_CALL:
						row.addValue(UIText.DE("Ausführung durch URL-Aufruf"));
						break;
					default:
						throw new IllegalArgumentException("snh: unknown job execution trigger");
				}
			}
		}
	}
	
	/**
	 * Shifts the given time by the given offset difference; a NIL time is returned unchanged.
	 * 
	 * @param time the time to shift
	 * @param diff the offset difference in milliseconds
	 * @return the shifted time
	 */
	
	private DateTime toServerTime(DateTime time, long diff) {
		
		// For example, 10:00 with diff 3,600,000 becomes 11:00.
		return time.isNIL() ? time : UTC.valueOf(time.toUTC().toEpochMillis() + diff).toLocalDateTime();
	}
}
