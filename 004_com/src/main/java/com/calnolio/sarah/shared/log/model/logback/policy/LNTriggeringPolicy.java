/*
 * Describes a size-based triggering policy whose only editable setting is the maximum file size.
 * It is written as a child of a triggeringPolicy node that carries the class name as an attribute.
 * initByLNElement reads back only maxFileSize.
 */
package com.calnolio.sarah.shared.log.model.logback.policy;

import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.calnolio.sarah.shared.log.model.ConfigPersistable;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Defines one or more properties to surpass for log files.
 *
 */
public final class LNTriggeringPolicy implements ConfigPersistable {
    /** Title of XML node containing information of this class instance*/
    public static final String NODE_TITLE = "triggeringPolicy";

    /** Name of attribute containing class info {@link #klass}*/
    public static final String CLASS_NAME = "class";

    /** Name of attribute containing the value of {@link #maxFileSize} */
    public static final String MAX_FILE_SIZE_NAME = "maxFileSize";

    /**
     * Fixed at construction to the SizeBasedTriggeringPolicy class name, so the copy constructor
     * and initByLNElement have nothing to copy or read for it.
     */
    @NotNull
    private final String klass = SizeBasedTriggeringPolicy.class.getName();
    @NotNull
    private String maxFileSize;

    public LNTriggeringPolicy() {
        // Default size text; the string is passed to the XML as it is and is not parsed or checked
        // here.
        maxFileSize = "5MB";
    }

    public LNTriggeringPolicy(@NotNull LNTriggeringPolicy other) {
        maxFileSize = other.maxFileSize;
    }

    /**
     * @return Logback class name of {@link ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy}
     */
    @NotNull
    public final String getKlass() {
        return klass;
    }

    @NotNull
    public final String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(@NotNull String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    @NotNull
    @Override
    public final LNElement getLNElement() {
        LNElement triggeringPolicyNode = new LNElement(NODE_TITLE);
        addAttribute(triggeringPolicyNode, CLASS_NAME, klass);
        addChild(triggeringPolicyNode, MAX_FILE_SIZE_NAME, maxFileSize);
        return triggeringPolicyNode;
    }

    @Override
    public final void initByLNElement(@NotNull LNElement node) {
        // Keeps the current size when parseChildString returns null, so a new instance reading a
        // node without the child stays at "5MB".
        maxFileSize = Optional.ofNullable(parseChildString(node, MAX_FILE_SIZE_NAME))
            .orElse(maxFileSize);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LNTriggeringPolicy that = (LNTriggeringPolicy) o;
        // klass holds the same constant in every instance, so in practice equality depends on
        // maxFileSize alone.
        return klass.equals(that.klass) &&
            maxFileSize.equals(that.maxFileSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(klass, maxFileSize);
    }

    @Override
    public String toString() {
        return "LNTriggeringPolicy{" +
            "klass='" + klass + '\'' +
            ", maxFileSize='" + maxFileSize + '\'' +
            '}';
    }
}
