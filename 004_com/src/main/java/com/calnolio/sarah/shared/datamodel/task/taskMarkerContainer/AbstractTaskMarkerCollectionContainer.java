/*
 * Base for a named, identifiable group of task markers: each subclass says which markers apply to
 * a given day and which date range the group spans. The URI path is always set to URIPath.NIL.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.util.Set;

import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.base_data.uri.URIPath;

public abstract class AbstractTaskMarkerCollectionContainer<T extends AbstractTaskMarkerContainer> extends IdentifiableView {

    protected AbstractTaskMarkerCollectionContainer(long objectId, NameData nameData, String typeName) {
        super(objectId, nameData, typeName, URIPath.NIL);
    }

    public abstract Set<T> getMarkers(Date day);
    public abstract DateInterval getDateInterval();
}
