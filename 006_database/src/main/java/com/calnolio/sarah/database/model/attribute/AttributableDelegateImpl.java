/*
 * Implements the AttributableDelegate contract as one shared instance that converts between
 * identifiables and their name data according to each one's AttributableType. Methods check or
 * assert that the identifiable is an Attributable; other identifiables get the passed name back or
 * a fixed name type. Stored attribute values are read and written through the attribute model and
 * attribute value model of ModelRoot.current(), so a current model root is needed whenever those
 * paths run; only hasModelLocaleAttributes checks ModelRoot.isModelInitialized first. In
 * updateAttributeName, nameUpdate runs before getName, and resolveName supplies the fallback name
 * for that lookup.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.util.AttributableDelegate;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.ModelRoot;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public final class AttributableDelegateImpl implements AttributableDelegate {
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance returns this
     * one object every time.
     */
    private static final AttributableDelegate instance = new AttributableDelegateImpl();
    static public AttributableDelegate getInstance() {
        return instance;
    }
    
    
    private AttributableDelegateImpl() {}
    
    
    @Override
    public boolean isAttributable(final @NotNull Identifiable identifiable) {
        return identifiable instanceof Attributable;
    }



    @Override
    public NameData getNameData(final @NotNull Identifiable identifiable, final @NotNull NameData name) {
        if (identifiable instanceof Attributable) {
            final Attributable attributable = (Attributable)identifiable;
            // The caller's name reaches getName through a supplier, as the fallback value for that
            // lookup.
            return ModelRoot.current().getAttributeValueModel().getName(attributable, () -> name);
        }
        
        return name;
    }
    
    
    @Override 
    public NameData detectNameData(@NotNull Identifiable identifiable, @NotNull String str) {
        // Callers must pass an Attributable; with assertions off, any other identifiable fails at
        // the cast below with a ClassCastException.
        assert(identifiable instanceof Attributable);
        
        // In every branch below, an empty string gives that type's NIL value instead of being
        // parsed.
        final boolean isEmptyString = StringUtil.isEmpty(str);
        
        switch(((Attributable)identifiable).getAttributableType()) {
        case NOT_AN_ATTRIBUTABLE: 
            // The XML parse result is cast to NameData, so input that parses to another type fails
            // here with a ClassCastException.
            return (NameData)(isEmptyString ? UIName.NIL : XMLUtil.fromXMLStringDE(str));
            
        case LOCALE_BASED_ATTRIBUTABLE:
            
            return (NameData)(isEmptyString ? UIName.NIL : XMLUtil.fromXMLStringGLOBAL(str));
            
        case ATTRIBUTE_BASED_ATTRIBUTABLE: 
            // Attribute-based names are not XML: the raw string is wrapped as a VarChar, converted
            // to a Name and then wrapped in NameAndAttributes.
            return (NameData)(isEmptyString ? NameAndAttributes.NIL : NameAndAttributes.valueOf(Name.TYPE.convert(VarChar.valueOf(str))));
            
        default: 
            // Unreachable for the three constants, but the method needs it to compile, since every
            // path must return or throw.
            throw new UnsupportedOperationException("snh");
        }
    }

    
    @Override
    public NameData extractNameData(@NotNull Identifiable identifiable, @NotNull NameData name) {
        if (!(identifiable instanceof Attributable)) {
            return name;
        }
        final Attributable attributable = (Attributable)identifiable;
        
        // Only locale-based attributables whose name is UIName data are rewritten; every other
        // combination returns the name unchanged.
        if (attributable.getAttributableType() != AttributableType.LOCALE_BASED_ATTRIBUTABLE) {
            return name;
        }
        
        if (!name.getDataType().equals(UIName.TYPE)) {
            return name;
        }
        
        final ReadableDataMap<LanguageTag, Name> map = ((UIName)name).getLocalizedTexts();
        
        // if no locale independent name is given, we take the name for the locale "de_DE".
        if (!map.containsKey(LanguageTag.NIL)) {
            // Example: texts {de_DE: "Haus", en_US: "House"} with no NIL key become
            // UIName.GLOBAL("Haus"); if neither a NIL key nor a de_DE key exists, the original
            // name comes back.
            final Name defaultNameValue = map.getIfPresent(LanguageTag.de_DE);
            
            return defaultNameValue != null ? 
                    (NameData)UIName.GLOBAL(defaultNameValue) : 
                        name;
        } else {
            return name;
        }
    }
    
    
    @Override
    public boolean updateAttributes(@NotNull Identifiable identifiable, @NotNull NameAndAttributes newAttributeValues) {
        assert(identifiable instanceof Attributable);
        
        final Attributable attributable = (Attributable)identifiable;
        final AttributeModel attributeModel = ModelRoot.current().getAttributeModel();
        final AttributeValueModel attributeValueModel = ModelRoot.current().getAttributeValueModel();
        final ReadableDataMap<? extends Text, ? extends Text> newAttributeValueMap = newAttributeValues.getAttributes();
        
        
        // Works on a new HashMap copy of the stored values, so keys absent from newAttributeValues
        // keep their old values and nothing is written until updateAttributeValues.
        final Map<String, Object> nameAttributes = new HashMap<>(attributeValueModel.getAttributeValueMap(attributable));

        for (final RMap.Entry<? extends Text, ? extends Text> attributeValuePair : newAttributeValueMap) { 
            final String attributeKey = attributeValuePair.key().stringValue();
            
            // Keys are looked up by their string value; unknown keys, and keys whose attribute is
            // not model-locale, are skipped without error.
            final PersistentAttribute attr = attributeModel.getAttribute(attributeKey);
            // if there is no model locale for this attribute, we do not need to store the value. we ignore it.
            if (attr == null || !attr.isModelLocale()) {
                continue;
            }
            
            final Text attributeValue = Text.TYPE.convert(attributeValuePair.value());
            
            // Example: stored {color: red, size: L} and new {color: NIL, weight: 3}, both keys
            // model-locale, give {size: L, weight: "3"}.
            if (attributeValue.isNIL()) {
                nameAttributes.remove(attributeKey);
            } else {
                nameAttributes.put(attributeKey, attributeValue.stringValue());
            }
        }
        
        
        // The boolean result is whatever the attribute value model reports for the merged map.
        return attributeValueModel.updateAttributeValues(attributable, nameAttributes);
    } 
    
    
    @Override
    public NameData updateAttributeName(@NotNull Identifiable identifiable, @NotNull NameData name) {
        assert(identifiable instanceof Attributable);
        
        final AttributeValueModel attributeValueModel = ModelRoot.current().getAttributeValueModel();
        // Runs before the read below, so getName is called only after nameUpdate has acted on this
        // attributable.
        attributeValueModel.nameUpdate((Attributable)identifiable);
        
        // resolveName is wrapped in a supplier, so it is evaluated only if getName asks for the
        // fallback.
        return attributeValueModel.getName((Attributable)identifiable, () -> resolveName((Attributable)identifiable, name));
    }
    
    
    /**
     * Recasts a name into the form its attributable type uses: locale-based keeps just the global
     * name as a UIName, attribute-based wraps the global name in NameAndAttributes, and NIL input
     * becomes the NIL of the target type.
     */
    private NameData<?> resolveName(final Attributable attributable, final @NotNull NameData<?> name) {
        switch (attributable.getAttributableType()) {
        case NOT_AN_ATTRIBUTABLE:
            return name;
        
        case LOCALE_BASED_ATTRIBUTABLE:
            return name.isNIL() ? UIName.NIL : UIName.GLOBAL(name.getGlobalName());
            
        case ATTRIBUTE_BASED_ATTRIBUTABLE: 
            return name.isNIL() ? NameAndAttributes.NIL : NameAndAttributes.valueOf(name.getGlobalName());
        
        default: 
            throw new IllegalArgumentException("unknown attributable type: " + attributable.getAttributableType());
        }
    }
    
    
    @Override
    public boolean hasModelLocaleAttributes(@NotNull Identifiable identifiable) {
        // Returns false before the model is initialized, so this can be called early without
        // reaching ModelRoot.current().
        if (!ModelRoot.isModelInitialized()) {
            return false;
        }
        
        if (!(identifiable instanceof Attributable)) {
            return false;
        }
        
        final Attributable attribUtable = ((Attributable)identifiable);
        
        // True only for attribute-based attributables for which the attribute model reports an
        // attribute of their dimension type with the flag true.
        return (attribUtable.getAttributableType() == AttributableType.ATTRIBUTE_BASED_ATTRIBUTABLE) && 
                ModelRoot.current().getAttributeModel().hasAttributeFor(attribUtable.getAttributableDimensionType(), true);
    }


    @Override
    public NameData.NameDataType getNameDataType(@NotNull Identifiable identifiable) {
        // Root folders, those without a parent, always use UIName; this is tested before the
        // Attributable check, so it also applies to attributable root folders.
        if (identifiable instanceof Folder && (((Folder)identifiable).getParent() == null)) {
            return UIName.TYPE;
        }
        
        if (!(identifiable instanceof Attributable)) {
            return Name.TYPE;
        }
        
        final AttributableType attributableType = ((Attributable)identifiable).getAttributableType();
        switch(attributableType) {
        // Non-attributables and locale-based attributables share UIName; only attribute-based ones
        // use NameAndAttributes.
        case NOT_AN_ATTRIBUTABLE:
        case LOCALE_BASED_ATTRIBUTABLE: 
            return UIName.TYPE;
            
        case ATTRIBUTE_BASED_ATTRIBUTABLE: 
            return NameAndAttributes.TYPE;
        
        default: 
            throw new IllegalStateException("unsupported attributeType: " + attributableType);
        }
    }
    

    @Override 
    public boolean contextMatchesAttributable(SearchContext context, Folder folder, PersistentMediaDocument pmd) {
        // Attributable folders defer to AttributableUtil, which first tries the search context's
        // model-locale key against stored attribute values.
        if (folder instanceof Attributable) {
            return AttributableUtil.contextMatchesAttributable(context, (Attributable)folder, pmd);
        }
        
        // else match global name
        return context.found(folder.getNameAsString()) || PersistentMediaDocument.search(pmd, context);
    }
}
