package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Container for task log entries.
 */
public class TaskLogContainer implements Serializable
{
	/**
	 * Users are held as plain Objects and shown through toString(). A null creation user makes
	 * getHeaderMediaBlocks throw NullPointerException.
	 */
	private Object logCreationUser;
	private Object lastChangeUser;
	@NotNull
	private Date logCreationDay;
	@NotNull
	private Date lastChangeDay;
	@NotNull
	private TimeOfDay logCreationTime;
	@NotNull
	private TimeOfDay lastChangeTime;
	private MediaDocument description;
	private int logID;


	/**
	 * Creates a new TaskLogContainer for logging the current date and time.
	 *
	 * @param logCreationUser the user that created the log entry
	 * @param description     the description of the log entry
	 * @param logID           the ID of the log entry
	 */
	public TaskLogContainer(IdentifiableView logCreationUser, MediaDocument description, int logID)
	{
		// Records the current day and time of day as both creation and last change.
		this(logCreationUser, Date.today(), DateTime.now().getTimeOfDay(), description, logID);
	}

	/**
	 * Creates a new TaskLogContainer for logging at the specified date and time.
	 *
	 * @param logCreationUser the user that created the log entry
	 * @param day             the date at which the changes, the log describes, were applied
	 * @param time            the time at which the changes, the log describes, were applied
	 * @param description     the description of the log entry
	 * @param logID           the ID of the log entry
	 */
	public TaskLogContainer(IdentifiableView logCreationUser, @NotNull Date day, @NotNull TimeOfDay time, MediaDocument description, int logID)
	{
		// Creation and last change start out identical in user, day and time. That selects the
		// short header until a setter changes one of them.
		this(logCreationUser, logCreationUser, day, day, time, time, description, logID);
	}


	/**
	 * Creates a new TaskLogContainer with all required parameters
	 *
	 * @param logCreationUser the user that created the log entry
	 * @param lastChangeUser  the user that created the last change
	 * @param logCreationDay  the date at which the log was created
	 * @param lastChangeDay   the date at which the changes occured
	 * @param logCreationTime the time at which the log was created
	 * @param lastChangeTime  the time at which the changes occured
	 * @param description     the description of the log entry
	 * @param logID           the ID of the log entry
	 */
	public TaskLogContainer(Object logCreationUser, Object lastChangeUser, @NotNull Date logCreationDay,
							@NotNull Date lastChangeDay, @NotNull TimeOfDay logCreationTime,
							@NotNull TimeOfDay lastChangeTime, MediaDocument description, int logID)
	{
		this.logCreationUser = logCreationUser;
		this.lastChangeUser = lastChangeUser;
		this.logCreationDay = logCreationDay;
		this.lastChangeDay = lastChangeDay;
		this.logCreationTime = logCreationTime;
		this.lastChangeTime = lastChangeTime;
		this.description = description;
		this.logID = logID;
	}


	/**
	 * Sets the last change user.
	 *
	 * @param lastChangeUser the last change user to set
	 */
	public void setLastChangeUser(Object lastChangeUser)
	{
		// The last-change fields and the description all take part in equals and hashCode, so each
		// setter alters equality and hash. Don't change an instance while it serves as a hash key.
		this.lastChangeUser = lastChangeUser;
	}

	/**
	 * Sets the last change day.
	 *
	 * @param lastChangeDay the last change day to set
	 */
	public void setLastChangeDay(@NotNull Date lastChangeDay)
	{
		this.lastChangeDay = lastChangeDay;
	}

	/**
	 * Sets the last change time.
	 *
	 * @param lastChangeTime the last change time to set
	 */
	public void setLastChangeTime(@NotNull TimeOfDay lastChangeTime)
	{
		this.lastChangeTime = lastChangeTime;
	}

	/**
	 * Sets the last change description.
	 *
	 * @param description the last change description to set
	 */
	public void setDescription(MediaDocument description)
	{
		this.description = description;
	}


	/**
	 * Returns the user that created the log entry.
	 *
	 * @return the user that created the log entry
	 */
	public Object getLogCreationUser()
	{
		return logCreationUser;
	}

	/**
	 * Returns the last change user.
	 *
	 * @return the last change user
	 */
	public Object getLastChangeUser()
	{
		return lastChangeUser;
	}

	/**
	 * Returns the date at which the log was created.
	 *
	 * @return the date at which the log was created
	 */
	@NotNull
	public Date getLogCreationDay()
	{
		return logCreationDay;
	}

