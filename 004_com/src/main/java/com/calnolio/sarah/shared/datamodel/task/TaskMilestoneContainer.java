/*
 * Holds one dated entry of a task timeline: a user milestone or one of two synthetic markers for
 * the start and end of the task, each with a due day, a description and a finished flag. The two
 * static factories build the markers with fixed ids and the matching type code. The public
 * constructor can only produce milestones. getDescription and getSymbol switch on the type, and
 * getDueDayDescription turns the due day into a label relative to today using weeksFromToday and
 * dayOfWeekOffset. compareTo sorts by due day first and breaks ties by type, finished flag,
 * description, id and finally toString.
 */
package com.calnolio.sarah.shared.datamodel.task;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.TextData;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a milestone of a task. This is a lightweight object.
 */
public class TaskMilestoneContainer implements Comparable<TaskMilestoneContainer>, Serializable {
	
	public static final byte TYPE_MILESTONE = 0;
	
	public static final byte TYPE_START_TASK = 1;
	
	public static final byte TYPE_END_TASK = 2;
	
	/**
	 * The start marker always gets id -2 and is never finished, so with equal ids and flags two
	 * start markers differ only by due day and description.
	 */
	public static TaskMilestoneContainer createStartTaskContainer(Date firstReminderDate) {
		return new TaskMilestoneContainer(-2, firstReminderDate, UIText.DE("Aufgabe beginnen"), false,
			TYPE_START_TASK);
	}
	
	public static TaskMilestoneContainer createEndTaskContainer(Date lastReminderDate) {
		return new TaskMilestoneContainer(-1, lastReminderDate, UIText.DE("Aufgabe beenden"), false,
			TYPE_END_TASK);
	}
	
	/**
	 * Ids -2 and -1 are taken by the start and end markers, so milestone ids passed to the public
	 * constructor should not reuse them if markers and milestones share one set.
	 */
	private int containerId;
	private byte type;
	@NotNull
	private Date dueDay;
	
	// localized text
	private TextData description;
	private final boolean finished;
	
	/**
	 * Constructs a {@link TaskMilestoneContainer} of {@link #TYPE_MILESTONE}.
	 */
	public TaskMilestoneContainer(int id, @NotNull Date dueDay,
			@NotNull TextData description, boolean finished) {
		this(id, dueDay, description, finished, TYPE_MILESTONE);
	}
	
	private TaskMilestoneContainer(int id, @NotNull Date dueDay,
			@NotNull TextData description, boolean finished, byte type) {
		this.containerId = id;
		this.dueDay = dueDay;
		this.description = description;
		this.finished = finished;
		this.type = type;
	}
	
	public int getId() {
		return containerId;
	}
	
	public byte getType() {
		return type;
	}
	
	@NotNull
	public Date getDueDay() {
		return dueDay;
	}
	
