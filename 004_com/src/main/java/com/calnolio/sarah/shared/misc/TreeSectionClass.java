/*
 * Describes an application-frame section bound to one tree and identified by that tree's OID. Its
 * key is the OID with a fixed prefix, and the two static helpers convert between key and OID.
 * Access and licensing both follow the licensed flag given at construction, and a tree permission
 * is always required. Its display text is the name translated through ModelLocaleManager together
 * with the tree OID.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.Translatable;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

public class TreeSectionClass implements SectionClass, Translatable {

    public static final String SECTION_KEY_PREFIX = "TreeSection_";

    public static String createSectionKey(long treeOID) {
        // For example OID 42 gives "TreeSection_42".
        return SECTION_KEY_PREFIX + treeOID;
    }

    public static long getTreeOID(String key) {
        // Cuts off the first 12 characters (the prefix length) without checking that they are the
        // prefix, then parses the rest, so "TreeSection_42" gives 42. A non-numeric rest throws
        // NumberFormatException, and a key shorter than 12 characters throws
        // StringIndexOutOfBoundsException.
        return Long.parseLong(key.substring(SECTION_KEY_PREFIX.length()));
    }

    private long treeOid;
    private NameData name;
    private String sectionGeneratorClassName;
    private MediaDocument description;
    private Symbol symbol;

    private final boolean licensed;

    public TreeSectionClass(long treeOid, @NotNull NameData name, String sectionGeneratorClassName, MediaDocument description, @NotNull Symbol symbol, boolean licensed) {
        this.treeOid = treeOid;
        this.name = name;
        this.sectionGeneratorClassName = sectionGeneratorClassName;
        this.description = description;
        this.symbol = symbol;
        this.licensed = licensed;
    }

    public long getTreeOID() {
        return treeOid;
    }

    @Override
    public String getKey() {
        return createSectionKey(treeOid);
    }

    @Override
    public boolean isAccessable() {
        // Returns the same flag as isLicensed; there is no separate access state.
        return licensed;
    }

    @Override
    public boolean needsTreePermission() {
        // Returns true for every tree section, whichever tree it is bound to.
        return true;
    }

    @NotNull
    @Override
    public NameData getName() {
        return name;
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
    public LNKeyStroke getAccelerator() {
        // tree sections cannot be accelerated
        return null;
    }

    @Override
    public boolean isLicensed() {
        return licensed;
    }

    @Override
    @NotNull
    public Data toData() {
        // Uses the default data format context from BaseLocaleManager.
        return toData(BaseLocaleManager.getDataFormatContext());
    }

    @NotNull
    @Override
    public Data toData(@NotNull DataFormatContext context) {
        // Passes the tree OID along with the name to the locale manager for translation in the
        // given context.
        return ModelLocaleManager.getInstance().translate(treeOid, getName(), context);
    }

    @Override
    public String toString() {
        // The cast makes toData a Supplier of Data, which selects that overload of
        // toDisplayString.
        return DisplayDataFormatContextManager.toDisplayString((Supplier<Data>) this::toData);
    }
}
