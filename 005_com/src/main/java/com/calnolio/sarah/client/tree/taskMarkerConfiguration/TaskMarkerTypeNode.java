/*
 * Wraps one template task marker container as a tree node, so the type picker can offer marker
 * kinds: fixed holidays, weekdays and floating holidays. Static factories build each template,
 * toString supplies the label, and getMarkerContainer hands the template to
 * TaskMarkerTypeTreeSelectionField, which copies it on selection.
 */
package com.calnolio.sarah.client.tree.taskMarkerConfiguration;

import com.calnolio.lisa.time.recurring.RecurringDay;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FixHolidayTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FloatingHolidayTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.WeekdayTaskMarkerContainer;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public class TaskMarkerTypeNode implements FormatableNode {
	private final AbstractTaskMarkerContainer markerContainer;

	/**
	 * Sets the recurring day to today's month and day, so a new fixed holiday starts on the
	 * current date until the user edits it.
	 */
	static TaskMarkerTypeNode createFixHolidayNode(){
		Date today = Date.today();
		return new TaskMarkerTypeNode(new FixHolidayTaskMarkerContainer(null, (byte) 1, new RecurringDay(today.getMonth(), today.getDay())));
	}

	static TaskMarkerTypeNode createWeekdayNode(final int day){
		return new TaskMarkerTypeNode(new WeekdayTaskMarkerContainer(null, (byte) 1, day));
	}

	/**
	 * Fills the description from the type's localized name, so a new floating holiday already
	 * carries a readable description.
	 */
	static TaskMarkerTypeNode createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type type){
		final FloatingHolidayTaskMarkerContainer container = new FloatingHolidayTaskMarkerContainer(null, (byte) 1, type);
		container.setDescription(DisplayDataFormatContextManager.toDisplayString((Data) container.getTypeName()));
		return new TaskMarkerTypeNode(container);
	}

	private TaskMarkerTypeNode(final AbstractTaskMarkerContainer markerContainer){
		this.markerContainer = markerContainer;
	}

	/**
	 * This check and isCalculatedHoliday both test the wrapped container's class, so a fixed
	 * holiday node answers false to both.
	 */
	public boolean isWeekdayHoliday(){
		return markerContainer instanceof WeekdayTaskMarkerContainer;
	}

	public boolean isCalculatedHoliday(){
		return markerContainer instanceof FloatingHolidayTaskMarkerContainer;
	}

	@Override
	public String toString() {
		return DisplayDataFormatContextManager.toDisplayString(markerContainer.getTypeName());
	}

	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	@NotNull
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	/**
	 * Returns the template held by this node, not a copy; callers that hand it out as a value
	 * should copy it first, as the selection field does.
	 */
	public AbstractTaskMarkerContainer getMarkerContainer() {
		return markerContainer;
	}
}
