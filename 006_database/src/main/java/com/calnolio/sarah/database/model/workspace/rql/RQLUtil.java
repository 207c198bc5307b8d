package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.time.LisaTimeUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.database.model.skin.SkinUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float64;
import ln.base_data.num.Int64;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import calnolio.api.rest.exceptions.CreateException;
import calnolio.api.rest.exceptions.UpdateException;
import calnolio.plaf.jre.service.res.operation.OperationException;

import org.jetbrains.annotations.NotNull;

/**
 * This class provides several methods which are needed for the implementation of the resource manager.
 *
 */
public final class RQLUtil {

	/**
	 * Private constructor for utility class
	 */
	private RQLUtil() {
		// Throwing here also blocks creation through reflection, not just through normal code.
		throw new AssertionError("this is not meant to be instantiated!!!");
	}

	/**
	 * Gets the symbol of a {@link FolderElement}.
	 *
	 * @param element A {@link FolderElement} which is requested.
	 * @return The requested {@link Symbol}.
	 */
	public static Symbol getSymbol(final FolderElement element) {
		return element.getSymbol();
	}

	/**
	 * Gets the {@link Name} of a {@link Identifiable}.
	 *
	 * @param identifiable The {@link Name} is requested for this {@link Identifiable}.
	 * @return The name of the {@link Identifiable}.
	 */
	public static Name getName(final Identifiable identifiable) {
		return Name.TYPE.convert(VarChar.valueOf(identifiable.getNameAsString()));
	}

	/**
	 * Gets a {@link RowFormat} with base set to the column value.
	 *
	 * @param column base for the {@link RowFormat}
	 * @return The created {@link RowFormat}
	 */
	public static RowFormat getRowFormat(final int column) {
		return RowFormat.valueOf(column);
	}

	/**
	 * Gets the {@link Binary} version of a {@link MediaDocument}.
	 *
	 * @param mediaDocument The {@link MediaDocument} which should be transformed into a {@link Binary}
	 * @return The {@link Binary} version of a {@link MediaDocument}
	 */
	public static Binary getBinary(final MediaDocument mediaDocument) {
		return Binary.valueOf(MediaPartExternalizer.toByteArray(mediaDocument));
	}

	/**
	 * Gets the {@link MediaDocument} of a {@link Binary}.
	 *
	 * @param binary The {@link Binary} which should be transformed into a {@link MediaDocument}
	 * @return The {@link MediaDocument} of a {@link Binary}
	 */
	public static MediaDocument toMediaDocument(final Binary binary) {
		// A NIL binary becomes null rather than being passed on to the externalizer.
		if(binary.isNIL()) return null;
		return (MediaDocument) MediaPartExternalizer.toMediaPart(binary.getBytes());
	}

	/**
	 * Calculates level by counting parents.
	 *
	 * @param hierarchyElement The {@link SearchElement} whose level needs to be determined.
	 * @param includeRoot 	   A boolean which specifies whether root should be included. If it is true, the method
	 * 						   returns the real level otherwise it returns relative level.
	 * @return The level of the element.
	 */
	public static int calculateLevel(final SearchElement hierarchyElement, final boolean includeRoot) {
		// Starts at -1 because the loop always counts one step more than there are ancestors. A
		// root gives 0, or 1 with includeRoot. A child of a root gives 1, or 2 with includeRoot.
		// The element itself must not be null.
		int level = -1;
		SearchElement element = hierarchyElement;
		do{
			element = element.getParent();
			level++;
		}
		while (element != null);
		return includeRoot ? ++level : level;
	}

	/**
	 * This utility method enhance content replacing curly brackets from the content of the name.
	 *
	 * @param nameString Name content.
	 * @return Enhanced name.
	 */
	public static String enhanceName(final String nameString) {
		// Brace characters are removed wherever they occur, and nothing else changes, so "{a}b"
		// becomes "ab".
		final StringBuilder name = new StringBuilder(nameString);
		StringUtil.replaceChars(name, "{", "");
		StringUtil.replaceChars(name, "}", "");
		return name.toString();
	}

