package com.calnolio.sarah.servlet.rest.license;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.lisa.license.rest.InstallationDeactivationResponse;
import com.calnolio.lisa.license.rest.LicenseDeactivationRequest;
import com.calnolio.lisa.license.rest.LicenseRequest;
import com.calnolio.lisa.license.rest.SoftwareUpdateLicenseRequest;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.servlet.rest.ResponseUtil;
import com.calnolio.sarah.shared.license.UpdateInformationResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jetbrains.annotations.NotNull;

/**
 * REST API resource for the licensing activation server.
 *
 * <p>
 * The following resource paths (appended to {@code '{base}/rest/{name}/v{version}'}) are present:
 * </p>
 * <table>
 *  <tr><th></th><td>Resource Path</td><td>Description</td></tr>
 *  <tr><th>GET</th><td>/updateinformation</td><td>{@link #getUpdateInformation(String, String, String)}</td></tr>
 *  <tr><th>POST</th><td>/activation</td><td>{@link #createActivationResource(HttpServletRequest)}</td></tr>
 *  <tr><th>POST</th><td>/update</td><td>{@link #createUpdateResource(HttpServletRequest)}</td></tr>
 *  <tr><th>POST</th><td>/deactivateinstallation</td><td>{@link #deactivateInstallation(HttpServletRequest)}</td></tr>
 *  <tr><th>GET</th><td>/process/{@code caseID}</td><td>{@link #downloadLicense(String, String, String, String, String, String)}</td></tr>
 *  <tr><th>POST</th><td>/process/{@code caseID}</td><td>{@link #licenseSuccessfullyApplied(HttpServletRequest, String)}</td></tr>
 *  <tr><th>POST</th><td>/updatesuccessful</td><td>{@link #updateSuccessful(HttpServletRequest)}</td></tr>
 * </table>
 */
@Path("")
public class LicenseActivationResource
{
    /**
     * Must match the name "license" and version 1 of LicenseActivationRestApi.
     */
    static final String BASE_PATH = "/rest/license/v1/";
    static final String PROCESS_PATH = "process/";
    private final ObjectMapper objectMapper;
    private final LicenseService service;

    /**
     * Creates a new license activation resource.
     */
    public LicenseActivationResource()
    {
        // One mapper reads request bodies, writes responses and is passed to the service, so all
        // three share the same serialization settings.
        this.objectMapper = ObjectMapperUtil.createDefaultObjectMapper();
        this.service = new LicenseService(objectMapper);
    }


    /**
     * Returns the update information for a license.
     *
     * @param strSerialIdentifier The serial identifier of the license.
     * @param strComputerId The computer identifier of the license.
     * @param strInstallationId The installation identifier of the license.
     * @return {@code HTTP 200 OK} response containing the update information in JSON format.
     *         Returns {@code HTTP 404 NOT FOUND} if no license is available or not a licensing activation server.
     *         Returns {@code HTTP 400 BAD REQUEST} if a parameter is missing.
     * @see LicenseService#getUpdateInformation
     */
    @GET
    @Path("updateinformation")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getUpdateInformation(
        @QueryParam("serialID") String strSerialIdentifier,
        @QueryParam("computerId") String strComputerId,
        @QueryParam("installationId") String strInstallationId
    ) {
        // Runs before any database access, so a server that is not a license server answers 404
        // even when parameters are missing.
        checkLicenseRequest(strSerialIdentifier, strComputerId,strInstallationId);
        UpdateInformationResponse result = (UpdateInformationResponse) LicenseDatabaseExecutor.execute2(
            SarahReadAccess.createSarahReadAccess(
                "LicenseActivationResource",
                "LicenseActivationResource.getUpdateInformation",
                    () -> this.service.getUpdateInformation(strSerialIdentifier, strComputerId, strInstallationId)
            ));
        // The service result is converted with the shared mapper, so its field names follow that
        // mapper's settings.
        return ResponseUtil.createJsonResponse(this.objectMapper.valueToTree(result));
    }

