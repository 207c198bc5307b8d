/*
 * Marks one day of the week: an automatic task marker that adds a single int, dayInWeek, to the
 * fields held by AbstractTaskMarker. Both public constructors store it through writeField, which
 * goes through the change manager of the current transaction, while getContainer and getXMLElement
 * read the field directly. In XML the value is kept in the attribute "dayInWeek", which the
 * LNElement constructor reads back with XMLUtil.getInteger. The generated _ln_ methods place the
 * field at index 4, after the parent's four.
 */
package com.calnolio.sarah.database.model.task.taskMarker;

import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.WeekdayTaskMarkerContainer;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class WeekdayTaskMarker extends AbstractTaskMarker implements DefaultObjectGraphMember {
    /**
     * TaskMarkerHolder's default markers use the values 7 and 1 here.
     */
    private int dayInWeek;

    /**
     * Weekday markers never have a left or right border. dayInWeek is stored without any range
     * check, through the change manager like the parent fields.
     */
    public WeekdayTaskMarker(String description, byte backgroundType, int dayInWeek) {
        super(description, backgroundType, false, false);
        // Relative index 0 becomes absolute field 4 in writeField, so this call is
        // setFieldValue(this, 4, dayInWeek, transaction).
        writeField(dayInWeek, 0, Transaction.current());
    }
    public WeekdayTaskMarker(LNElement element) {
        super(element);
        // The attribute name must match the one getXMLElement writes, or a saved marker cannot be
        // read back.
        writeField(XMLUtil.getInteger(element, "dayInWeek"), 0, Transaction.current());
    }

    @Override
    public WeekdayTaskMarkerContainer getContainer() {
        // The container gets a snapshot of the description, background type and day, read directly
        // from the fields and not through readField.
        return new WeekdayTaskMarkerContainer(getDescription(), getBackgroundType(), dayInWeek);
    }

    @Override
    public LNElement getXMLElement(String elementName) {
        LNElement element = super.getXMLElement(elementName);
        // The parent's element already holds the inherited fields; only the day is added here.
        element.setAttribute("dayInWeek", XMLUtil.toString(dayInWeek));
        return element;
    }

    //////////////////////////
    // generated code

    private static int startIndex = 0;
    private static int stepIndex = 1;

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indices 0 to 3 belong to AbstractTaskMarker, so index 4 is dayInWeek and index 5 throws,
        // which matches the count of 5.
        if (index < 4)
            return super._ln_getFieldValue(index);
        switch (index-4) {
            case 0: return this.dayInWeek;
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 4) {
            super._ln_setFieldValue(index,value);
            return;
        }
        switch (index-4) {
            // The cast unboxes an Integer, so a null value throws NullPointerException and a value
            // of another type throws ClassCastException.
            case 0: this.dayInWeek = (int) value; break;
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 5;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 4)
            return super._ln_getFieldName(index);
        switch (index-4) {
            case 0: return "dayInWeek";
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 4)
            return super._ln_isSwappedField(index);
        switch (index-4) {
            case 0: return false;
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    private Object readField(int index, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this,4+index,transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this,4+index,value,transaction);
    }
    private Object readSwappedField(int index, Transaction transaction) {
        // The offset comes from the parent's field count instead of the constant 4 that readField
        // and writeField use.
        return transaction.readSwapData(this,super._ln_getFieldCount()+index);
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this,super._ln_getFieldCount()+index,(Data) value);
    }

    /**
     * These constructors leave dayInWeek at 0 until _ln_setFieldValue assigns it.
     */
    public WeekdayTaskMarker(LogConstructorElement lce) {
        super(lce);
    }
    public WeekdayTaskMarker(InstanceConstructorElement ice) {
        super(ice);
    }

    private static IllegalStateException unwrapError(IllegalStateException e) {
        return e;
    }
}
