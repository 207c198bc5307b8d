/*
 * Keeps the ordered, persistent list of automatic task markers and converts it to and from XML
 * elements and shared container objects. A new holder starts with two weekday markers, while the
 * XML constructor rebuilds the list from the element's children, choosing each marker class by
 * child element name. getLNElement writes markers back under the same names, so toLNElement and
 * parseMarker must stay in step for a round trip to work. setAutomaticMarkers turns containers
 * into markers through createMarker and replaces the stored list only when the new list differs.
 * The generated _ln_ methods expose the list as field index 3, after the parent's three fields.
 */
package com.calnolio.sarah.database.model.task.taskMarker;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AutomaticTaskMarkerCollectionContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.DefaultTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FixHolidayTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FloatingHolidayTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.WeekdayTaskMarkerContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.permission.Permission;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/** Contains the list of the automatic task markers.
 */
@SuppressWarnings("unused")
public class TaskMarkerHolder extends DefaultIdentifiable implements DefaultObjectGraphMember {
    private PersistentList<AbstractTaskMarker> automaticMarkerList;;

    /** Creates a holder with the two default weekday markers (days 7 and 1).
     */
    public TaskMarkerHolder() {
        automaticMarkerList = new PersistentArrayList();
        // Both defaults have a null description and background type 1, and they are added in this
        // order, so the list starts with day 7 and then day 1.
        automaticMarkerList.add(new WeekdayTaskMarker(null, (byte) 1, 7));
        automaticMarkerList.add(new WeekdayTaskMarker(null, (byte) 1, 1));
    }
    public TaskMarkerHolder(LNElement element) {
        super(element);
        // The list has to exist before loadMarkers adds to it.
        automaticMarkerList = new PersistentArrayList();
        // A child with an unrecognised element name makes parseMarker throw
        // IllegalArgumentException, so construction fails.
        loadMarkers(element);
    }

    @NotNull
    public List<AbstractTaskMarkerContainer> getAutomaticMarkers() {
        // A fresh list is built on each call, so adding to or removing from the returned list does
        // not change automaticMarkerList.
        List<AbstractTaskMarkerContainer> markerList = new ArrayList<>();
        for (AbstractTaskMarker marker : automaticMarkerList) {
            markerList.add(marker.getContainer());
        }
        return markerList;
    }

    public void setAutomaticMarkers(List<AbstractTaskMarkerContainer> markerList) {
        // Every container is converted before the stored list is touched, so an unknown container
        // type throws while the old markers are still in place.
        List<AbstractTaskMarker> newMarkerList = new ArrayList<>();
        for (AbstractTaskMarkerContainer markerContainer : markerList) {
            newMarkerList.add(createMarker(markerContainer));
        }
        // Only when Util.equals reports the lists unequal is the existing persistent list cleared,
        // refilled in place and an edit event scheduled; the field itself keeps pointing to the
        // same list instance.
        if (!Util.equals(automaticMarkerList, newMarkerList)) {
            automaticMarkerList.clear();
            automaticMarkerList.addAll(newMarkerList);
            scheduleModelEditEvent();
        }
    }

    public LNElement getLNElement(String elementName) {
        LNElement element = super.getLNXMLElement(elementName, false);
        for (AbstractTaskMarker aTaskMarkerList :automaticMarkerList) {
            // Children are appended in list order, so loadMarkers restores the same order.
            element.addChild(toLNElement(aTaskMarkerList));
        }
        return element;
    }

    @Override
    public IdentifiableView createIdentifiableView() {
        return new AutomaticTaskMarkerCollectionContainer(getObjectID(), getNameData(), getClass().getName(), getAutomaticMarkers());
    }

