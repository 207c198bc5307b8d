package com.calnolio.sarah.servlet.rest.filter.modelkey;

import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Priority;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

import ln.base_data.text.Name;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Filter-class to extract and verify the given model key from a resource call.
 * <p>
 *     First a check is made if a model key is available in the request header. If not present,
 *     then a model key may be available as a query parameter.
 *     When the model key can not be extracted, a {@link BadRequestException} is thrown.
 * </p>
 * <p>
 *     If the model key is available, then a check is made to determine if the model key
 *     is associated with an existing database. In the event that the database does not exist, a
 *     {@link BadRequestException} is thrown.
 * </p>
 */
@ModelKeyRequired
@Provider
@Priority(ModelKeyRequiredFilter.PRIORITY)
public class ModelKeyRequiredFilter implements ContainerRequestFilter
{
    /**
     * Priority of the {@link ModelKeyRequired} filter.
     */
    public static final int PRIORITY = 1000;
    /**
     * Request property name. It happens to equal the query parameter name, but the two are
     * separate namespaces.
     */
    static final String MODEL_KEY_PROPERTY = "calnolio_model_key";
    /**
     * Checked before the query parameter. A header that is present but empty still wins, and the
     * query is then ignored.
     */
    private static final String MODEL_KEY_HEADER = "X-CalnoLio-Model-Key";
    private static final String MODEL_KEY_QUERY_PARAM = "calnolio_model_key";

    /** Default constructor. */
    public ModelKeyRequiredFilter() {}

    /**
     * Retrieves and verifies a model key through the header or query parameter. If available
     * it is stored in the request context properties.
     *
     * @param context Container request context, in which the model key is stored.
     */
    @Override
    public void filter(@NotNull ContainerRequestContext context)
    {
        // Stored so that ModelKeyFactory can inject it later. PRIORITY 1000 is lower than the 1042
        // of the authentication filters, so this filter runs before them.
        context.setProperty(MODEL_KEY_PROPERTY, getModelKeyFromRequestThrowException(context));
    }

    /**
     * Extracts a model key through the header or query parameter. If one is found,
     * then it is checked if a database exists for the model key. If all conditions
     * are fulfilled an instance of {@link ModelKey} is returned.
     *
     * @param context Access context from which the model key is extracted from.
     * @return The model key instance that was found and verified.
     * @throws BadRequestException If a model key could not be found or the model key
     * is not associated with an existing database.
     */
    @NotNull
    public static ModelKey getModelKeyFromRequestThrowException(@NotNull ContainerRequestContext context)
    {
        // BadRequestException is not an IllegalArgumentException, so the 400 responses thrown
        // inside this block pass the outer catch unchanged.
        try {
            ModelKey modelKey;
            // Check header (priority is higher, so when the key is both in header and query result in header).
            if (context.getHeaderString(MODEL_KEY_HEADER) != null) {
                modelKey = new ModelKey(Name.valueOf(context.getHeaderString(MODEL_KEY_HEADER)));
            }
            // If no key in header is found, check for query parameter.
            else if (context.getUriInfo().getQueryParameters().containsKey(MODEL_KEY_QUERY_PARAM)) {
                String queryParam = context.getUriInfo().getQueryParameters().getFirst(MODEL_KEY_QUERY_PARAM);
                // getQueryParameters() already returns decoded values. This second decode also
                // maps '+' to a space, so "a+b" becomes "a b".
                modelKey = new ModelKey(Name.valueOf(URLDecoder.decode(queryParam, StandardCharsets.UTF_8)));
            }
            // Throw exception if no key can be found.
            else {
                throw new BadRequestException("No model key was provided.");
            }

            // The existence check runs only after a syntactically valid key has been built.
            try { // Check if a database for the key exists.
                if(!IMDBManager.instance().existsDatabase(modelKey)) {
                    throw new BadRequestException("No database exists for the provided model key.");
                }
            } catch (WrongCharacterException wce) { throw passThroughInvalid(wce); }
            return modelKey;
        }
        catch (WrongCharacterException | IllegalArgumentException ex) {
            throw new BadRequestException("The provided model key has an invalid format.");
        }
    }

    private static WrongCharacterException passThroughInvalid(WrongCharacterException e) { return e; }
}
