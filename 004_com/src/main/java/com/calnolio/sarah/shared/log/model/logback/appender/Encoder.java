package com.calnolio.sarah.shared.log.model.logback.appender;

import com.calnolio.sarah.shared.log.model.ConfigPersistable;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents an {@code <encoder>} XML-element in the Logback XML config file.
 */
public final class Encoder implements ConfigPersistable {

    /**
     * The XML Tag.
     */
    public static final String NODE_TITLE = "encoder";

    /**
     * The name of the pattern child element.
     */
    public static final String PATTERN_NAME = "pattern";

    /**
     * The value for the pattern child element.
     */
    @NotNull
    private String pattern;

    /**
     * Constructor.
     */
    public Encoder() {
        // Default pattern used when nothing is set and no pattern child is read.
        this.pattern = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";
    }

    /**
     * Copy-Constructor.
     *
     * @param other The Encoder to be copied.
     */
    public Encoder(@NotNull final Encoder other) {
        this.pattern = other.pattern;
    }

    @NotNull
    public String getPattern() {
        return pattern;
    }

    public void setPattern(@NotNull final String pattern) {
        this.pattern = pattern;
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        final var me = new LNElement(NODE_TITLE);
        // The pattern is written as a child element, not as an attribute.
        addChild(me, PATTERN_NAME, pattern);
        return me;
    }

    @Override
    public void initByLNElement(@NotNull final LNElement e) {
        // When parseChildString yields null, the current pattern, possibly the default, is kept.
        this.pattern = Optional.ofNullable(parseChildString(e, PATTERN_NAME)).orElse(pattern);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Encoder encoder = (Encoder) o;
        // Equality and hash depend on the pattern text only.
        return pattern.equals(encoder.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern);
    }

    @Override
    public String toString() {
        return "Encoder{" +
                "pattern='" + pattern + '\'' +
                '}';
    }


}