    @NotNull
    public Set<Permission> getWriteAccessPermissions() {
        // Returns an empty set, so no write permission is listed for this holder.
        return Collections.emptySet();
    }

    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> list) {

    }

    //////////////////////////
    // helper methods

    private void loadMarkers(LNElement element) {
        // The raw double cast treats every child as an LNElement, and every child is read as a
        // marker.
        for (LNElement markerElement : (List<LNElement>) (List) element.getChildren()) {
            AbstractTaskMarker marker = parseMarker(markerElement);
            automaticMarkerList.add(marker);
        }
    }

    /**
     * The instanceof checks pick the marker class that matches the container. A null argument
     * fails every check and then throws NullPointerException on marker.getClass() in the else
     * branch.
     */
    private static AbstractTaskMarker createMarker(AbstractTaskMarkerContainer marker) {
        if (marker instanceof DefaultTaskMarkerContainer) {
            DefaultTaskMarkerContainer defaultMarker = (DefaultTaskMarkerContainer) marker;
            return new DefaultTaskMarker(defaultMarker.getDay(), defaultMarker.getDescription(), defaultMarker.getBackgroundType(), defaultMarker.hasLeftBorder(), defaultMarker.hasRightBorder());
        } else if (marker instanceof WeekdayTaskMarkerContainer) {
            WeekdayTaskMarkerContainer weekdayMarker = (WeekdayTaskMarkerContainer) marker;
            // Weekday markers take no border flags, unlike the default marker above, which keeps
            // its day and both borders.
            return new WeekdayTaskMarker(weekdayMarker.getDescription(), weekdayMarker.getBackgroundType(), weekdayMarker.getDayInWeek());
        } else if (marker instanceof FixHolidayTaskMarkerContainer) {
            FixHolidayTaskMarkerContainer fixHolidayMarker = (FixHolidayTaskMarkerContainer) marker;
            // The recurring day is passed through makePersistent before it is stored in the
            // marker.
            return new FixHolidayTaskMarker(fixHolidayMarker.getDescription(), fixHolidayMarker.getBackgroundType(), fixHolidayMarker.getRecurringDay().makePersistent());
        } else if (marker instanceof FloatingHolidayTaskMarkerContainer) {
            FloatingHolidayTaskMarkerContainer floatingHolidayMarker = (FloatingHolidayTaskMarkerContainer) marker;
            // The floating holiday type is stored as the string returned by its name() method, not
            // as the type object.
            return new FloatingHolidayTaskMarker(floatingHolidayMarker.getDescription(), floatingHolidayMarker.getBackgroundType(), floatingHolidayMarker.getType().name());
        } else {
            throw new IllegalArgumentException("unknown MarkerContainer: " + marker.getClass());
        }
    }

    private static LNElement toLNElement(AbstractTaskMarker marker) {
        if (marker instanceof DefaultTaskMarker) {
            // Each marker class maps to one element name, and parseMarker uses the same names to
            // read the element back.
            return marker.getXMLElement("DefaultMarker");
        } else if (marker instanceof  WeekdayTaskMarker) {
            return marker.getXMLElement("WeekdayMarker");
        } else if (marker instanceof  FixHolidayTaskMarker) {
            return marker.getXMLElement("FixHolidayMarker");
        } else if (marker instanceof FloatingHolidayTaskMarker) {
            return marker.getXMLElement("FloatingHolidayMarker");
        } else {
            throw new IllegalArgumentException("unknown taskMarker: " + marker.getClass());
        }
    }

    private static AbstractTaskMarker parseMarker(LNElement element) {
        String elementName = element.getName();
        // Names are compared exactly with equals, so a name differing only in case is rejected.
        if (elementName.equals("DefaultMarker")) {
            return new DefaultTaskMarker(element);
        } else if (elementName.equals("WeekdayMarker")) {
            return new WeekdayTaskMarker(element);
        } else if (elementName.equals("FixHolidayMarker")) {
            return new FixHolidayTaskMarker(element);
        } else if (elementName.equals("FloatingHolidayMarker")) {
            return new FloatingHolidayTaskMarker(element);
        } else  {
            throw new IllegalArgumentException("unknown elementName: " + elementName);
        }
    }

    //////////////////////////
    // generated code

    private static int startIndex = 0;
    private static int stepIndex = 1;

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indices 0 to 2 go to the parent, so index 3 maps to case 0 (automaticMarkerList) and
        // index 4 throws.
        if (index < 3)
            return super._ln_getFieldValue(index);
        switch (index-3) {
            case 0: return this.automaticMarkerList;
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 3) {
            super._ln_setFieldValue(index,value);
            return;
        }
        switch (index-3) {
            case 0: this.automaticMarkerList = (PersistentList<AbstractTaskMarker>) value; break;
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // The count of 4 is the parent's 3 fields plus automaticMarkerList, and it must change if
        // fields are added here.
        return 4;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 3)
            return super._ln_getFieldName(index);
        switch (index-3) {
            case 0: return "automaticMarkerList";
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 3)
            return super._ln_isSwappedField(index);
        switch (index-3) {
            // The marker list is held directly, not as swapped data.
            case 0: return false;
            default: throw new IllegalStateException("wrong index: "+index);
        }
    }

    private Object readField(int index, Transaction transaction) {
        // The index is relative to this class, so readField(0, t) reads field 3, the marker list.
        return _ln_getChangeManager(transaction).getFieldValue(this,3+index,transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this,3+index,value,transaction);
    }
    private Object readSwappedField(int index, Transaction transaction) {
        // This offset comes from the parent's field count instead of the constant 3 that readField
        // uses.
        return transaction.readSwapData(this,super._ln_getFieldCount()+index);
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this,super._ln_getFieldCount()+index,(Data) value);
    }

    /**
     * These constructors only call super and do not create the list, so automaticMarkerList stays
     * null unless _ln_setFieldValue assigns it.
     */
    public TaskMarkerHolder(LogConstructorElement lce) {
        super(lce);
    }
    public TaskMarkerHolder(InstanceConstructorElement ice) {
        super(ice);
    }

    private static IllegalArgumentException unwrapError(IllegalArgumentException e) {
        return e;
    }
}
