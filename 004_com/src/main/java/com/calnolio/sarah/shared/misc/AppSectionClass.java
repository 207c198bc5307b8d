/*
 * Describes an application section backed by a program element. It supplies the section key, the
 * generator class name, the symbol and the licence flag that SectionClass requires. As a
 * Translatable it renders its name through the locale layer: toData resolves the name via
 * ModelLocaleManager using objectId, and toString formats that result for display.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.ModelLocaleManager;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.Translatable;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Application Section Class
 */
public class AppSectionClass implements SectionClass, Translatable {
    public static final String SECTION_KEY_PREFIX = "AppSection_";
    /**
     * getSectionGeneratorClassName returns this value unchanged for every instance. The class is
     * referenced only as a string, so no import of it is needed here.
     */
    private static final String sectionGeneratorClassName = "com.calnolio.summa.client.misc.SectionGenerators$ProgramElementSectionGenerator";

    @NotNull
    private final IdentifiableView programElementIdentifiableView;
    private final long objectId;
    private final NameData name;
    private final MediaDocument description;
    private Symbol symbol;
    private boolean licensed;

    public AppSectionClass(@NotNull final IdentifiableView programElementIdentifiableView, final long objectId, @NotNull final NameData name, final MediaDocument description, @NotNull final Symbol symbol, final boolean licensed) {
        this.programElementIdentifiableView = programElementIdentifiableView;
        this.objectId = objectId;
        this.name = name;
        this.description = description;
        this.symbol = symbol;
        this.licensed = licensed;
    }

    public IdentifiableView getProgramElementIdentifiableView() {
        return programElementIdentifiableView;
    }

    @NotNull
    public NameData getName() {
        return name;
    }

    public String getKey() {
        // The key is built from the program element view's object id, not from the objectId field;
        // for example, object id 42 gives "AppSection_42".
        return SECTION_KEY_PREFIX + programElementIdentifiableView.getObjectID();
    }

    public String getSectionGeneratorClassName() {
        return sectionGeneratorClassName;
    }

    public MediaDocument getDescription() {
        return description;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return symbol;
    }

    @Override
    public boolean isLicensed() {
        return licensed;
    }

    /**
     * Access follows the licence flag alone, so an unlicensed section is also inaccessible.
     */
    public boolean isAccessable() {
        return licensed;
    }

    /**
     * The result is constant: every section of this class requires tree permission.
     */
    public boolean needsTreePermission() {
        return true;
    }

    /**
     * see Translatable#toData()
     */
    @NotNull
    public Data toData() {
        // Delegates to the context overload using the locale manager's current data format
        // context.
        return toData(BaseLocaleManager.getDataFormatContext());
    }

    /**
     * see Translatable#toData(DataFormatContext)
     */
    @NotNull
    public Data toData(@NotNull final DataFormatContext context) {
        // objectId and the stored name are handed to the translation lookup, so translations are
        // keyed by objectId.
        return ModelLocaleManager.getInstance().translate(objectId, name, context);
    }

    /**
     * Return a display representation of the Translatabe 'this'.
     */
    @Override
    public String toString() {
        // The cast chooses the Supplier overload of toDisplayString, which receives toData as a
        // deferred call instead of a finished Data value.
        return DisplayDataFormatContextManager.toDisplayString((Supplier<Data>) this::toData);
    }
}
