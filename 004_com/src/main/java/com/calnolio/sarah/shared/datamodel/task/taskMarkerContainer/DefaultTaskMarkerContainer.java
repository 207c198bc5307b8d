/*
 * A marker tied to one fixed day. It marks only a date equal to that day, carries priority 1 and
 * Text.NIL as its type name, and adds the day to equality and hashing.
 */
package com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Diese Implementierung steht fuer ganz normale Markierer eines einzelnen Tages, die keinem Typ zuzuordnen sind.
 */

public class DefaultTaskMarkerContainer extends AbstractTaskMarkerContainer<DefaultTaskMarkerContainer> {

    private final Date day;

    public DefaultTaskMarkerContainer(Date day, String description, byte backgroundType, boolean leftBorder, boolean rightBorder) {
        super(description, backgroundType, leftBorder, rightBorder);
        this.day = day;
    }

    public Date getDay() {
        return day;
    }

    @Override
    public byte getPrio() {
        return 1;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return Text.NIL;
    }

    @Override
    public boolean isDayMarked(Date day) {
        // Calls equals on the stored day, so that day must not be null.
        return this.day.equals(day);
    }

    @Override
    public DefaultTaskMarkerContainer createCopy() {
        // Built through the getters, so an empty description becomes null in the copy. The copy
        // then differs from the original under equals.
        return new DefaultTaskMarkerContainer(getDay(),getDescription(),getBackgroundType(),hasLeftBorder(),hasRightBorder());
    }

    /**@noinspection SimplifiableIfStatement*/
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultTaskMarkerContainer)) return false;
        if (!super.equals(o)) return false;

        DefaultTaskMarkerContainer that = (DefaultTaskMarkerContainer) o;

        // Reached only after super.equals has matched the shared fields, so the day is the last
        // thing that must match.
        return day.equals(that.day);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + day.hashCode();
        return result;
    }
}
