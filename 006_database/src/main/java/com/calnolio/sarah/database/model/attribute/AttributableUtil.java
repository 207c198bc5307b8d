/*
 * Static helpers for attributables: matching a search context, and turning raw attribute values
 * into Data by a numeric type code. convertToData and getDataType use the same codes, so code 2
 * yields an Int64 value and Int64.TYPE; any code outside 1 to 5 makes both throw
 * IllegalArgumentException.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.ModelRoot;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.num.Float64;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.Date;
import ln.base_encode.DecodingException;

import org.jetbrains.annotations.Nullable;

public class AttributableUtil {
    public static boolean contextMatchesAttributable(SearchContext context, Attributable attributable, @Nullable PersistentMediaDocument pmd) {
        // When the context names a model-locale key, that key's stored value alone decides the
        // result; the name and document are checked only if the key is absent from the map.
        if (context.getModelLocaleKey() != null) {
            for (Map.Entry<String, Object> entry : ModelRoot.current().getAttributeValueModel().getAttributeValueMap(attributable).entrySet()) {
                if (entry.getKey().equals(context.getModelLocaleKey())) {
                    // String.valueOf turns a null stored value into "null" rather than failing.
                    return context.found(String.valueOf(entry.getValue()));
                }
            }
        }
        
        return context.found(attributable.getNameAsString()) || PersistentMediaDocument.search(pmd, context);
    }
    
    public static Data convertToData(final Object sourceDataValue, final byte dataType) throws InvalidDataException, DecodingException {
        switch (dataType) {
        case 1:
            return VarChar.valueOf(sourceDataValue.toString());
            
        case 3:
            return Float64.valueOf(ValueConverter.toDouble(sourceDataValue));
            
        case 2:
            return Int64.valueOf(ValueConverter.toLongIgnoreDecimalPoint(sourceDataValue));
        
        // Integer input is not passed to ValueConverter.toDate; it goes through Date.TYPE.decode
        // instead.
        case 4:
            if (sourceDataValue instanceof Integer) {        
                // Integer values are decoded from their string form.
                return Date.TYPE.decode(sourceDataValue.toString());
                
            } else {
                final ln.source.api.Date sourceDate = ValueConverter.toDate(sourceDataValue);
                
                // The source NULL date maps to Date.NIL instead of producing a date from its
                // fields.
                if (sourceDate.equals(ln.source.api.Date.NULL)) {
                    return Date.NIL;
                } else {
                    return Date.tryValueOf(sourceDate.getYear(), sourceDate.getMonth(), sourceDate.getDay());
                }
            }
        
        case 5:
            // Boolean.valueOf(String) gives true only for "true" in any case, so "yes" or "1"
            // become false.
            return Bool.valueOf(Boolean.valueOf(sourceDataValue.toString()));
            
        default : 
            throw new IllegalArgumentException("snh: unknown attribute data type: " + dataType);
        }
    }
    
    public static DataType getDataType(final byte dataType) {
        switch (dataType) {
        case  1: return VarChar.TYPE;
        case  3: return Float64.TYPE;
        case  2: return Int64.TYPE;
        case  4: return Date.TYPE;
        case  5: return Bool.TYPE;
        
        default: 
            throw new IllegalArgumentException("snh: unknown attribute data type: " + dataType);
        }
    }
}