    /**
     * Creates a new activation for a license.
     *
     * @param request HTTP servlet request that provides input data as JSON in the request body.
     * @return The response of the activation resource creation.
     *         Returns {@code HTTP 404 NOT FOUND} if no license is available of this server or not a licensing activation server.
     *         Returns {@code HTTP 500 INTERNAL SERVER ERROR} if reading the request body fails.
     *         Returns {@code HTTP 400 BAD REQUEST} if the JSON processing fails or a parameter is missing.
     * @see LicenseService#createActivation
     */
    @POST
    @Path("activation")
    @Produces(MediaType.APPLICATION_JSON)
    public Response createActivationResource(@Context HttpServletRequest request)
    {
        // The body is parsed before the license check, so a malformed body returns 400 even on a
        // server that is not a license server.
        LicenseRequest licenseRequest = readRequest(request, LicenseRequest.class);
        // All six fields must be non-null, although only the first three are passed to the
        // service.
        checkLicenseRequest(licenseRequest.getLicenseIdentifier(), licenseRequest.getComputerId(), licenseRequest.getInstallationId(),
                licenseRequest.getOsInfo(), licenseRequest.getSoftwareManagerInfo(), licenseRequest.getSoftwareRelease());
        // Write access, because an activation is stored. The service builds the full Response
        // itself.
        return (Response) LicenseDatabaseExecutor.execute2(SarahWriteAccess.createSarahWriteAccess(
            "LicenseActivationResource",
            "LicenseActivationResource.createActivationResource",
                () -> this.service.createActivation(licenseRequest.getLicenseIdentifier(), licenseRequest.getComputerId(), licenseRequest.getInstallationId())));
    }

    /**
     * Creates a new update resource for a license.
     *
     * @param request HTTP servlet request that provides input data as JSON in the request body.
     * @return The response of the update resource creation.
     *         Returns {@code HTTP 404 NOT FOUND} if no license is available of this server or not a licensing activation server.
     *         Returns {@code HTTP 500 INTERNAL SERVER ERROR} if reading the request body fails.
     *         Returns {@code HTTP 400 BAD REQUEST} if the JSON processing fails or a parameter is missing.
     * @see LicenseService#createUpdate
     */
    @POST
    @Path("update")
    @Produces(MediaType.APPLICATION_JSON)
    public Response createUpdateResource(@Context HttpServletRequest request)
    {
        LicenseRequest licenseRequest = readRequest(request, LicenseRequest.class);
        checkLicenseRequest(licenseRequest.getLicenseIdentifier(), licenseRequest.getComputerId(), licenseRequest.getInstallationId(),
                licenseRequest.getOsInfo(), licenseRequest.getSoftwareManagerInfo(), licenseRequest.getSoftwareRelease());
        return (Response) LicenseDatabaseExecutor.execute2(SarahWriteAccess.createSarahWriteAccess(
            "LicenseActivationResource",
            "LicenseActivationResource.createUpdateResource",
                () -> this.service.createUpdate(licenseRequest.getLicenseIdentifier(), licenseRequest.getComputerId(), licenseRequest.getInstallationId(),
                        licenseRequest.getOsInfo(), licenseRequest.getSoftwareManagerInfo(), licenseRequest.getSoftwareRelease())));
    }

