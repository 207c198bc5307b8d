/*
 * Shows and edits a weekly job schedule: a list of times of day ("times"), a list of weekdays
 * ("weekdays"), a repeat interval in weeks ("repeatingWeeks"), a start date and an optional end
 * date. Both list editors take "trigger" as their master key. They only show the model's lists
 * while "trigger" is JobExecutionTrigger.WEEKLY, and show an empty list otherwise. The end-date
 * field is only visible while its checkbox is selected, and the times editor is the row that grows
 * or shrinks with the available height.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.time.Weekday;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.WeekdayTreeSelectionField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.TimeOfDayField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.WeekdayPanelListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.TimeOfDay;

/**
 * WeeklyExecutionConfigPanel uses
 * - ListEditor with a list editor model to add TimeOfDay objects
 * - ListEditor with a list editor model to add Weekday objects
 * - PanelFormattedNumberField
 * - PanelCheckBox
 * - PanelDayField
 * 
 */
public class WeeklyExecutionConfigPanel extends InnerFormPanel
{
	/**
	 * The repeat interval field accepts values from 1 to 52 weeks.
	 */
	private final PanelFormattedNumberField repeatWeeksField = new PanelFormattedNumberField(FormattedNumberField.WIDTH_VERY_SMALL_NUMBER_FIELD, 1.0, 52.0);
	private final PanelCheckBox endDateCheckBox = new PanelCheckBox(UIText.DE("Enddatum"));
	private final PanelDayField startDateField = new PanelDayField();
	private final PanelDayField endDateField = new PanelDayField();
	
	private final DOMDPSectionModel model;
	private final FormLayout.ColumnWidthController columnWidthController;
	
