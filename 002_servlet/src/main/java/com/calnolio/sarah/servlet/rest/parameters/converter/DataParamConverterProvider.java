/*
 * Lets JAX-RS turn parameter text into DateTime values and back. It hands out a converter that
 * delegates to the DateTime data type's decode and encode. For any other parameter type it returns
 * null, which tells the runtime to ask its other providers.
 */
package com.calnolio.sarah.servlet.rest.parameters.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ParamConverter;
import javax.ws.rs.ext.ParamConverterProvider;
import javax.ws.rs.ext.Provider;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.time.point.DateTime;
import ln.base_encode.DecodingException;

import org.jetbrains.annotations.NotNull;

/**
 * Provider for {@link Data} converters. Currently offers a conversion for {@link DateTime}
 * parameters, using the encoding of its {@link DataType}.
 */
@Provider
public class DataParamConverterProvider implements ParamConverterProvider {

    @Override
    public <T> ParamConverter<T> getConverter(@NotNull Class<T> rawType, Type genericType, @NotNull Annotation[] annotations) {
        // Class equality matches only DateTime itself, not subclasses. The raw cast lets
        // DateTime.TYPE serve as the generic DataType<T>.
        if (DateTime.class.equals(rawType)) {
            return new DataParamConverter<>((DataType) DateTime.TYPE);
        }
        return null;
    }

    static final class DataParamConverter<T extends Data> implements ParamConverter<T> {

        private DataType<T> dataType;

        DataParamConverter(@NotNull DataType<T> dataType) {
            this.dataType = dataType;
        }

        @Override
        public T fromString(@NotNull String value) {
            try {
                return dataType.decode(value);
            } catch (DecodingException e) {
                // A decoding failure becomes a 400 response with a fixed text body rather than a
                // server error, so malformed parameter text is reported as the client's fault.
                throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                        .entity("Can't parse data!").build());
            }
        }

        @Override
        public String toString(@NotNull T value) {
            // Uses the value's own encoding, the counterpart of the decode used in fromString.
            return value.encode();
        }
    }
}
