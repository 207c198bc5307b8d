/*
 * Declares the general session calls that return packaged responses: model backup and destruction,
 * read-only and login-block checks, user and session lookup, removal of download and upload keys,
 * aborting and auto-abort timing of running requests, ending model sessions, and queries for
 * services, licensing, customer program files, software version and link-creation permissions.
 * Every method is an @Execute call with its own method key and declares ServerAccessException.
 */
package com.calnolio.sarah.shared.communication.servlet.plain;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;
import com.calnolio.sarah.shared.misc.ModelSessionKey;
import com.calnolio.sarah.shared.misc.SessionInformation;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import ln.imdb.string.ModelKey;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;

@Servlet(404)
public interface GeneralSessionPlainServlet extends PackagedResponseServlet {

    /**
     * pureModelData is passed as a flag next to the licence string and a CipherResult; none of the
     * four parameters carries a nullability annotation.
     */
    @Execute
    @MethodKey(486)
    void executeBackupModel( ModelKey modelKey, String asLicence, CipherResult encrypt, boolean pureModelData ) throws ServerAccessException;

    @Execute
    @MethodKey(485)
    boolean executeIsReadOnlyDatabase() throws ServerAccessException;

    @Execute
    @MethodKey(526)
    @NotNull
    FileInfo executeGetDownloadFileInfo(String stageKey) throws ServerAccessException;

    @Execute
    @MethodKey(value = 531)
    String executeGetUserName() throws ServerAccessException;

    @Execute
    @MethodKey(value = 550)
    IdentifiableView executeGetUser() throws ServerAccessException;

    /**
     * Download and upload keys are removed by separate calls with different method keys, 1536 and
     * 524, so a caller must choose the one that matches the kind of key.
     */
    @Execute
    @MethodKey(1536)
    void executeRemoveDownloadKey(String key) throws ServerAccessException;

    @Execute
    @MethodKey(524)
    void executeRemoveUploadKey(String key) throws ServerAccessException;

    @Execute
    @MethodKey(553)
    @NotNull
    SessionInformation executeGetSessionInformation() throws ServerAccessException;

    @Execute
    @MethodKey(value = 604)
    void executeAbortServletRequest(@NotNull Set<UUID> uuid, @NotNull TransactionCancelCause cause) throws ServerAccessException;

    /**
     * abortTime is a plain int, so the compiler checks neither its range nor its unit.
     */
    @Execute
    @MethodKey( 3585 )
    void executeResetAutoAbortTime( @NotNull Set<UUID> requests, int abortTime ) throws ServerAccessException;

    @Execute
    @MethodKey(value = 605)
    String executeGetStatus(int port) throws ServerAccessException;

    @Execute
    @MethodKey(573)
    void executeKillModelSession(ModelSessionKey sessionKey) throws ServerAccessException;

    /**
     * Plural form of executeKillModelSession: it takes a list of session keys under method key
     * 6306 instead of one key under 573.
     */
    @Execute
    @MethodKey(6306)
    void executeKillModelSessions(List<ModelSessionKey> sessionKeys) throws ServerAccessException;

    @Execute
    @MethodKey(value = 563)
    boolean executeIsLoginBlocked() throws ServerAccessException;

    @Execute
    @MethodKey(2099)
    void executeDestroyDataModel(DataModelGeneratorParameter param) throws ServerAccessException;

    @Execute
    @MethodKey(value = 601 )
    String executeGetConfiguredEricService() throws ServerAccessException;

    @Execute
    @MethodKey(value = 1649 )
    boolean executeIsLocalEricServiceEnabled() throws ServerAccessException;

    @Execute
    @MethodKey(525)
    LicensingState executeGetLicensingState() throws ServerAccessException;

    @Execute
    @MethodKey(value = 2148)
    @NotNull
    List<DatabaseCustomerProgramFileContainer> executeGetCustomerProgramFileList(@NotNull ModelKey modelKey) throws ServerAccessException;

    @Execute
    @MethodKey(value = 2147)
    @NotNull
    String executeGetCustomerProgramFile(@NotNull CustomerProgramFileName customerProgramFileName, boolean original) throws ServerAccessException;

    @Execute
    @MethodKey(value = 2185 )
    @NotNull
    SoftwareVersion executeGetSoftwareVersion() throws ServerAccessException;

    @Execute
    @MethodKey(value = 2864)
    boolean executeIsAllowedAdminLinkCreation() throws ServerAccessException;

    @Execute
    @MethodKey(value = 2865)
    boolean executeIsAllowedClientLinkCreation() throws ServerAccessException;

    /**
     * Returns a plain int count; the signature sets no lower or upper bound.
     */
    @Execute
    @MethodKey(value = 5641)
    int executeNumberOfStageLogFilesToKeep() throws ServerAccessException;

}