	/**
	 * Keeps the end-date field visible only while the end-date checkbox is selected.
	 */
	private ItemListener endDateToggleListener = new ItemListener()
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			endDateField.setVisible(endDateCheckBox.isSelected());
		}
	};
	
	/**
	 * Construct a WeeklyExecutionConfigPanel
	 * 
	 * @param model the model to use, not NIL
	 * @param columnWidthController the controller to control the column width with, not NIL
	 */
	public WeeklyExecutionConfigPanel(DOMDPSectionModel model, FormLayout.ColumnWidthController columnWidthController)
	{
		this.model = model;
		this.columnWidthController = columnWidthController;
		
		buildLayout();
	}
	
	/**
	 * Builds the layout and adds it to the panel
	 */
	private void buildLayout()
	{
		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		layout.setColumnWidthController(0, columnWidthController);
		
		// setup times editor
		LNCellFormat timeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		timeFormat.setCellEditor(new TimeOfDayField(false));
		// Renders TimeOfDay cells in hours and minutes via TimeFormats.HH_MM; any other content
		// falls through to the default formatter unchanged.
		timeFormat.setCellContentFormatter(new DefaultLNCellContentFormatter()
		{
			@Override
			public String toString(Object content)
			{
				if ( content instanceof TimeOfDay )
					content = TimeFormats.HH_MM.format((TimeOfDay) content).encode();
				return super.toString(content);
			}
		});
		// Edits the model list under "times" with "trigger" as the master key, in a single column
		// captioned with the time label.
		SimplePanelModelListEditorModel timeListEditorModel = new SimplePanelModelListEditorModel(
			model,
			UIText.DE("Uhrzeit"),
			timeFormat,
			new LNTableCellType("Time"),
			"times",
			new String[] { "trigger" })
		{
			@Override
			public boolean isMasterColumnValueInsertable(Object value)
			{
				// Rejects TimeOfDay.NIL, compared by identity, so an empty time cannot be added to
				// the list.
				if ( value == TimeOfDay.NIL )
					return false;
				return super.isMasterColumnValueInsertable(value);
			}
			
			@Override
			protected java.util.List getList()
			{
				// Returns the model's live "times" list only for a WEEKLY trigger; for any other
				// trigger an immutable empty list is shown, so stored times are hidden rather than
				// edited.
				if ( WeeklyExecutionConfigPanel.this.model.get("trigger") == JobExecutionTrigger.WEEKLY )
					return (List) WeeklyExecutionConfigPanel.this.model.get("times");
				else
					return Collections.emptyList();
			}
		};
		ListEditor timeListEditor = new ListEditor(timeListEditorModel);
		// Moving entries is disabled, so users cannot reorder the times.
		timeListEditor.setMoveAvailable(false);
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("Uhrzeit:")), FormAlignment.NORTHWEST);
		// Spans columns 1 to 3 so the editor is as wide as the "alle … Wochen" repeat row below.
		layout.add(1, 0, 3, 1, timeListEditor);
		
		// setup weekdays editor
		WeekdayTreeSelectionField weekdayField = new WeekdayTreeSelectionField(Arrays.asList(Weekday.values()));
		LNCellFormat weekdayFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		weekdayFormat.setCellEditor(weekdayField);
		// Uses "weekdays" as the list key and "trigger" as the master key, with the WEEKLY-only
		// list lookup of WeekdayListEditorModel.
		WeekdayListEditorModel weekdayListEditorModel = new WeekdayListEditorModel(model, weekdayFormat, "weekdays", "trigger");
		ListEditor weekdayListEditor = new ListEditor(weekdayListEditorModel);
		weekdayListEditor.setMoveAvailable(false);
		layout.add(0, 1, LNLabel.createCaption(UIText.DE("Wochentage:")), FormAlignment.NORTHWEST);
		layout.add(1, 1, 3, 1, weekdayListEditor);
		
		repeatWeeksField.setModelAndKey(model, "repeatingWeeks");
		layout.add(0, 2, LNLabel.createCaption(UIText.DE("Wiederholung:")));
		// Columns 1 to 3 of this row read as a sentence: caption, number field, caption.
		layout.add(1, 2, LNLabel.createCaption(UIText.DE("alle")));
		layout.add(2, 2, repeatWeeksField);
		layout.add(3, 2, LNLabel.createCaption(UIText.DE("Wochen")));
		
		startDateField.setModelAndKey(model, "startDate");
		layout.add(0, 3, LNLabel.createCaption(UIText.DE("Startdatum:")));
		layout.add(1, 3, 3, 1, startDateField);
		
		endDateCheckBox.setModelAndKey(model, "useEndDay");
		endDateCheckBox.addItemListener(endDateToggleListener);
		endDateField.setModelAndKey(model, "endDate");
		// Sets the initial visibility from the bound checkbox, since the listener only reacts to
		// later changes.
		endDateField.setVisible(endDateCheckBox.isSelected());
		layout.add(0, 4, endDateCheckBox);
		layout.add(1, 4, 3, 1, endDateField);
		
		// The times editor row takes any spare vertical height and is the row crunched, with value
		// 50, when height runs short.
		layout.addRowToFillIfSpaceAvailable(timeListEditor);
		layout.setRowToCrunchIfNecessary(timeListEditor, 50);
	}
	
	/**
	 * Enforces that the endDateCheckBox has the same minimal height as the
	 * endDateField
	 */
	@Override
	public void uiScaleContextChanged(UIScaleContext newContext)
	{
		super.uiScaleContextChanged(newContext);
		// Runs after the superclass rescales, so the checkbox copies the field's updated height.
		endDateCheckBox.setMinimumHeightLike(endDateField);
	}

	/**
	 * Overrides getList, and makes sure that the list shown is empty
	 * unless the {@link JobExecutionTrigger} is WEEKLY
	 *
	 */
	private class WeekdayListEditorModel extends WeekdayPanelListEditorModel
	{
		/**
		 * Passes all arguments on unchanged; masterKeys receives "trigger" from buildLayout.
		 */
		public WeekdayListEditorModel(PanelModel model, LNCellFormat cellFormat, String listKey, String... masterKeys)
		{
			super(model, cellFormat, listKey, masterKeys);
		}
		
		@Override
		protected List getList()
		{
			// Same rule as the times list: the live "weekdays" list for a WEEKLY trigger,
			// otherwise an immutable empty list.
			if ( WeeklyExecutionConfigPanel.this.model.get("trigger") == JobExecutionTrigger.WEEKLY )
				return ((List) WeeklyExecutionConfigPanel.this.model.get("weekdays"));
			else
				return Collections.emptyList();
		}
	}
}
