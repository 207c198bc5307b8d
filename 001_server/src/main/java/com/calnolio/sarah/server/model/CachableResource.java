package com.calnolio.sarah.server.model;

import java.io.IOException;
import java.io.Serializable;

/**
 * A resource that has a version string and can be downloaded by the server.
 */
public interface CachableResource {
    /**
     * Returns a string that identifies the version of the object,
     * can be long & descriptive or as short as a hash code.
     * @return version string
     */
    String getVersionString();

    /**
     * will be called when the server wants to download the resource
     * @return the resource
     */
    Serializable downloadResource() throws IOException;

    /**
     * will be called when the server wants to download the resource, with an additional information.
     *
     * @param additional the additional information
     * @return the resource
     */
    default Serializable downloadResource(String additional) throws IOException{
        // By default the additional information is ignored and the result is the same as the
        // no-argument download.
        return downloadResource();
    }
}