    /**
     * Removes an activation for a license.
     *
     * @param request HTTP servlet request that provides input data as JSON in the request body.
     * @return {@code HTTP 200 OK} response containing the response in JSON format.
     *         Returns {@code HTTP 404 NOT FOUND} if no license is available of this server or not a licensing activation server.
     *         Returns {@code HTTP 403 FORBIDDEN} if the deactivation yields no response.
     *         Returns {@code HTTP 500 INTERNAL SERVER ERROR} if reading the request body fails.
     *         Returns {@code HTTP 400 BAD REQUEST} if the JSON processing fails or a parameter is missing.
     * @see LicenseService#deactivateInstallation
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("deactivateinstallation")
    public Response deactivateInstallation(@Context HttpServletRequest request)
    {
        // Same order as the other POST handlers: parse the body first, then check the license and
        // the fields.
        LicenseDeactivationRequest licenseDeactivationRequest = this.readRequest(request, LicenseDeactivationRequest.class);
        checkLicenseRequest(licenseDeactivationRequest.getLicenseIdentifier(), licenseDeactivationRequest.getComputerId(), licenseDeactivationRequest.getInstallationId(),
                licenseDeactivationRequest.getOsInfo(), licenseDeactivationRequest.getSoftwareManagerInfo(), licenseDeactivationRequest.getSoftwareRelease(), licenseDeactivationRequest.getActivationCode());
        InstallationDeactivationResponse response = (InstallationDeactivationResponse) LicenseDatabaseExecutor.execute2(SarahWriteAccess.createSarahWriteAccess(
            "LicenseActivationResource",
            "LicenseActivationResource.deactivateInstallation",
                () -> this.service.deactivateInstallation(licenseDeactivationRequest.getLicenseIdentifier(), licenseDeactivationRequest.getComputerId(), licenseDeactivationRequest.getInstallationId(),
                        licenseDeactivationRequest.getOsInfo(), licenseDeactivationRequest.getSoftwareManagerInfo(), licenseDeactivationRequest.getSoftwareRelease(), licenseDeactivationRequest.getActivationCode())));
        // A null service result means the deactivation was refused. Callers get 403 rather than an
        // empty 200.
        if (response == null) {
            throw new ForbiddenException();
        }
        return ResponseUtil.createJsonResponse(this.objectMapper.valueToTree(response));
    }

    /**
     * Downloads a license for a license case.
     *
     * @param strCaseID The ID of the license case.
     * @param strComputerId The computer identifier of the license.
     * @param strInstallationId The installation identifier of the license.
     * @param strOsInfo The OS information of the license.
     * @param strSoftwareManagerInfo The software manager information of the license.
     * @param strSoftwareRelease The software release of the license.
     * @return The response containing the license.
     *         Returns {@code HTTP 404 NOT FOUND} if no license is available or not a licensing activation server.
     *         Returns {@code HTTP 400 BAD REQUEST} if a parameter is missing.
     * @see LicenseService#downloadLicense
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path(PROCESS_PATH + "{caseID}")
    public Response downloadLicense(
        @PathParam("caseID") String strCaseID,
        @QueryParam("computerId") String strComputerId,
        @QueryParam("installationId") String strInstallationId,
        @QueryParam("osInfo") String strOsInfo,
        @QueryParam("softwareManagerInfo") String strSoftwareManagerInfo,
        @QueryParam("softwareRelease") String strSoftwareRelease
    ) {
        // caseID is not checked here; a matched path segment is never null. osInfo and
        // softwareManagerInfo are required even though the service does not receive them.
        checkLicenseRequest(strComputerId, strInstallationId, strOsInfo, strSoftwareManagerInfo, strSoftwareRelease);
        // Read access only; downloading does not change the case.
        return (Response) LicenseDatabaseExecutor.execute2(SarahReadAccess.createSarahReadAccess(
            "LicenseActivationResource",
            "LicenseActivationResource.downloadLicense",
                () -> this.service.downloadLicense(strCaseID, strComputerId, strInstallationId, strSoftwareRelease)));
    }

    /**
     * Marks a license as successfully applied for a license case.
     *
     * @param request HTTP servlet request that provides input data as JSON in the request body.
     * @param strCaseID The ID of the license case.
     * @return The response of the license update.
     *         Returns {@code HTTP 404 NOT FOUND} if no license is available of this server or not a license activation server.
     *         Returns {@code HTTP 500 INTERNAL SERVER ERROR} if reading the request body fails.
     *         Returns {@code HTTP 400 BAD REQUEST} if the JSON processing fails or a parameter is missing.
     * @see LicenseService#updateLicense
     */
    @POST
    @Produces(MediaType.TEXT_PLAIN)
    @Path(PROCESS_PATH + "{caseID}")
    public Response licenseSuccessfullyApplied(@Context HttpServletRequest request, @PathParam("caseID") String strCaseID)
    {
        // The license identifier is not required here; the case is identified by caseID from the
        // path.
        LicenseRequest licenseRequest = this.readRequest(request, LicenseRequest.class);
        checkLicenseRequest(licenseRequest.getComputerId(), licenseRequest.getInstallationId(),
                licenseRequest.getOsInfo(), licenseRequest.getSoftwareManagerInfo(), licenseRequest.getSoftwareRelease());
        // The access name says updateLicense, not the endpoint method name, so searching by method
        // name will not find it.
        return (Response) LicenseDatabaseExecutor.execute2(SarahWriteAccess.createSarahWriteAccess(
            "LicenseActivationResource",
            "LicenseActivationResource.updateLicense",
                () -> this.service.updateLicense(licenseRequest.getRevisionNumber(), strCaseID, licenseRequest.getComputerId(), licenseRequest.getInstallationId(),
                        licenseRequest.getOsInfo(), licenseRequest.getSoftwareManagerInfo(), licenseRequest.getSoftwareRelease())));
    }

