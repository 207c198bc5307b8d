/*
 * Static helpers that build names for identifiables from the current ModelRoot's attribute data.
 * getUserDefinedName looks up a per-language attribute and falls back to getUIName.
 * createNameAndAttributes converts an object's attribute value map into typed Data, using the data
 * types registered for its dimension type, and pairs the result with a name. Checked exceptions in
 * the SneakyThrows methods propagate unchecked, and conversion failures inside the attribute loop
 * become IllegalStateException.
 */
package com.calnolio.sarah.database.model.skin;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_encode.DecodingException;
import ln.base_locale.BaseLocaleManager;

import lombok.SneakyThrows;

import calnolio.plaf.jre.service.res.operation.OperationException;

import org.jetbrains.annotations.NotNull;

public class SkinUtil
{
  @SneakyThrows
  public static Name getUserDefinedName(Identifiable identifiable)
  {
    // The lookup key joins "uilocale_" with the string form of the user data language.
    Text backendLanguage = BaseLocaleManager.get().getUserDataLanguage();
    // The cast means the identifiable must also be Attributable; any other object fails here with
    // ClassCastException.
    Map<String, Object> map = ModelRoot.current().getAttributeValueModel().getAttributeValueMap((Attributable)identifiable);
    String result = (String)map.get("uilocale_" + backendLanguage);
    // When no attribute exists for this language, the locale-formatted model name is used instead.
    if (result == null) {
      result = getUIName(identifiable).stringValue();
    }
    // Conversion through Name.TYPE may throw a checked exception, which SneakyThrows lets through
    // unchecked.
    return (Name)Name.TYPE.convert(VarChar.valueOf(result));
  }
  
  public static Name getUIName(Identifiable identifiable)
  {
    return Name.safeValueOf(DisplayDataFormatContextManager.toDisplayString(identifiable.getModelLocaleName()));
  }
  
  @SneakyThrows
  public static UIName createUIName(Identifiable identifiable)
  {
    // An existing UIName is reused as is; any other name data is reduced to its global name and
    // wrapped as a GLOBAL UIName.
    NameData nameData = identifiable.getNameData();
    if ((nameData instanceof UIName)) {
      return (UIName)nameData;
    }
    return UIName.GLOBAL(nameData.getGlobalName().stringValue());
  }
  
  public static NameAndAttributes createNameAndAttributes(Attributable obj)
  {
    // Name.NIL tells the two-argument overload to use the object's own global name.
    return createNameAndAttributes(obj, Name.NIL);
  }
  
  @SneakyThrows
  public static NameAndAttributes createNameAndAttributes(@NotNull Attributable obj, @NotNull Name nameIfNIL)
  {
    AttributableDimensionType attributedType = obj.getAttributableDimensionType();
    Map<String, Object> map = ModelRoot.current().getAttributeValueModel().getAttributeValueMap(obj);
    // Attribute data types are keyed by attribute key; a key missing from this map hands a null
    // type to convertToData.
    Map<String, Byte> dataTypeMap = ModelRoot.current().getAttributeModel().getAllAttributeDataTypesForKeys(attributedType);
    // The linked builder keeps the iteration order of the value map.
    ILinkedMapBuilder<Text, Data> attrs = ILinkedMapBuilder.of();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      // The check depends only on the object's dimension type, so for UITYPE_INTERN every entry is
      // skipped and the attribute map ends up empty.
      if (attributedType == AttributableDimensionType.UITYPE_INTERN) {
        continue;
      }
      String attrKey = entry.getKey();
      Object attrValue = entry.getValue();
      try
      {
        Text attrTextKey = (Text)Text.TYPE.convert(VarChar.valueOf(attrKey));
        Data attrValueData = AttributableUtil.convertToData(attrValue, dataTypeMap.get(attrKey));
        attrs.inject(attrTextKey, attrValueData);
      }
      catch (InvalidDataException e)
      {
        // Both conversion failures are wrapped through OperationException.createError, so callers
        // see one unchecked exception type.
        throw new IllegalStateException(OperationException.createError(e));
      }
      catch (DecodingException e)
      {
        throw new IllegalStateException(OperationException.createError(e));
      }
    }
    // For example, passing Name.NIL yields the global name from the object's name data, while any
    // other passed name is used as given.
    Name userDefinedName = nameIfNIL.isNIL() ? obj.getNameData().getGlobalName() : nameIfNIL;
    return NameAndAttributes.valueOf(userDefinedName, ReadableDataMap.valueOf(attrs.build()));
  }
}
