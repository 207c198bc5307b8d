/*
 * Holds the server's login-count ceiling and its RQL read and write request limits as a persistent
 * object in the system in-memory database. Every public and package-level reader runs inside
 * SystemDatabase read access. An explicit value counts only when its use-default flag is off;
 * otherwise the default comes from the license. getLNElement and getPanelMap export the six
 * values: the XML form is read back by RestrictionsConfigBuilder, and the panel map is used by the
 * builder and by RestrictionsConfigController. The _ln_ methods expose the fields by index to the
 * persistence layer.
 */
package com.calnolio.sarah.server.config.restriction;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Config Elements for Restrictions
 */
public class RestrictionsConfig extends DefaultPersistentObject implements ServerConfigElement, DefaultObjectGraphMember {
    /**
     * Used by resolveDefaultReadLimit and resolveDefaultWriteLimit only when the license has
     * preview features enabled; otherwise those methods return -1.
     */
    private static int defaultReadLimit = 300;
    private static int defaultWriteLimit = 30;

    public static String LN_ELEMENT_NAME = "RestrictionConfig";

    /**
     * Enforced only when useDefaultMaxCountLimit is false and the value is above 0; see
     * isMaxLoginCountEnabled.
     */
    private int maxLoginCount;
    private boolean useDefaultMaxCountLimit;
    /**
     * Explicit RQL limits; each is used only while its matching useRQLDefault flag is false.
     */
    private int rqlReadLimit;
    private int rqlWriteLimit;
    private boolean useRQLDefaultWriteLimit;
    private boolean useRQLDefaultReadLimit;

    /*
     * Persistent field indexes
     */
    private static int maxLoginCountIndex = 0;
    private static int useDefaultMaxCountLimitIndex = 1;
    private static int rqlReadLimitIndex = 2;
    private static int rqlWriteLimitIndex = 3;
    private static int useRQLDefaultWriteLimitIndex = 4;
    private static int useRQLDefaultReadLimitIndex = 5;
    /**
     * Must equal the literal 6 returned by _ln_getFieldCount. The index values must match the
     * switch cases in _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName, so adding a field
     * means changing all of them together.
     */
    private static int fieldCount = 6;

    @NotNull
    @Override
    public LNElement getLNElement() {
        // The tag equals LN_ELEMENT_NAME, and each attribute name is the one
        // RestrictionsConfigBuilder.importLNElement reads back.
        LNElement lnElement = new LNElement("RestrictionConfig");
        lnElement.setAttribute("maxLoginCount", XMLUtil.toString(maxLoginCount));
        lnElement.setAttribute("useDefaultMaxCountLimit", XMLUtil.toString(useDefaultMaxCountLimit));
        lnElement.setAttribute("rqlReadLimit", XMLUtil.toString(rqlReadLimit));
        lnElement.setAttribute("rqlWriteLimit", XMLUtil.toString(rqlWriteLimit));
        lnElement.setAttribute("useRQLDefaultReadLimit", XMLUtil.toString(useRQLDefaultReadLimit));
        lnElement.setAttribute("useRQLDefaultWriteLimit", XMLUtil.toString(useRQLDefaultWriteLimit));
        return lnElement;
    }

