/*
 * Abstract base for rolling policy settings, storing the logback class name and the file name
 * pattern that the subclasses share. getLNElement and initByLNElement are final template methods.
 * Each handles the class attribute or the pattern child, then hands the same node to
 * finishGetLNElement or finishInitByLNElement so the subclass adds or reads its own children.
 * LNRollingPolicyType.lookup picks which subclass to build from a stored class name, and
 * initByLNElement then fills in the values.
 */
package com.calnolio.sarah.shared.log.model.logback.policy;

import ch.qos.logback.core.rolling.RollingPolicyBase;

import com.calnolio.sarah.shared.log.model.InheritedConfigPersistable;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a rolling policy, so basically instructions how a log file is processed.
 *
 */
public abstract class LNRollingPolicy implements InheritedConfigPersistable<LNRollingPolicy> {
    /** Title of XML node containing information of this class instance*/
    public static final String NODE_TITLE = "rollingPolicy";

    /** Name of attribute containing class info {@link #klass}*/
    public static final String CLASS_NAME = "class";

    /** Name of attribute containing the value of {@link #fileNamePattern}*/
    public static final String FILE_NAME_PATTERN_NAME = "fileNamePattern";

    @NotNull
    private String klass;
    @NotNull
    private String fileNamePattern;

    /**
     * Package-private, so only classes in this package set the class. The name is stored as a
     * string and not changed afterwards: there is no setter and initByLNElement does not read it.
     */
    LNRollingPolicy(@NotNull Class<? extends RollingPolicyBase> klass, @NotNull String fileNamePattern) {
        this.klass = klass.getName();
        this.fileNamePattern = fileNamePattern;
    }

    LNRollingPolicy(@NotNull LNRollingPolicy other) {
        klass = other.klass;
        fileNamePattern = other.fileNamePattern;
    }

    /**
     * @return Logback class name of the rolling policy
     */
    @NotNull
    public final String getKlass() {
        return klass;
    }

    @NotNull
    public final String getFileNamePattern() {
        return fileNamePattern;
    }

    public final void setFileNamePattern(@NotNull String fileNamePattern) {
        this.fileNamePattern = fileNamePattern;
    }

    @NotNull
    @Override
    public final LNElement getLNElement() {
        LNElement node = new LNElement(NODE_TITLE);
        node.setAttribute(CLASS_NAME, klass);
        addChild(node, FILE_NAME_PATTERN_NAME, fileNamePattern);
        // The subclass receives the node already holding the class attribute and the pattern
        // child, so its own children follow them.
        return finishGetLNElement(node);
    }

    @Override
    public final void initByLNElement(@NotNull LNElement node) {
        // A null parse result keeps the current pattern, for example "" in a freshly constructed
        // subclass.
        fileNamePattern = Optional.ofNullable(parseChildString(node, FILE_NAME_PATTERN_NAME))
            .orElse(fileNamePattern);
        finishInitByLNElement(node);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof makes instances of two different subclasses unequal even
        // when their patterns match.
        if (o == null || getClass() != o.getClass()) return false;
        LNRollingPolicy that = (LNRollingPolicy) o;
        return klass.equals(that.klass) &&
            fileNamePattern.equals(that.fileNamePattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(klass, fileNamePattern);
    }

    @Override
    public String toString() {
        return "LNRollingPolicy{" +
            "klass='" + klass + '\'' +
            ", fileNamePattern='" + fileNamePattern + '\'' +
            '}';
    }
}
