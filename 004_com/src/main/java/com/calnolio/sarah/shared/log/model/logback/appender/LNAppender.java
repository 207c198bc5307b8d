package com.calnolio.sarah.shared.log.model.logback.appender;

import ch.qos.logback.core.OutputStreamAppender;

import com.calnolio.sarah.shared.log.model.InheritedConfigPersistable;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.LNAppenderFilter;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.LNAppenderFilterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import ln.base_util.Tuple;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class of all different appender types in Logback.
 */
public abstract class LNAppender implements InheritedConfigPersistable<LNAppender> {

    /**
     * The XML tag.
     */
    public static final String NODE_TITLE = "appender";

    /**
     * The reference of the class-attribute of an appender {@link LNElement}.
     */
    public static final String CLASS_NAME = "class";

    /**
     * The Name of the name attribute of an appender {@link LNElement}.
     */
    public static final String NAME_NAME = "name";

    /**
     * The name of the <filter> tag.
     */
    public static final String FILTER_NAME = "filter";

    /**
     * The name of the <encoder> tag.
     */
    public static final String ENCODER_NAME = "encoder";

    /**
     * The klass of the Appender.
     */
    @NotNull
    private final String klass;

    /**
     * The Name of the Appender.
     */
    @NotNull
    private String name;

    /**
     * The Filters of the Appender.
     */
    @NotNull
    private List<LNAppenderFilter> filters;

    /**
     * The Encoder of the Appender.
     */
    @NotNull
    private Encoder encoder;

    /**
     * Constructor.
     */
    LNAppender(@NotNull final Class<? extends OutputStreamAppender> klass, @NotNull final String name) {
        // klass stores the fully qualified name, which is written as the class attribute and
        // matched by LNAppenderType.lookup.
        this.encoder = new Encoder();
        this.klass = klass.getName();
        this.filters = new ArrayList<>();
        this.name = name;
    }


    /**
     * Copy-Constructor. Subtype-Implementations of LNAppender should call their super.
     *
     * @param other The Appender to be copied.
     */
    LNAppender(@NotNull final LNAppender other) {
        // Filters and encoder are copied, so changes to the copy's filters or encoder leave the
        // original unchanged.
        this.klass = other.klass;
        this.name = other.name;
        this.filters = other.filters.stream()
                .map(InheritedConfigPersistable::createCopy)
                .collect(Collectors.toList());
        this.encoder = new Encoder(other.encoder);
    }

    @NotNull
    public final String getKlass() {
        return klass;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    public final void setName(@NotNull final String name) {
        this.name = name;
    }

    /**
     * @return a copy of this classes filters.
     */
    @NotNull
    public final List<LNAppenderFilter> getFilters() {
        // Callers get copies; changing the returned list or its filters does not affect this
        // appender.
        return filters.stream()
                .map(LNAppenderFilter::createCopy)
                .collect(Collectors.toList());
    }

    /**
     * @param filters Filters that should be copied and set to this classes filters.
     */
    public final void setFilters(@NotNull final List<LNAppenderFilter> filters) {
        // The given filters are copied, so the caller's list stays independent of this appender.
        this.filters = filters.stream()
                .map(LNAppenderFilter::createCopy)
                .collect(Collectors.toList());
    }

    @NotNull
    public final Encoder getEncoder() {
        return encoder;
    }

    /**
     * @param encoder Encoder that should be set as this classes encoder.
     */
    public final void setEncoder(@NotNull final Encoder encoder) {
        // Stores the given instance itself, so later changes by the caller, and later reads from
        // XML, affect both.
        this.encoder = encoder;
    }

    /**
     * @return An {@link AppenderRef} representing this appender. It has the same name as this appender.
     */
    @NotNull
    public final AppenderRef createRef() {
        // The ref holds the name at this moment; a later setName does not update it.
        final var appenderRef = new AppenderRef();
        appenderRef.setRef(name);
        return appenderRef;
    }

    @Override
    @NotNull
    public final LNElement getLNElement() {
        // Child order is fixed: filters, then encoder, then the subclass children added by
        // finishGetLNElement.
        final LNElement me = new LNElement(NODE_TITLE);

        addAttribute(me, NAME_NAME, name);
        addAttribute(me, CLASS_NAME, klass);
        filters.forEach(f -> me.addChild(f.getLNElement()));
        me.addChild(encoder.getLNElement());

        return finishGetLNElement(me);
    }

    @Override
    public final void initByLNElement(@NotNull final LNElement e) {
        this.name = Optional.ofNullable(e.getAttribute(NAME_NAME))
                .orElse(name);

        // The filter list is always replaced: filters whose class attribute has no known type are
        // dropped, and no filter children yields an empty list.
        this.filters = e.getChildren(FILTER_NAME).stream()
                .map(c -> new Tuple<>(c, LNAppenderFilterType.lookup(c.getAttribute(CLASS_NAME))))
                .filter(t -> t.getElement2() != null)
                .map(t -> {
                    t.getElement2().initByLNElement(t.getElement1());
                    return t.getElement2();
                })
                .collect(Collectors.toList());

        // The existing encoder is updated in place; without an encoder child it stays as it is.
        final var encoderXml = e.getChild(ENCODER_NAME);
        if (encoderXml != null) {
            this.encoder.initByLNElement(encoderXml);
        }

        // Subclass fields are read last, after the shared fields are set.
        finishInitByLNElement(e);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LNAppender lnAppender = (LNAppender) o;
        return klass.equals(lnAppender.klass) &&
                name.equals(lnAppender.name) &&
                filters.equals(lnAppender.filters) &&
                encoder.equals(lnAppender.encoder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(klass, name, filters, encoder);
    }

    @Override
    public String toString() {
        return "LNAppender{" +
                "klass='" + klass + '\'' +
                ", name='" + name + '\'' +
                ", filters=" + filters +
                ", encoder=" + encoder +
                '}';
    }


}