	/**
	 * Creates a {@link NameAndAttributes} for the given {@link RQLHierarchyElement} if it is implements {@link Attributable}, otherwise
	 * an empty {@link NameAndAttributes} is created.
	 *
	 * @param rqlHierarchyElement Whose {@link NameAndAttributes} is requested.
	 * @return The {@link NameAndAttributes} of the given {@link RQLHierarchyElement}.
	 */
	public static NameAndAttributes createNameAndAttributesIfAttributable(final RQLHierarchyElement rqlHierarchyElement)
			throws OperationException {
		// Elements that are not attributable get the shared NIL value, never null.
		if (rqlHierarchyElement instanceof Attributable) {
			return SkinUtil.createNameAndAttributes((Attributable) rqlHierarchyElement);
		} else {
			return NameAndAttributes.NIL;
		}
	}

	/**
	 * Updates the {@link UIName} of an {@link Attributable} and every localized attribute key value and throws a
	 * {@link AssertionError} if the given {@link DefaultIdentifiable} is not attributable.
	 *
	 * @param attributableAsDefaultIdentifiable The {@link DefaultIdentifiable} for which the {@link UIName} should be updated and
	 *                                          which needs to be {@link Attributable} for update
	 * @param uiName                            The {@link UIName} which should be used for the update
	 */
	public static void updateUIName(DefaultIdentifiable attributableAsDefaultIdentifiable, UIName uiName) {
		// Only checked when assertions are enabled. Without them, a non-attributable argument
		// fails at the cast below, after the global name has already been forced.
		assert attributableAsDefaultIdentifiable instanceof Attributable;
		final Name globalName = uiName.translate(BaseLocaleManager.getDataFormatContext());
		RQLParameterUpdateHelper.updateGlobalName(globalName, () -> attributableAsDefaultIdentifiable.forceName(globalName));

		final Map<String, String> attributeKeyToTextMap = new HashMap<>();
		// Entries with a NIL locale key are skipped. The others are stored under their UI locale
		// key.
		uiName.getLocalizedTexts()
				.filter(entry -> !entry.key().isNIL())
				.forEach(entry -> attributeKeyToTextMap.put(ModelLocaleManager.getUILocaleKey(entry.key()), entry.value().stringValue()));
		ModelRoot.current().getAttributeValueModel().updateAttributeValues((Attributable) attributableAsDefaultIdentifiable, attributeKeyToTextMap);

	}

	/**
	 * Updates the global name and the attribute values of the given element, if it is both {@link Attributable} and a
	 * {@link DefaultIdentifiable}. Every given attribute key must exist and its value must have the attribute's data type.
	 */
	public static void updateNameAndAttributes(final Identifiable identifiable, @NotNull final NameAndAttributes nameAndAttributes) {
		// Anything that is not both attributable and a default identifiable is silently left
		// unchanged, including its name.
		if (!(identifiable instanceof Attributable) || !(identifiable instanceof DefaultIdentifiable)) {
			return;
		}

		final Attributable attributable = (Attributable) identifiable;
		final Name globalElementName = nameAndAttributes.getGlobalElementName();
		RQLParameterUpdateHelper.updateName(globalElementName,
				() -> ((DefaultIdentifiable) identifiable).forceName(globalElementName));
		final Map<String, Byte> allAttributeTypes = ModelRoot.current().getAttributeModel().getAllAttributeDataTypesForKeys(attributable.getAttributableDimensionType());
		final AttributeValueModel attributeValueModel = ModelRoot.current().getAttributeValueModel();
		// A mutable copy of the current values, so attributes that are not given keep their stored
		// value.
		final Map<String, Object> attributeMap = new HashMap<>(attributeValueModel.getAttributeValueMap(attributable));

		// With no attributes given, the current values are written back unchanged. The name has
		// already been updated at this point.
		if (nameAndAttributes.getAttributes().isEmpty()) {
			attributeValueModel.updateAttributeValues(attributable, attributeMap);
			return;
		}

		// Each key must be a known attribute, and its value must have exactly that attribute's
		// data type. Otherwise a CreateException stops the loop.
		for (RMap.Entry<Text, Data> entry : nameAndAttributes.getAttributes()) {
			final String key = entry.key().toString();
			final Data data = entry.value();
			if (!allAttributeTypes.containsKey(key)) {
				throw new CreateException(UIText.textDE("Der Schlüssel '%2', der für die Spalte '%1' angegeben wurde, ist nicht vorhanden!")
						.param("%1", Name.valueOf("nameAndAttributes"))
						.param("%2", Text.safeValueOf(key))
						.build());
			}
			final DataType attributeDataType = AttributableUtil.getDataType(allAttributeTypes.get(key));
			if (!attributeDataType.equals(data.getDataType())) {
				throw new CreateException(UIText.textDE("Für die Spalte '%1' muss dem Schlüssel '%2' ein Wert mit dem Datentyp '%3' zugewiesen werden!")
						.param("%1", Name.valueOf("nameAndAttributes"))
						.param("%2", Text.safeValueOf(key))
						.param("%3", attributeDataType.getUIName())
						.build());
			}

			attributeMap.put(key, toJavaValue(data, key));

			// Written once per entry with the growing map. If a later entry fails, the entries
			// before it are already stored.
			attributeValueModel.updateAttributeValues(attributable, attributeMap);
		}
	}