	@NotNull
	public TextData getDescription() {
		// For markers the stored description is ignored and a fixed text is returned, but
		// compareTo, equals and hashCode still read the stored field directly.
		switch (type) {
			case TYPE_START_TASK:
				return UIText.DE("Aufgabe beginnen");
			case TYPE_END_TASK:
				return UIText.DE("Aufgabe beenden");
			default:
				return description;
		}
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public Symbol getSymbol() {
		switch(getType()) {
			case TYPE_MILESTONE:
				if(isFinished()) {
					return Symbol.FLAG_CHECKERED_16;
				} else {
					return Symbol.FLAG_RED_16;
				}
			case TYPE_START_TASK:
				return Symbol.TASK_IN_PROGRESS_16;
			case TYPE_END_TASK:
				return Symbol.TASK_CLOSED_16;
			default:
				// Can only be reached if type holds a value other than the three constants, since
				// every constructor path sets one of them.
				throw new IllegalArgumentException("unknown milestoneType: " + getType());
		}
	}

	/**
	 * 
	 * @return a description of the due day relative to today,
	 * 		   for example yesterday, last Monday etc.
	 */
	@NotNull
	public UIText getDueDayDescription() {
		//If the task item is finished, return empty due date
		if(this.finished) {
			// A finished entry shows "-" whatever its date is, so the date arithmetic below runs
			// only for open entries.
			return UIText.GLOBAL("-");
		}
		
		int weeksOffset = weeksFromToday(this.dueDay);
		int dayOffset = dayOfWeekOffset(this.dueDay);
		
		UIText dueDayDescription = dueDay.getDayAsText();
		
		Date todayDate = Date.today();
		// Entries more than one week away get the weekly phrasing. Example: if the due day is 15
		// days ahead, weeksFromToday gives ceil(15 / 7.0) = 3, the weekdays differ and the label
		// says the coming weekday in 3 weeks, while 14 days ahead on the same weekday gives
		// ceil(2.0) = 2 and "today in 2 weeks".
		if(todayDate.absDiff(dueDay).compareTo(Days.ONE_WEEK) > 0) {
			if(weeksOffset >= 0) {
				if(Date.today().getGregorianDayInWeek() == dueDay.getGregorianDayInWeek()) {
					return UIText.iif(weeksOffset == 1).thenDE("Heute in einer Woche")
						.otherwise("Heute in %1 Wochen")
						.param("%1", weeksOffset).build();
				}
				return UIText.iif(weeksOffset == 1).thenDE("Kommender %1 in einer Woche")
					.otherwise("Kommender %1 in %2 Wochen")
					.param("%1", dueDayDescription)
					.param("%2", weeksOffset).build();
			} 
			// Reached only for past due days, where weeksOffset is negative and Math.abs turns it
			// into a count for the text.
			if(Date.today().getGregorianDayInWeek() == dueDay.getGregorianDayInWeek()) {
				return UIText.iif(Math.abs(weeksOffset) == 1).thenDE("Heute vor einer Woche")
					.otherwise("Heute vor %1 Wochen")
					.param("%1", Math.abs(weeksOffset)).build();
			}
			return UIText.iif(Math.abs(weeksOffset) == 1).thenDE("Letzten %1 vor einer Woche")
				.otherwise("Letzten %1 vor %2 Wochen")
				.param("%1", dueDayDescription)
				.param("%2", Math.abs(weeksOffset)).build();
			
		}
		// Within a week, a due day one week earlier than today's calendar week is shifted by one
		// week here so that its week-of-year matches today's.
		if(todayDate.getWeekOfYear() == dueDay.add(Days.ONE_WEEK).getWeekOfYear()) {
			return UIText.textDE("Letzte Woche %1").param("%1", dueDayDescription).build();
		} else if(todayDate.getWeekOfYear() == dueDay.getWeekOfYear()) {
			// dayOffset is the weekday difference from today, so -1 is yesterday, 0 today, 1
			// tomorrow, and anything further stays within the current calendar week.
			if(dayOffset < -1) {
				return UIText.textDE("Letzter %1").param("%1", dueDayDescription).build();
			} else if(dayOffset == -1) {
				return UIText.DE("Gestern");
			} else if(dayOffset == 0) {
				return UIText.DE("Heute");
			} else if(dayOffset == 1) {
				return UIText.DE("Morgen");
			} else {
				return UIText.textDE("Kommender %1").param("%1", dueDayDescription).build();
			}
		}
		// The remaining case is a due day within a week that is neither in today's nor the
		// previous calendar week.
		return UIText.textDE("Nächste Woche %1").param("%1", dueDayDescription).build();
	}

	private int weeksFromToday(Date dueDay) {
		Date todayDate = Date.today();
		if(dueDay.isBefore(todayDate)) {
			// Past due days give a negative count, rounded up by magnitude, so 1 to 7 days back
			// give -1.
			return -(int) Math.ceil(dueDay.timeUntil(todayDate).getPeriodLength() / 7.0);
		}
		
		return (int) Math.ceil(dueDay.timeElapsedSince(todayDate).getPeriodLength() / 7.0);
	}

	private int dayOfWeekOffset(Date date) {
		// Positive when the date falls later in the week than today and negative when it falls
		// earlier.
		return date.getDayOfWeek() - Date.today().getDayOfWeek();
	}

	@Override
	public int compareTo(@NotNull TaskMilestoneContainer o) {
		if(this == o) return 0;
		
		int comparisonMilestoneDueDate = dueDay.compareTo(o.dueDay);
		if(comparisonMilestoneDueDate != 0) {
			return comparisonMilestoneDueDate;
		}
		if (type != o.type) {
			// On the same due day the start marker sorts first, the end marker sorts last, and
			// milestones sit between them. For example, a milestone compared with a start marker
			// matches neither condition and returns 1.
			if (type == TYPE_START_TASK || o.type == TYPE_END_TASK) {
				return -1;
			} else {
				return 1;
			}
		}
		if (finished != o.finished) {
			// An unfinished entry sorts after a finished one on the same day and type.
			return (!finished) ? +1 : -1;
		}
		int comparisonMilestoneDescription = DisplayDataFormatContextManager.compare(
			description, o.description);
		if(comparisonMilestoneDescription != 0) {
			return comparisonMilestoneDescription;
		}
		int comparisonId = containerId - o.containerId;
		if(comparisonId != 0) {
			return comparisonId;
		}
		// toString is not overridden here, so it is built from the class name and the overridden
		// hashCode, which comes from the same fields.
		return toString().compareTo(o.toString());
	}
	
	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		TaskMilestoneContainer that = (TaskMilestoneContainer) o;
		return containerId == that.containerId &&
			finished == that.finished &&
			type == that.type &&
			Objects.equals(dueDay, that.dueDay) &&
			Objects.equals(description, that.description) &&
			Objects.equals(toString(), that.toString());
	}

	@Override
	public int hashCode() {
		// Covers every field that equals compares directly, so equal objects get equal hashes.
		return Objects.hash(containerId, dueDay, description, finished, type);
	}
}
