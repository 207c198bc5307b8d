package com.calnolio.sarah.servlet.web.res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.ContractViolationException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.TableField;

/**
 * Reads a request given as form parameters: one row whose columns are the parameter names. The
 * parameter "_method", which only names the operation, is not a column. A form holds no tables.
 */
final class ContentFormRequestReader extends RequestReader {

    private static final String METHOD_PARAMETER = "_method";

    private final Map<String, List<CharSequence>> parameters;

    ContentFormRequestReader(Map<String, List<CharSequence>> parameters) {
        this.parameters = parameters;
    }

    /**
     * A column that is mandatory must be among the parameters.
     */
    @Override
    public void checkColumns(Field[] columns) throws ResourceException {
        for (Field column : columns) {
            if (column.isMandatory() && !parameters.containsKey(column.getName())) {
                throw ContractViolationException.mandatoryDataMissing(column);
            }
        }
    }

    /**
     * Form parameters always make up a single row.
     */
    @Override
    public void checkSingleRow() {
    }

    @Override
    public <T extends Data> T getData(DataField<T> field, T defaultValue) throws ResourceException {
        List<CharSequence> values = parameters.get(field.getName());
        if (values == null || values.isEmpty()) {
            return defaultValue;
        }
        return convert(field, values.get(0));
    }

    /**
     * Iterates over all values given for the parameter, or returns null if there is none.
     */
    @Override
    public <T extends Data> Iterator<T> getDataIterator(DataField<T> field) throws ResourceException {
        List<CharSequence> values = parameters.get(field.getName());
        if (values == null) {
            return null;
        }
        List<T> result = new ArrayList<>(values.size());
        for (CharSequence value : values) {
            result.add(convert(field, value));
        }
        return result.iterator();
    }

    @Override
    public RequestReader getReader(TableField field) {
        return new ContentFormRequestReader(Collections.emptyMap());
    }

    @Override
    public boolean isReaderContentEmpty() {
        for (String name : parameters.keySet()) {
            if (!METHOD_PARAMETER.equals(name)) {
                return false;
            }
        }
        return true;
    }

    private static <T extends Data> T convert(DataField<T> field, CharSequence value) {
        return field.getDataType().convert(Text.valueOf(value.toString()));
    }
}
