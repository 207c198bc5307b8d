/*
 * Models a Logback rolling file appender. It inherits the append flag and file name from
 * FileLNAppender and adds a required rolling policy, a fixed-window one by default, plus an
 * optional triggering policy. Writing is layered: LNAppender emits the common parts,
 * FileLNAppender's finishGetLNElement adds append and file, and this class then appends the
 * policies. Reading follows the same chain through finishInitByLNElement, so each level must call
 * super before handling its own children.
 */
package com.calnolio.sarah.shared.log.model.logback.appender;

import ch.qos.logback.core.rolling.RollingFileAppender;

import com.calnolio.sarah.shared.log.model.logback.policy.FixedWindowLNRollingPolicy;
import com.calnolio.sarah.shared.log.model.logback.policy.LNRollingPolicy;
import com.calnolio.sarah.shared.log.model.logback.policy.LNRollingPolicyType;
import com.calnolio.sarah.shared.log.model.logback.policy.LNTriggeringPolicy;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RollingFileLNAppender extends FileLNAppender {

    /**
     * The name of the {@code <rollingPolicy>} tag.
     */
    public static final String ROLLING_POLICY_NAME = "rollingPolicy";

    /**
     * The name of the {@code <triggeringPolicy>} tag.
     */
    public static final String TRIGGERING_POLICY_NAME = "triggeringPolicy";

    /**
     * A Rolling Policy.
     */
    @NotNull
    private LNRollingPolicy rollingPolicy;

    /**
     * An optional Triggering Policy.
     */
    @Nullable
    private LNTriggeringPolicy triggeringPolicy;

    /**
     * Constructor.
     */
    public RollingFileLNAppender() {
        // Goes through FileLNAppender's package-private constructor, which sets append to false
        // and file to "". triggeringPolicy starts as null, so no triggering element is written
        // until one is set or read.
        super(RollingFileAppender.class, "ROLLING_FILE");
        rollingPolicy = new FixedWindowLNRollingPolicy();
    }

    /**
     * Copy-Constructor.
     *
     * @param other The Appender to be copied.
     */
    public RollingFileLNAppender(@NotNull final RollingFileLNAppender other) {
        // The copy gets its own rolling and triggering policy objects, so changing the copy's
        // policies does not touch the original's. A null triggering policy stays null.
        super(other);
        rollingPolicy = other.rollingPolicy.createCopy();
        final var triggeringPolicy = other.getTriggeringPolicy();
        if (triggeringPolicy != null) {
            this.triggeringPolicy = new LNTriggeringPolicy(other.triggeringPolicy);
        }
    }

    @Override
    @NotNull
    public LNAppender createCopy() {
        return new RollingFileLNAppender(this);
    }

    @NotNull
    public LNRollingPolicy getRollingPolicy() {
        return rollingPolicy;
    }

    public void setRollingPolicy(@NotNull final LNRollingPolicy rollingPolicy) {
        this.rollingPolicy = rollingPolicy;
    }


    @Nullable
    public LNTriggeringPolicy getTriggeringPolicy() {
        return triggeringPolicy;
    }

    public void setTriggeringPolicy(@Nullable final LNTriggeringPolicy triggeringPolicy) {
        this.triggeringPolicy = triggeringPolicy;
    }


    @Override
    @NotNull
    public LNElement finishGetLNElement(@NotNull final LNElement me) {
        // Calling super first fixes the child order: append, file, rollingPolicy, then
        // triggeringPolicy.
        final LNElement e = super.finishGetLNElement(me);
        e.addChild(rollingPolicy.getLNElement());
        if (triggeringPolicy != null) {
            e.addChild(triggeringPolicy.getLNElement());
        }
        return e;
    }

    @Override
    public void finishInitByLNElement(@NotNull final LNElement e) {
        super.finishInitByLNElement(e);
        // A missing rollingPolicy element keeps the current policy. If the element's class
        // attribute is not recognised by LNRollingPolicyType.lookup, the current policy is also
        // kept. Otherwise the looked-up policy, filled from that element, replaces it.
        final var rollingPolicyXml = e.getChild(ROLLING_POLICY_NAME);
        if (rollingPolicyXml != null) {
            this.rollingPolicy = Optional.ofNullable(LNRollingPolicyType.lookup(rollingPolicyXml.getAttribute(CLASS_NAME)))
                    .map(rp -> {
                        rp.initByLNElement(rollingPolicyXml);
                        return rp;
                    })
                    .orElse(rollingPolicy);
        }
        // Each triggeringPolicy element present yields a new policy built from it. When the
        // element is absent, the existing value, null or not, is left unchanged.
        final var triggeringPolicyXml = e.getChild(TRIGGERING_POLICY_NAME);
        if (triggeringPolicyXml != null) {
            triggeringPolicy = new LNTriggeringPolicy();
            triggeringPolicy.initByLNElement(triggeringPolicyXml);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RollingFileLNAppender that = (RollingFileLNAppender) o;
        // Objects.equals treats two null triggering policies as equal and avoids a
        // NullPointerException when either side is null.
        return rollingPolicy.equals(that.rollingPolicy) &&
                Objects.equals(triggeringPolicy, that.triggeringPolicy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), rollingPolicy, triggeringPolicy);
    }

    @Override
    public String toString() {
        // getFilters returns copies of the filters, so printing does not expose the appender's own
        // list.
        return "RollingFileLNAppender{" +
                "klass='" + getKlass() + '\'' +
                ", name='" + getName() + '\'' +
                ", filters=" + getFilters() +
                ", encoder=" + getEncoder() +
                ", append=" + getAppend() +
                ", file='" + getFile() + '\'' +
                ", rollingPolicy=" + rollingPolicy +
                ", triggeringPolicy=" + triggeringPolicy +
                '}';
    }


}
