/*
 * Models a logback OnMarkerEvaluator as a persistable list of marker names. The shared base writes
 * the evaluator element and its class attribute, and this class adds one marker child per entry in
 * list order. Reading skips blank children. The constructors, getter and setter all copy the list,
 * so instances never share it.
 */
package com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator;

import ch.qos.logback.classic.boolex.OnMarkerEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class OnMarkerLNEvaluator extends LNEvaluator {

    @NotNull
    private List<String> markers;

    public OnMarkerLNEvaluator() {
        super(OnMarkerEvaluator.class);
        this.markers = new ArrayList<>();
    }

    public OnMarkerLNEvaluator(final OnMarkerLNEvaluator evaluator) {
        super(evaluator);
        this.markers = new ArrayList<>(evaluator.markers);
    }

    @Override
    public @NotNull LNEvaluator createCopy() {
        return new OnMarkerLNEvaluator(this);
    }

    @Override
    public @NotNull LNElement finishGetLNElement(final @NotNull LNElement element) {
        // A marker list of "A" and "B" yields two marker children, A then B, and an empty list
        // adds none.
        markers.forEach(str -> addChild(element, MARKER_NAME, str));
        return element;
    }

    @Override
    public void finishInitByLNElement(final @NotNull LNElement element) {
        element.getChildren(MARKER_NAME).forEach((childElement) -> {
            final String str = childElement.getValue();
            // Null values and values that are empty after stripping, such as "  ", are dropped.
            // Other strings are stored unstripped, so " A " stays " A ".
            if (str == null || str.strip().equals("")) {
                return;
            }
            markers.add(str);
        });
    }

    @NotNull
    public List<String> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setMarkers(final @NotNull List<String> markers) {
        this.markers = new ArrayList<>(markers);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final OnMarkerLNEvaluator that = (OnMarkerLNEvaluator) o;
        return markers.equals(that.markers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), markers);
    }

    @Override
    public String toString() {
        return "OnMarkerLNEvaluator{" +
                "klass='" + getKlass() + '\'' +
                ", markers=" + markers +
                '}';
    }

    public static final String MARKER_NAME = "marker";
}
