/*
 * Collects the six restriction values and then creates a RestrictionsConfig inside SystemDatabase
 * write access. The values can come from the current XML element, from a legacy RQL request-limit
 * element, from a panel map produced by RestrictionsConfig.getPanelMap, or from the individual
 * setters. Each import overwrites the fields it reads, so a later call wins. Missing values fall
 * back to defaults that depend on the license.
 */
package com.calnolio.sarah.server.config.restriction;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.Map;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class RestrictionsConfigBuilder {
    /**
     * A builder that imports nothing produces a disabled login limit (default flag true, count 0)
     * and uses the license defaults for RQL.
     */
    private boolean useDefaultMaxCountLimit = true;
    private int maxLoginCount = 0;

    private boolean useRQLDefaultReadLimit = true;
    private int rqlReadLimit;
    private boolean useRQLDefaultWriteLimit = true;
    private int rqlWriteLimit;

    @NotNull
    private final License license;

    public RestrictionsConfigBuilder() {
        this(LicenseController.getInstance().getLicense());
    }

    public RestrictionsConfigBuilder(@NotNull License license) {
        this.license = license;
        // The explicit limits start out as the license defaults: 300 and 30 with preview features,
        // or -1 without.
        this.rqlReadLimit = RestrictionsConfig.resolveDefaultReadLimit(license);
        this.rqlWriteLimit = RestrictionsConfig.resolveDefaultWriteLimit(license);
    }

    @NotNull
    public RestrictionsConfigBuilder importLNElement(@NotNull LNElement restrictionConfigElement) {
        // A missing count becomes 0. A missing flag becomes true only when that count is 0; for
        // example, maxLoginCount="10" with no flag gives false, which enforces a limit of 10.
        this.maxLoginCount = XMLUtil.getInteger(restrictionConfigElement,
                "maxLoginCount", 0);
        this.useDefaultMaxCountLimit = XMLUtil.getBoolean(restrictionConfigElement,
                "useDefaultMaxCountLimit", this.maxLoginCount == 0);

        this.rqlReadLimit = XMLUtil.getInteger(restrictionConfigElement,
                "rqlReadLimit", RestrictionsConfig.resolveDefaultReadLimit(this.license));
        this.rqlWriteLimit = XMLUtil.getInteger(restrictionConfigElement,
                "rqlWriteLimit", RestrictionsConfig.resolveDefaultWriteLimit(this.license));

        // The RQL default flags become true when their attributes are absent.
        this.useRQLDefaultReadLimit = XMLUtil.getBoolean(restrictionConfigElement,
                "useRQLDefaultReadLimit", true);
        this.useRQLDefaultWriteLimit = XMLUtil.getBoolean(restrictionConfigElement,
                "useRQLDefaultWriteLimit", true);
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder importLegacyRQLRequestLimitXMLElement(@NotNull LNElement rqlRequestLimitConfigElement) {
        // The legacy element uses the attribute names readLimit and writeLimit instead of
        // rqlReadLimit and rqlWriteLimit.
        this.rqlReadLimit = XMLUtil.getInteger(rqlRequestLimitConfigElement,
                "readLimit", RestrictionsConfig.resolveDefaultReadLimit(this.license));
        this.rqlWriteLimit = XMLUtil.getInteger(rqlRequestLimitConfigElement,
                "writeLimit", RestrictionsConfig.resolveDefaultWriteLimit(this.license));

        // This branch checks the controller's current license, not this.license. With preview
        // features on, a missing flag is set by whether the limit equals 300 or 30, the defaults
        // in RestrictionsConfig. For example, readLimit 300 keeps the default on, and 500 makes it
        // an explicit limit of 500.
        if (LicenseController.getInstance().getLicense().isPreviewFeaturesEnabled()) {
            this.useRQLDefaultReadLimit = XMLUtil.getBoolean(rqlRequestLimitConfigElement,
                    "useDefaultReadLimit", this.rqlReadLimit == 300);
            this.useRQLDefaultWriteLimit = XMLUtil.getBoolean(rqlRequestLimitConfigElement,
                    "useDefaultWriteLimit", this.rqlWriteLimit == 30);
        } else {
            this.useRQLDefaultReadLimit = XMLUtil.getBoolean(rqlRequestLimitConfigElement,
                    "useDefaultReadLimit", true);
            this.useRQLDefaultWriteLimit = XMLUtil.getBoolean(rqlRequestLimitConfigElement,
                    "useDefaultWriteLimit", true);
        }
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder importPanelMap(@NotNull Map<String, Object> panelMap) {
        // Uses getPanelMap's key names. A missing flag key causes a NullPointerException on
        // unboxing, and the limit values must be FormattedNumber instances.
        this.useDefaultMaxCountLimit = (boolean) panelMap.get("useDefaultMaxCountLimit");
        this.maxLoginCount = ((FormattedNumber) panelMap.get("maxLoginCountLimit")).intValue();
        this.rqlReadLimit = ((FormattedNumber) panelMap.get("rqlReadLimit")).intValue();
        this.rqlWriteLimit = ((FormattedNumber) panelMap.get("rqlWriteLimit")).intValue();
        this.useRQLDefaultReadLimit = (boolean) panelMap.get("rqlUseDefaultReadLimit");
        this.useRQLDefaultWriteLimit = (boolean) panelMap.get("rqlUseDefaultWriteLimit");
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder setUseDefaultMaxCountLimit(boolean useDefaultMaxCountLimit) {
        this.useDefaultMaxCountLimit = useDefaultMaxCountLimit;
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder setMaxLoginCount(int maxLoginCount) {
        this.maxLoginCount = maxLoginCount;
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder setUseRQLDefaultReadLimit(boolean useRQLDefaultReadLimit) {
        this.useRQLDefaultReadLimit = useRQLDefaultReadLimit;
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder setRQLReadLimit(int rqlReadLimit) {
        this.rqlReadLimit = rqlReadLimit;
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder setUseRQLDefaultWriteLimit(boolean useRQLDefaultWriteLimit) {
        this.useRQLDefaultWriteLimit = useRQLDefaultWriteLimit;
        return this;
    }

    @NotNull
    public RestrictionsConfigBuilder setRQLWriteLimit(int rqlWriteLimit) {
        this.rqlWriteLimit = rqlWriteLimit;
        return this;
    }


    @NotNull
    public RestrictionsConfig build() {
        // The object is created under write access on the system IMDB, with arguments in the order
        // the package-private constructor expects.
        return SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> new RestrictionsConfig(
                this.useDefaultMaxCountLimit, this.maxLoginCount,
                this.rqlReadLimit, this.rqlWriteLimit, this.useRQLDefaultReadLimit, this.useRQLDefaultWriteLimit));
    }
}