	/**
	 * Returns the date at which the changes were applied.
	 *
	 * @return the date at which the changes were applied
	 */
	@NotNull
	public Date getLastChangeDay()
	{
		return lastChangeDay;
	}

	/**
	 * Returns the time at which the log was created.
	 *
	 * @return the time at which the log was created
	 */
	@NotNull
	public TimeOfDay getLogCreationTime()
	{
		return logCreationTime;
	}

	/**
	 * Returns the time at which the changes were applied.
	 *
	 * @return the time at which the changes were applied
	 */
	@NotNull
	public TimeOfDay getLastChangeTime()
	{
		return lastChangeTime;
	}

	/**
	 * Returns the description that describes the changes.
	 *
	 * @return the description that described the changes
	 */
	public MediaDocument getDescription()
	{
		return description;
	}

	/**
	 * Returns the ID of the log.
	 *
	 * @return the ID of the log
	 */
	public int getLogID()
	{
		return logID;
	}


	/**
	 * Returns MediaBlocks containing head information about the document.
	 */
	public MediaBlock[] getHeaderMediaBlocks()
	{
		// Always two paragraphs: the creation user as headline, then the date line.
		ParagraphBlock[] blocks = new ParagraphBlock[2];

		blocks[0] = new ParagraphBlock();
		blocks[0].addContent(new TextContent(logCreationUser.toString(), "c_headline"));

		String dateStr;

		// The short form is used only if user, day and time all match. Any difference shows the
		// long form with the last-change values.
		if (Util.equals(logCreationUser, lastChangeUser) && Util.equals(logCreationDay, lastChangeDay) && Util.equals(logCreationTime, lastChangeTime))
			dateStr = DisplayDataFormatContextManager.toDisplayString((Data) UIText.textDE("Erstellt am %1 (%2 h)").param("%1", (Data) logCreationDay).param("%2", (Data) TimeFormats.HH_MM.format(logCreationTime)).build());
		else
			dateStr = DisplayDataFormatContextManager.toDisplayString((Data) UITextBlock.textDE("Erstellt am %1 (%2 h), zuletzt ge\u00e4ndert am %3 (%4 h) von %5").
				param("%1", (Data) logCreationDay).param("%2", (Data) TimeFormats.HH_MM.format(logCreationTime)).
				param("%3", (Data) lastChangeDay).param("%4", (Data) TimeFormats.HH_MM.format(lastChangeTime)).
				param("%5", (Data) Text.safeValueOf(lastChangeUser.toString())).build());

		blocks[1] = new ParagraphBlock();
		blocks[1].addContent(new TextContent(dateStr));

		return blocks;
	}


	/**
	 * Returns a key of this log container with the specified tree OID and the log ID.
	 *
	 * @param treeOID the tree OID about which this log container logs the changes
	 * @return a key
	 */
	public String getLogKey(long treeOID)
	{
		// Example: tree OID 42 and log ID 7 give "42_7". A negative tree OID keeps its sign, e.g.
		// "-3_7".
		return treeOID + "_" + logID;
	}


	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TaskLogContainer that = (TaskLogContainer) o;

		if (logID != that.logID) return false;
		if (description != null ? !description.equals(that.description) : that.description != null) return false;
		// The day and time fields are @NotNull and compared without null checks. A null value
		// would throw NullPointerException here.
		if (!lastChangeDay.equals(that.lastChangeDay)) return false;
		if (!lastChangeTime.equals(that.lastChangeTime)) return false;
		if (lastChangeUser != null ? !lastChangeUser.equals(that.lastChangeUser) : that.lastChangeUser != null)
			return false;
		if (!logCreationDay.equals(that.logCreationDay)) return false;
		if (!logCreationTime.equals(that.logCreationTime)) return false;
		if (logCreationUser != null ? !logCreationUser.equals(that.logCreationUser) : that.logCreationUser != null)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Covers the same eight fields as equals, with 0 for a null user or description.
		int result = logCreationUser != null ? logCreationUser.hashCode() : 0;
		result = 31 * result + (lastChangeUser != null ? lastChangeUser.hashCode() : 0);
		result = 31 * result + logCreationDay.hashCode();
		result = 31 * result + lastChangeDay.hashCode();
		result = 31 * result + logCreationTime.hashCode();
		result = 31 * result + lastChangeTime.hashCode();
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + logID;
		return result;
	}
}
