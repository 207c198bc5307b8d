/*
 * Models a Logback console appender whose extra setting is the target print stream, System.out or
 * System.err, with OUT as the default. The base LNAppender writes the name, class, filters and
 * encoder first and then calls finishGetLNElement here to append the target child. Reading from
 * XML also ends here, in finishInitByLNElement. Copying, equality and hashing extend the base
 * versions with the target.
 */
package com.calnolio.sarah.shared.log.model.logback.appender;

import ch.qos.logback.core.ConsoleAppender;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents an {@code <appender>} of appender type {@code ch.qos.logback.core.ConsoleAppender} in the
 * Logback XML config file.
 */
public final class ConsoleLNAppender extends LNAppender {

    /**
     * The Name of the target child element of a Console Appender {@link LNElement}.
     */
    public static final String TARGET_NAME = "target";

    /**
     * The target of this Console Appender.
     */
    @NotNull
    private ConsoleTarget target;

    /**
     * Constructor
     */
    public ConsoleLNAppender() {
        // The name "CONSOLE" and the ConsoleAppender class name go to the base, which also creates
        // a default Encoder and an empty filter list.
        super(ConsoleAppender.class, "CONSOLE");
        target = ConsoleTarget.OUT;
    }

    /**
     * Copy-Constructor.
     *
     * @param other The Appender to be copied.
     */
    public ConsoleLNAppender(@NotNull final ConsoleLNAppender other) {
        // The base makes deep copies of the filters and the encoder. Sharing the target is fine
        // because it is an enum constant.
        super(other);
        this.target = other.target;
    }

    @Override
    @NotNull
    public LNAppender createCopy() {
        return new ConsoleLNAppender(this);
    }


    public void setTarget(@NotNull final ConsoleTarget target) {
        this.target = target;
    }

    @NotNull
    public ConsoleTarget getTarget() {
        return target;
    }

    @Override
    @NotNull
    public LNElement finishGetLNElement(@NotNull final LNElement me) {
        // This local shadows the field, so the text must come from this.target. For ERR the result
        // is <target>System.err</target>.
        final var target = new LNElement(TARGET_NAME);
        target.setText(this.target.printStreamName);
        me.addChild(target);
        return me;
    }

    @Override
    public void finishInitByLNElement(@NotNull final LNElement e) {
        // ConsoleTarget.lookup returns null for text matching neither print-stream name, such as
        // "stderr". When parseChild yields null, the current target is kept.
        this.target = Optional.ofNullable(parseChild(e, TARGET_NAME, ConsoleTarget::lookup))
                .orElse(target);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base compares the class, name, filters and encoder, so the target is the only field
        // left to check.
        if (!super.equals(o)) return false;
        final ConsoleLNAppender that = (ConsoleLNAppender) o;
        return target == that.target;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), target);
    }

    @Override
    public String toString() {
        return "ConsoleLNAppender{" +
                "klass='" + getKlass() + '\'' +
                ", name='" + getName() + '\'' +
                ", filters=" + getFilters() +
                ", encoder=" + getEncoder() +
                ", target=" + target +
                '}';
    }


}