    public @NotNull Map<String, Object> getPanelMap() {
        // Some keys differ from the field names: the count is stored under "maxLoginCountLimit"
        // and the read and write flags under "rqlUseDefault…".
        // RestrictionsConfigBuilder.importPanelMap and RestrictionsConfigController rely on these
        // exact keys.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Map<String, Object> result = new HashMap<>();
            License license = LicenseController.getInstance().getLicense();

            result.put("useDefaultMaxCountLimit", this.useDefaultMaxCountLimit);
            result.put("maxLoginCountLimit", new NaturalFormattedNumber(this.maxLoginCount, true));
            result.put("rqlReadLimit", new NaturalFormattedNumber(this.rqlReadLimit, true));
            result.put("rqlWriteLimit", new NaturalFormattedNumber(this.rqlWriteLimit, true));

            // The license defaults are added even when explicit limits are active, so a caller can
            // show or compare both. They are plain ints: for example 300 and 30 with preview
            // features, or -1 and -1 without.
            result.put("rqlDefaultReadLimit", resolveDefaultReadLimit(license));
            result.put("rqlDefaultWriteLimit", resolveDefaultWriteLimit(license));

            result.put("rqlUseDefaultReadLimit", this.useRQLDefaultReadLimit);
            result.put("rqlUseDefaultWriteLimit", this.useRQLDefaultWriteLimit);
            return result;
        });
    }

    /**
     * Returns the effective limit. With the default flag set and preview features on, it returns
     * 300; without preview features, it returns -1. With the flag off and rqlReadLimit 50, it
     * returns 50 whatever the license says.
     */
    public int getCurrentRQLReadLimit() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            if (this.useRQLDefaultReadLimit) {
                return resolveDefaultReadLimit(LicenseController.getInstance().getLicense());
            }
            return this.rqlReadLimit;
        });
    }

    public int getCurrentRQLWriteLimit() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            if (this.useRQLDefaultWriteLimit) {
                return resolveDefaultWriteLimit(LicenseController.getInstance().getLicense());
            }
            return this.rqlWriteLimit;
        });
    }

    /**
     * The comparison is strict. With a ceiling of 5, 5 connections gives false and 6 gives true.
     * When the limit is disabled, the result is always false.
     */
    public boolean loginCountExceeded(int connectionsCount) {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            if (this.isMaxLoginCountEnabled() && connectionsCount > this.maxLoginCount) {
                return true;
            } else {
                return false;
            }
        });
    }

    /*
     * Internal accessors //default access
     */
    int getMaxLoginCount() {
        // Each internal accessor wraps its single field read in the same system IMDB read access
        // as the public methods.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> this.maxLoginCount);
    }

    boolean getUseDefaultMaxCountLimit() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> this.useDefaultMaxCountLimit);
    }

    int getRqlReadLimit() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> this.rqlReadLimit);
    }

    int getRqlWriteLimit() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> this.rqlWriteLimit);
    }

    boolean getUseRQLDefaultWriteLimit() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> this.useRQLDefaultWriteLimit);
    }

    boolean getUseRQLDefaultReadLimit() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> this.useRQLDefaultReadLimit);
    }

    /*
     * Helper methods
     */
    boolean isMaxLoginCountEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            // When the default flag is off but the count is 0 or negative, no limit applies, and
            // loginCountExceeded returns false.
            if (!this.useDefaultMaxCountLimit && this.maxLoginCount > 0) {
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * A static method that depends only on the license and touches no IMDB state, so the builder
     * can call it before any config exists.
     */
    static int resolveDefaultReadLimit(@NotNull final License license) {
        if (license.isPreviewFeaturesEnabled()) {
            return RestrictionsConfig.defaultReadLimit;
        } else {
            return -1;
        }
    }

    static int resolveDefaultWriteLimit(@NotNull final License license) {
        if (license.isPreviewFeaturesEnabled()) {
            return RestrictionsConfig.defaultWriteLimit;
        } else {
            return -1;
        }
    }

    /*
     * Field access by index for the persistence layer
     */
    public Object _ln_getFieldValue(int index) {
        // Maps an index to its field, in the same order as _ln_getFieldName and _ln_setFieldValue.
        // Any index outside 0..5 throws IllegalStateException.
        switch (index) {
            case 0:
                return maxLoginCount;
            case 1:
                return useDefaultMaxCountLimit;
            case 2:
                return rqlReadLimit;
            case 3:
                return rqlWriteLimit;
            case 4:
                return useRQLDefaultWriteLimit;
            case 5:
                return useRQLDefaultReadLimit;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Each cast unboxes the value. Indexes 0, 2 and 3 need an Integer, and indexes 1, 4 and 5 need
     * a Boolean. A wrong type throws ClassCastException, and null throws NullPointerException.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                maxLoginCount = (Integer) value;
                return;
            case 1:
                useDefaultMaxCountLimit = (Boolean) value;
                return;
            case 2:
                rqlReadLimit = (Integer) value;
                return;
            case 3:
                rqlWriteLimit = (Integer) value;
                return;
            case 4:
                useRQLDefaultWriteLimit = (Boolean) value;
                return;
            case 5:
                useRQLDefaultReadLimit = (Boolean) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 6;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "maxLoginCount";
            case 1:
                return "useDefaultMaxCountLimit";
            case 2:
                return "rqlReadLimit";
            case 3:
                return "rqlWriteLimit";
            case 4:
                return "useRQLDefaultWriteLimit";
            case 5:
                return "useRQLDefaultReadLimit";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Each of the six fields reports false, so their values go through the change manager rather
     * than swap data.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    private Object readFieldValue(int index, Transaction transaction) {
        // The class's own fields are addressed at offset 0, while swap data is offset by the
        // superclass field count.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
    }

    private void writeFieldValue(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
    }

    private Object readSwapData(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapData(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * The parameter order puts each flag before its value and the read flag before the write flag,
     * which differs from the persistent index order. RestrictionsConfigBuilder.build passes its
     * arguments in this order.
     */
    RestrictionsConfig(boolean useDefaultMaxCountLimit, int maxLoginCount, int rqlReadLimit, int rqlWriteLimit, boolean useRQLDefaultReadLimit, boolean useRQLDefaultWriteLimit) {
        this.useDefaultMaxCountLimit = useDefaultMaxCountLimit;
        this.maxLoginCount = maxLoginCount;
        this.rqlReadLimit = rqlReadLimit;
        this.rqlWriteLimit = rqlWriteLimit;
        this.useRQLDefaultReadLimit = useRQLDefaultReadLimit;
        this.useRQLDefaultWriteLimit = useRQLDefaultWriteLimit;
    }

    /**
     * Both persistence constructors only pass the element to DefaultPersistentObject and assign no
     * field here.
     */
    public RestrictionsConfig(LogConstructorElement element) {
        super(element);
    }

    public RestrictionsConfig(InstanceConstructorElement element) {
        super(element);
    }
}
