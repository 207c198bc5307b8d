/*
 * Models a logback timestamp element with a key, a date pattern and an optional time reference,
 * and converts it to and from an LNElement through the ConfigPersistable methods. getLNElement
 * writes the three fields as attributes of one node. initByLNElement reads them back and keeps the
 * current key and date pattern when an attribute is missing. The copy constructor and the setters
 * let callers edit a separate instance before persisting it.
 */
package com.calnolio.sarah.shared.log.model.logback.formatting;

import com.calnolio.sarah.shared.log.model.ConfigPersistable;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Description of attributes that create a timestamp when incorporated in logback configuration.
 *
 */
public class Timestamp implements ConfigPersistable {
    /** Title of XML node containing information of this class instance*/
    public static final String NODE_TITLE = "timestamp";
    /** Name of attribute containing the value of {@link #key} */
    public static final String KEY_NAME = "key";
    /** Name of attribute containing the value of {@link #datePattern} */
    public static final String DATE_PATTERN_NAME = "datePattern";
    /** Name of attribute containing the value of {@link #timeReference} */
    public static final String TIME_REFERENCE_NAME = "timeReference";

    @NotNull
    private String key;
    @NotNull
    private String datePattern;
    @Nullable
    private String timeReference;

    public Timestamp() {
        key = "";
        datePattern = "";
    }

    public Timestamp(Timestamp timestamp) {
        key = timestamp.key;
        datePattern = timestamp.datePattern;
        timeReference = timestamp.timeReference;
    }

    @NotNull
    @Override
    public LNElement getLNElement() {
        LNElement node = new LNElement(NODE_TITLE);
        addAttribute(node, KEY_NAME, key);
        addAttribute(node, DATE_PATTERN_NAME, datePattern);
        addAttribute(node, TIME_REFERENCE_NAME, timeReference);
        return node;
    }

    @Override
    public void initByLNElement(@NotNull LNElement node) {
        // Optional.ofNullable(...).orElse(key) keeps the previous key when getAttribute returns
        // null, so a default-constructed instance reading a node without a key attribute keeps "".
        key = Optional.ofNullable(node.getAttribute(KEY_NAME))
            .orElse(key);
        datePattern = Optional.ofNullable(node.getAttribute(DATE_PATTERN_NAME))
            .orElse(datePattern);
        // Unlike the other two fields, timeReference takes the attribute value as it is, so a node
        // without it clears any earlier value to null.
        timeReference = node.getAttribute(TIME_REFERENCE_NAME);
    }

    @NotNull
    public String getKey() {
        return key;
    }

    public void setKey(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getDatePattern() {
        return datePattern;
    }

    public void setDatePattern(@NotNull String datePattern) {
        this.datePattern = datePattern;
    }

    @Nullable
    public String getTimeReference() {
        return timeReference;
    }

    public void setTimeReference(@Nullable String timeReference) {
        this.timeReference = timeReference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Timestamp timestamp = (Timestamp) o;
        // key and datePattern are annotated @NotNull and compared directly, while the nullable
        // timeReference goes through Objects.equals so two null references count as equal.
        return key.equals(timestamp.key) &&
            datePattern.equals(timestamp.datePattern) &&
            Objects.equals(timeReference, timestamp.timeReference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, datePattern, timeReference);
    }

    @Override
    public String toString() {
        return "Timestamp{" +
            "key='" + key + '\'' +
            ", datePattern='" + datePattern + '\'' +
            ", timeReference='" + timeReference + '\'' +
            '}';
    }
}
