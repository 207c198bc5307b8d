// Stand-in for the maker's library com.calnolio.common: a job map: the jobs below it run together on its trigger (daily times, URL call ...); its settings are attributes of the node (saved with the DOM); a new map starts switched on ("activated" true, as its "aktiviert" box shows it) and with empty lists of times, weekdays, days and months, which the trigger panels fill; its mail recipients are a list of strings.
package com.calnolio.common.dom.taskmanagement.elements;

import java.util.List;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.elements.config.AbstractJobMapExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.DailyExecutionConfig;

import ln.base_data.other.UUID;

public class JobMapElement extends AbstractDOMNode {

	{
		for (String list : new String[] {"times", "weekdays", "days", "months"}) {
			setValue(null, list, new java.util.ArrayList<>());
		}
		setValue(null, "activated", Boolean.TRUE);
	}

	public JobMapElement() {
		super();
	}

	public JobMapElement(UUID elementID) {
		super(elementID);
	}

	/** Sets the trigger; the configuration then is the one of that trigger. */
	public void setTrigger(Object context, JobExecutionTrigger trigger) {
		setValue(context, "trigger", trigger);
	}

	public JobExecutionTrigger getTrigger() {
		return (JobExecutionTrigger) getValue("trigger");
	}

	/**
	 * The configuration of the trigger: times for DAILY, times and weekdays for WEEKLY, times and days
	 * (and months) for MONTHLY, the URL and its user for URL_CALL, the active days for the other event
	 * triggers, date and time for SINGLE; null without a trigger.
	 */
	public AbstractJobMapExecutionConfig getConfig() {
		JobExecutionTrigger trigger = getTrigger();
		if (trigger == JobExecutionTrigger.DAILY) {
			return new DailyExecutionConfig(this);
		} else if (trigger == JobExecutionTrigger.URL_CALL) {
			return new com.calnolio.common.dom.taskmanagement.elements.config.UrlExecutionConfig(this);
		} else if (trigger == JobExecutionTrigger.SERVER_STARTUP || trigger == JobExecutionTrigger.SERVER_SHUTDOWN) {
			return new AbstractJobMapExecutionConfig.OnEvent(this, trigger);
		} else if (trigger == JobExecutionTrigger.SINGLE) {
			return new AbstractJobMapExecutionConfig.Once(this);
		} else if (trigger == JobExecutionTrigger.WEEKLY) {
			return new com.calnolio.common.dom.taskmanagement.elements.config.WeeklyExecutionConfig(this);
		} else if (trigger == JobExecutionTrigger.MONTHLY) {
			return new com.calnolio.common.dom.taskmanagement.elements.config.MonthlyExecutionConfig(this);
		}
		return null;
	}

	public void setRecipients(Object context, List<String> recipients) {
		setValue(context, "recipients", recipients == null ? null : new java.util.ArrayList<>(recipients));
	}

	/** The mail recipients: a list of strings, as the admin client's list editor "Empfänger" keeps them. */
	@SuppressWarnings("unchecked")
	public List<String> getRecipients() {
		Object v = getValue("recipients");
		return v == null ? java.util.Collections.emptyList() : (List<String>) v;
	}

	public UUID getUUID() {
		return getElementID();
	}

	/** A job map runs unless it was switched off (attribute "activated" false). */
	public boolean isActivated() {
		return !Boolean.FALSE.equals(getValue("activated"));
	}

	/** Puts the job at the position among the children. */
	public void addChild(Object context, RDBMSExportJobElement job, int index) {
		insertChild(context, job, index);
	}
}
