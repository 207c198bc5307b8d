/*
 * Describes one app section as a SectionClass, deriving its key, description and translated data
 * from the constructor values. The key joins a fixed prefix with the object id. The description
 * wraps the description key with UIText.DE. The translatable form is looked up by object id and
 * name in the model locale manager. Licensing and access checks always return true, and tree
 * permission is always required. All fields are assigned only in the constructor.
 */
package com.calnolio.sarah.shared.app;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.ModelLocaleManager;

import ln.base_data.Data;
import ln.base_data.Translatable;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * implementation of a custom YouniversalAppSection class
 */
public final class YouniversalAppSectionClass implements SectionClass, Translatable {

    /**
     * A key is this prefix plus the object id, so object id 42 gives YouniversalAppSection_42, and
     * two instances with the same id share a key.
     */
    public static final String SECTION_KEY_PREFIX = "YouniversalAppSection_";
    /**
     * Every instance reports this same generator, named by its binary nested-class name rather
     * than by a class reference.
     */
    private static final String sectionGeneratorClassName = "com.calnolio.sarah.client.misc.SectionGenerators$YouniversalAppSectionGenerator";

    private final long objectId;
    private final NameData<?> name;
    private final Symbol symbol;
    private final String appId;
    private final String descriptionKey;
    private final boolean broken;
    private AppVersion currentAppVersion;

    public YouniversalAppSectionClass(final long objectId,
                                      final @NotNull NameData<?> name,
                                      final @NotNull Symbol symbol,
                                      final @NotNull String appId,
                                      final boolean broken,
                                      final @NotNull String descriptionKey,
                                      final AppVersion currentAppVersion) {
        this.name = name;
        this.objectId = objectId;
        this.symbol = symbol;
        this.appId = appId;
        this.broken = broken;
        this.descriptionKey = descriptionKey;
        this.currentAppVersion = currentAppVersion;
    }

    public String appId() {
        return appId;
    }

    public boolean isBroken() {
        return broken;
    }

    public long objectId() {
        return objectId;
    }

    @Override
    public @NotNull NameData getName() {
        return name;
    }

    @Override
    public String getKey() {
        return SECTION_KEY_PREFIX + objectId;
    }

    @Override
    public String getSectionGeneratorClassName() {
        return sectionGeneratorClassName;
    }

    @Override
    public MediaDocument getDescription() {
        // The description key is wrapped as UI text and passed to fromData with false, and a new
        // document is built on each call.
        return MediaDocument.fromData((Data) UIText.DE(descriptionKey), false);
    }

    @Override
    public boolean isLicensed() {
        return true;
    }

    /**
     * Access simply follows licensing, so it is true for as long as isLicensed returns true.
     */
    @Override
    public boolean isAccessable() {
        return isLicensed();
    }

    @Override
    public boolean needsTreePermission() {
        return true;
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return symbol;
    }

    @Override
    public @NotNull Data toData() {
        // Uses the default data format context from BaseLocaleManager and delegates to the
        // overload below.
        return toData(BaseLocaleManager.getDataFormatContext());
    }

    @Override
    public @NotNull Data toData(final @NotNull DataFormatContext dataFormatContext) {
        // The translation is keyed by the object id as well as the name, so two sections with
        // equal names but different ids can translate differently.
        return ModelLocaleManager.getInstance().translate(objectId, name, dataFormatContext);
    }

    public AppVersion getCurrentAppVersion() {
        return currentAppVersion;
    }
}
