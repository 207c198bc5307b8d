/*
 * Collects markers that are not bound to a date range and picks, for each day, those whose own day
 * test matches. The constructor fills a hash set with the markers, and updateBy replaces the whole
 * set.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import com.calnolio.identifiable.shared.datamodel.Updatable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

public class AutomaticTaskMarkerCollectionContainer extends AbstractTaskMarkerCollectionContainer {

    private final Set<AbstractTaskMarkerContainer> markers=new HashSet<>();

    public AutomaticTaskMarkerCollectionContainer(long objectId, NameData nameData, String typeName, Collection<AbstractTaskMarkerContainer> markers) {
        super(objectId, nameData, typeName);
        this.markers.addAll(markers);
    }

    @Override
    public Set<AbstractTaskMarkerContainer> getMarkers(Date day) {
        // Builds a fresh set on each call by asking every held marker isDayMarked. A day that no
        // marker matches gives an empty set.
        Set<AbstractTaskMarkerContainer> cellMarkers=new HashSet<>();
            for (AbstractTaskMarkerContainer marker:markers){
                if (marker.isDayMarked(day)){
                    cellMarkers.add(marker);
                }
            }
        return cellMarkers;
    }

    @Override
    public DateInterval getDateInterval() {
        return DateInterval.NIL;
    }

    @Override
    public void updateBy(Updatable other) {
        super.updateBy(other);
        if(other instanceof AutomaticTaskMarkerCollectionContainer){
            AutomaticTaskMarkerCollectionContainer markers=(AutomaticTaskMarkerCollectionContainer)other;
            // Clearing first means the set then holds exactly the other container's markers. Only
            // the references are added, so both containers share the same marker objects.
            this.markers.clear();
            this.markers.addAll(markers.markers);
        }
    }



}
