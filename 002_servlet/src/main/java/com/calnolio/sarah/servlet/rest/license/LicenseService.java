/*
 * Stands behind the licence REST resource and refuses every licence request. The methods that
 * return a Response answer 403 Forbidden, the update-information lookup throws ForbiddenException,
 * and the deactivation returns null.
 */
package com.calnolio.sarah.servlet.rest.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.lisa.license.rest.InstallationDeactivationResponse;
import com.calnolio.sarah.shared.license.UpdateInformationResponse;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.core.Response;

/**
 * The work of the licence activation server behind LicenseActivationResource. This installation
 * activates, updates and hands out no licences: every request is refused with 403 Forbidden.
 */
class LicenseService
{
    /**
     * The mapper is accepted but not kept, since no answer body is written.
     */
    LicenseService(ObjectMapper objectMapper)
    {
    }

    UpdateInformationResponse getUpdateInformation(String serialIdentifier, String computerId, String installationId)
    {
        // The method returns a body type, not a Response, so the refusal is thrown; JAX-RS turns
        // ForbiddenException into a 403 answer.
        throw new ForbiddenException();
    }

    Response createActivation(String licenseIdentifier, String computerId, String installationId)
    {
        return refused();
    }

    Response createUpdate(String licenseIdentifier, String computerId, String installationId, String osInfo, String softwareManagerInfo,
                          String softwareRelease)
    {
        return refused();
    }

    /**
     * Null tells the resource that the deactivation was refused.
     */
    InstallationDeactivationResponse deactivateInstallation(String licenseIdentifier, String computerId, String installationId, String osInfo,
                                                            String softwareManagerInfo, String softwareRelease, String activationCode)
    {
        return null;
    }

    Response downloadLicense(String caseID, String computerId, String installationId, String softwareRelease)
    {
        return refused();
    }

    Response updateLicense(long revisionNumber, String caseID, String computerId, String installationId, String osInfo,
                           String softwareManagerInfo, String softwareRelease)
    {
        return refused();
    }

    Response updateSuccessful(long revisionNumber, String licenseIdentifier, String computerId, String installationId, String osInfo,
                              String softwareManagerInfo, String softwareRelease, String updateId)
    {
        return refused();
    }

    /**
     * The shared 403 answer, without a body, for all Response methods.
     */
    private static Response refused()
    {
        return Response.status(Response.Status.FORBIDDEN).build();
    }
}
