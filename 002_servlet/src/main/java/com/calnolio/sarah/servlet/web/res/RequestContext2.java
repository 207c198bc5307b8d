/*
 * Supplies a request's repository key, resource root and a session ID that may be null.
 */
package com.calnolio.sarah.servlet.web.res;

import calnolio.api.rest.ResourceRoot;

import org.jetbrains.annotations.Nullable;

interface RequestContext2 {
    RepositoryKey createRepositoryKey();

    ResourceRoot getResourceRoot();

    @Nullable
    String getSessionID();
}