    /**
     * Marks an update as successfully applied for an update case.
     *
     * @param request HTTP servlet request that provides input data as JSON in the request body.
     * @return The response of the update confirmation.
     *         Returns {@code HTTP 404 NOT FOUND} if no license is available or not a licensing activation server.
     *         Returns {@code HTTP 500 INTERNAL SERVER ERROR} if reading the request body fails.
     *         Returns {@code HTTP 400 BAD REQUEST} if the JSON processing fails or a parameter is missing.
     * @see LicenseService#updateSuccessful
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("updatesuccessful")
    public Response updateSuccessful(@Context HttpServletRequest request)
    {
        // A different request type from the other handlers, because it carries an update ID.
        SoftwareUpdateLicenseRequest licenseRequest = this.readRequest(request, SoftwareUpdateLicenseRequest.class);
        checkLicenseRequest(licenseRequest.getLicenseIdentifier(), licenseRequest.getComputerId(), licenseRequest.getInstallationId(),
                licenseRequest.getOsInfo(), licenseRequest.getSoftwareManagerInfo(), licenseRequest.getSoftwareRelease(), licenseRequest.getUpdateId());
        return (Response) LicenseDatabaseExecutor.execute2(SarahWriteAccess.createSarahWriteAccess(
            "LicenseActivationResource",
            "LicenseActivationResource.updateSuccessful",
            () -> this.service.updateSuccessful(licenseRequest.getRevisionNumber(), licenseRequest.getLicenseIdentifier(), licenseRequest.getComputerId(), licenseRequest.getInstallationId(),
                    licenseRequest.getOsInfo(), licenseRequest.getSoftwareManagerInfo(), licenseRequest.getSoftwareRelease(), licenseRequest.getUpdateId())));
    }

    /**
     * Order matters: the license-server check comes first, so on other servers every endpoint
     * looks absent (404) rather than rejecting input (400). Empty strings pass; only null is
     * rejected. With no arguments only the server check applies.
     */
    private void checkLicenseRequest(String... strParams)
    {
        if (!LicenseController.isLicenseAvailable() || !LicenseController.getInstance().getLicense().isLicenseServer()) {
            throw new NotFoundException();
        }
        if (Arrays.stream(strParams).anyMatch(Objects::isNull)) {
            throw new BadRequestException();
        }
    }

    /**
     * An empty body makes Jackson throw a JsonProcessingException, which results in 400.
     */
    private <T> T readRequest(@NotNull HttpServletRequest request, Class<T> clazz)
    {
        // JsonProcessingException extends IOException, so its catch must stay first. Otherwise bad
        // JSON would become a 500.
        try {
            return this.objectMapper.readValue(request.getInputStream(), clazz);
        } catch (JsonProcessingException e) {
            throw new BadRequestException(e);
        } catch (IOException e) {
            throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }
}
