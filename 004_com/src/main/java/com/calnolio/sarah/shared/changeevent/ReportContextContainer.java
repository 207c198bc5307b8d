/*
 * A holder of a type byte and one or two lists of identifiable views. The lists are copied on
 * construction, so later changes to the caller's lists do not show through.
 */
package com.calnolio.sarah.shared.changeevent;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Container for conveying context information.
 *
 */
public final class ReportContextContainer implements Serializable {

    private final byte type;
    private final List<IdentifiableView> firstList;
    private final List<IdentifiableView> secondList;

    public ReportContextContainer(final byte type, final List<IdentifiableView> firstList) {
        this.type = type;
        // A null list stays null rather than becoming empty, and the one-list constructor always
        // leaves the second list null.
        this.firstList = firstList == null ? null : new ArrayList<>(firstList);
        this.secondList = null;
    }

    public ReportContextContainer(final byte type, final List<IdentifiableView> firstList,
                                  final List<IdentifiableView> secondList) {
        this.type = type;
        this.firstList = firstList == null ? null : new ArrayList<>(firstList);
        this.secondList = secondList == null ? null : new ArrayList<>(secondList);
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns the internal copy itself, so changes made through it alter this container.
     */
    public List<IdentifiableView> getFirstList() {
        return firstList;
    }

    public List<IdentifiableView> getSecondList() {
        return secondList;
    }
}
