/*
 * Holds the single-day markers of one project in a map sorted by date, and takes its id, name and
 * type name from the project's view. A day yields at most one marker, and the date range runs from
 * the first to the last marked day. updateBy replaces the whole map.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.Updatable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public class ProjectTaskMarkerCollectionContainer extends AbstractTaskMarkerCollectionContainer<DefaultTaskMarkerContainer> {
    /**
     * The comparator is cast to an intersection with Serializable so the lambda itself is
     * serializable and the TreeMap can be serialized.
     */
    private final Map<Date,DefaultTaskMarkerContainer> markersByDay=new TreeMap<>((Comparator&Serializable) (Comparator<Date>&Serializable)( (o1, o2) -> o1.compareTo(o2)));

    public ProjectTaskMarkerCollectionContainer(Set<DefaultTaskMarkerContainer> markers, IdentifiableView projectView) {
        super(projectView.getObjectID(),projectView.getNameData(),projectView.getDelegateClass());
        // Markers are keyed by their day. If two share a day, the one met later in the set's
        // iteration replaces the earlier one.
        for(AbstractTaskMarkerContainer marker:markers){
            markersByDay.put(((DefaultTaskMarkerContainer) marker).getDay(), (DefaultTaskMarkerContainer) marker);
        }
    }

    @Override
    public Set<DefaultTaskMarkerContainer> getMarkers(@NotNull Date day) {
        DefaultTaskMarkerContainer marker=getMarker(day);
        return marker==null?Collections.emptySet():Collections.singleton(marker);
    }

    @Override
    public DateInterval getDateInterval() {
        DateInterval dimension;
        if(markersByDay.isEmpty()){
            dimension=DateInterval.NIL;
        }else {
            // Keys come in ascending order, so the first is the earliest day and walking to the
            // end gives the latest. Keys for days 3, 5 and 9 give an interval from day 3 to day 9.
            Iterator<Date> daysIt = markersByDay.keySet().iterator();
            Date firstDay=daysIt.next();
            Date lastDay=firstDay;
            while (daysIt.hasNext()){
                lastDay=daysIt.next();
            }
            dimension =DateInterval.valueOf(firstDay,lastDay);
        }
        return dimension;
    }

    public DefaultTaskMarkerContainer getMarker(@NotNull Date day) {
        return markersByDay.get(day);
    }

    @Override
    public void updateBy(Updatable other) {
        super.updateBy(other);
        if(other instanceof ProjectTaskMarkerCollectionContainer){
            ProjectTaskMarkerCollectionContainer markers=(ProjectTaskMarkerCollectionContainer)other;
            this.markersByDay.clear();
            this.markersByDay.putAll(markers.markersByDay);
        }
    }



}
