/*
 * Holds one milestone of a task as a persistent value and moves it between three forms: the
 * client's TaskMilestoneContainer, an XML element whose four attributes the LNElement constructor
 * reads back from what fillXMLElement writes, and the store's indexed field access, where indices
 * 0 to 3 stand for id, dueDay, description and finished. Apart from that field access, only setId
 * changes a milestone in place; the createCopy variants keep the id and replace at most the due
 * day or the finished flag.
 */
package com.calnolio.sarah.database.model.task;

import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.text.TextData;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A milestone of a {@link TaskNode}: an id unique within the task, a due day, a description and
 * whether it is finished. Two milestones are equal when all four are.
 */
@Persistent
public class TaskMilestone extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private int id;
    private Date dueDay;
    private TextData description;
    private boolean finished;

    /**
     * The id comes from the caller, not from the container; only due day, description and finished
     * are taken from the container.
     */
    public TaskMilestone(@NotNull TaskMilestoneContainer container, int id) {
        this(id, container.getDueDay(), container.getDescription(), container.isFinished());
    }

    /**
     * Reads the element written by {@link #fillXMLElement(LNElement)}.
     */
    public TaskMilestone(@NotNull LNElement element) {
        this.id = XMLUtil.getInteger(element, "id");
        // The attribute must hold an encoding of a Date; a value of another data type makes the
        // cast throw ClassCastException.
        this.dueDay = (Date) Encodings.decodeFromXML(XMLUtil.getString(element, "dueDay"));
        this.description = (TextData) Encodings.decodeFromXML(XMLUtil.getString(element, "description"));
        // Only finished has a default (false) when its attribute is absent.
        this.finished = XMLUtil.getBoolean(element, "finished", false);
    }

    protected TaskMilestone(int id, @NotNull Date dueDay, @NotNull TextData description, boolean finished) {
        this.id = id;
        this.dueDay = dueDay;
        this.description = description;
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    /**
     * A new id changes equals but not hashCode, so a milestone in a hash set stays in its bucket.
     */
    public void setId(int id) {
        this.id = id;
    }

    @NotNull
    public Date getDueDay() {
        return dueDay;
    }

    @NotNull
    public TextData getDescription() {
        return description;
    }

    public boolean isFinished() {
        return finished;
    }

    public TaskMilestone createCopy() {
        return createCopy(dueDay);
    }

    /**
     * A copy due on the given day.
     */
    public TaskMilestone createCopy(@NotNull Date newDueDay) {
        // The copy keeps the id, so it can replace this milestone in the same task.
        return new TaskMilestone(id, newDueDay, description, finished);
    }

    /**
     * A copy with the given finished flag.
     */
    public TaskMilestone createCopy(boolean finished) {
        return new TaskMilestone(id, dueDay, description, finished);
    }

    public TaskMilestoneContainer createContainer() {
        return new TaskMilestoneContainer(id, dueDay, description, finished);
    }

    public void fillXMLElement(@NotNull LNElement element) {
        element.setAttribute("id", XMLUtil.toString(id));
        // Date and TextData are written in the Encodings form that the LNElement constructor
        // decodes.
        element.setAttribute("dueDay", Encodings.encodeToXML((Data) dueDay));
        element.setAttribute("description", Encodings.encodeToXML((Data) description));
        element.setAttribute("finished", XMLUtil.toString(finished));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaskMilestone)) {
            return false;
        }
        TaskMilestone that = (TaskMilestone) o;
        // Milestones with ids 1 and 2 but the same day, text and flag are unequal, though their
        // hash codes match.
        return id == that.id && finished == that.finished && Objects.equals(dueDay, that.dueDay)
                && Objects.equals(description, that.description);
    }

    /**
     * Leaves out the id, which may change while the milestone is in a set.
     */
    @Override
    public int hashCode() {
        // The description is left out as well; equal milestones still share day and flag, so equal
        // objects hash alike.
        return Objects.hash(dueDay, finished);
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Index order 0 id, 1 dueDay, 2 description, 3 finished must match _ln_setFieldValue,
        // _ln_getFieldName and the count of 4.
        switch (index) {
            case 0:
                return id;
            case 1:
                return dueDay;
            case 2:
                return description;
            case 3:
                return finished;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                // The unboxing casts throw NullPointerException if the store passes null for id or
                // finished.
                id = (Integer) value;
                return;
            case 1:
                dueDay = (Date) value;
                return;
            case 2:
                description = (TextData) value;
                return;
            case 3:
                finished = (Boolean) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 4;
    }

    @Override
    public String _ln_getFieldName(int index) {
        // Names are listed in index order, from index 0.
        return PersistentFields.name(index, 0, "id", "dueDay", "description", "finished");
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        // None of the four fields is swapped; any other index throws, as in the other accessors.
        if (index >= 0 && index < 4) {
            return false;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    public TaskMilestone(LogConstructorElement element) {
        super(element);
    }

    public TaskMilestone(InstanceConstructorElement element) {
        super(element);
    }
}
