package com.calnolio.sarah.shared.log.model.logback.appender;

import com.calnolio.sarah.shared.log.model.ConfigPersistable;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents an {@code <appender-ref>} XML-element in the Logback XML config file.
 */
public final class AppenderRef implements ConfigPersistable {

    /**
     * The XML tag.
     */
    public static final String NODE_TITLE = "appender-ref";

    /**
     * The reference of the attribute of an appender ref {@link LNElement}.
     */
    public static final String REF_NAME = "ref";

    /**
     * The name of the appender referenced.
     */
    @NotNull
    private String ref;

    /**
     * Constructor.
     */
    public AppenderRef() {
        // An empty ref is the default until setRef or initByLNElement supplies a name.
        this.ref = "";
    }

    /**
     * Copy-Constructor.
     *
     * @param other The Appender Ref to be copied.
     */
    public AppenderRef(@NotNull final AppenderRef other) {
        this.ref = other.ref;
    }

    @NotNull
    public String getRef() {
        return ref;
    }

    /**
     * Stores the name only; nothing checks that an appender with this name exists.
     */
    public void setRef(@NotNull final String ref) {
        this.ref = ref;
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        // Serialises as a bare element whose only content is the ref attribute.
        final LNElement me = new LNElement(NODE_TITLE);
        me.setAttribute(REF_NAME, ref);
        return me;
    }

    @Override
    public void initByLNElement(@NotNull final LNElement e) {
        // A missing ref attribute keeps the current value instead of clearing it, so a fresh
        // instance stays at the empty string.
        this.ref = Optional.ofNullable(e.getAttribute(REF_NAME))
                .orElse(ref);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AppenderRef that = (AppenderRef) o;
        // Equality and hash depend on the ref name alone.
        return ref.equals(that.ref);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ref);
    }

    @Override
    public String toString() {
        return "AppenderRef{" +
                "ref='" + ref + '\'' +
                '}';
    }


}