	private static Object toJavaValue(Data value, String key) {
		// NIL values of any type are stored as null.
		if (value.isNIL()) return null;
		final DataType dataType = value.getDataType();
		if (Util.equals(dataType, Bool.TYPE)) {
			return ((Bool) value).isTrue();
		} else if (Util.equals(dataType, VarChar.TYPE)) {
			final String stringValue = ValueConverter.toString(value);
			// An empty VarChar is stored as null, not as an empty string.
			return StringUtil.isEmpty(stringValue) ? null : stringValue;
		} else if (Util.equals(dataType, ln.base_data.time.point.Date.TYPE)) {
			return LisaTimeUtil.dateToLisaDay((ln.base_data.time.point.Date) value).toPersistent();
		} else if (Util.equals(dataType, Float64.TYPE)) {
			return ((Float64) value).doubleValue();
		} else if (Util.equals(dataType, Int64.TYPE)) {
			return ((Int64) value).longValue();
		}
		// Types other than Bool, VarChar, Date, Float64 and Int64 are rejected.
		throw new UnsupportedOperationException("snh");
	}

	/**
	 * Always throws. The void return only allows it to be used as a statement.
	 */
	public static void throwNilInvalidUpdateException(String rqlColumnName){
		throw new UpdateException(UIText.textDE("Für die Spalte '%1' muss ein Wert gesetzt werden!")
				.param("%1", Text.safeValueOf(rqlColumnName))
				.build());
	}

	/**
	 * Always throws, with a German message in which '%1' is the element name.
	 */
	public static void throwMissingElementCreateException(@NotNull NameData name) {
		throw new CreateException(UIText.textDE("Das Element '%1' wurde nicht angegeben!").param("%1", name).build());
	}

	/**
	 * Always throws. '%2' and '%3' take the two classes in the order they are passed.
	 */
	public static void throwMissingElementCreateException(@NotNull NameData name, Class correctClass, Class wrongClass) {
		throw new CreateException(UIText.textDE("Das Element '%1' ist vom Typ '%2', erwartet wird jedoch der Typ '%3'!")
									.param("%1", name)
									.param("%2", Text.safeValueOf(correctClass.toString()))
									.param("%3", Text.safeValueOf(wrongClass.toString()))
									.build());
	}

	/**
	 * Always throws. It is used when a root folder would be renamed.
	 */
	public static void throwFolderRenameException() {
		throw new UpdateException(UIText.DE("Der Ordner kann nicht umbenannt werden, da es sich um einen Wurzelordner handelt!"));
	}

}
