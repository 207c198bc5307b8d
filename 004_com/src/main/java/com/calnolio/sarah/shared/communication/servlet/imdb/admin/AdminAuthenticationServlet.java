package com.calnolio.sarah.shared.communication.servlet.imdb.admin;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.Nullable;

/**
 * Admin calls for file transfer and salt lookup. Unlike the folder and user servlets, this
 * interface also extends LNSASessionRequiredServlet. The salt array is null for an unknown user,
 * and executeDownloadFile is marked nullable, so callers check both results before use. Method
 * keys are fixed numbers in annotations, so renaming a method leaves its key unchanged.
 */
@Servlet(937)
public interface AdminAuthenticationServlet extends PackagedResponseServlet, LNSASessionRequiredServlet
{

    /**
     * Transfers the content data of an uploaded file to the admin client.
     *
     * @param uploadKey - upload bag key
     */
    @Execute
    @MethodKey(927)
    void executeUploadFile(@Nullable String uploadKey) throws ServerAccessException;

    /**
     * Transfers the content data of an uploaded file to the admin client.
     *
     * @return response data identification key for the download stream
     */
    @Execute
    @MethodKey(928)
    @Nullable
    String executeDownloadFile() throws ServerAccessException;

    /**
     * Checks wether a database exists with user configuration using external authentication data
     *
     * @return true if user configuration with for external authentication exists
     */
    @Execute
    @MethodKey(930)
    boolean executeDatabasesWithExternalAuthenticationUsersExists() throws ServerAccessException;

    /**
     * Returns the salt of an IMDB administrator
     *
     * @param userName - user name
     *
     * @return use salt or null if user does not exists
     */
    @Execute
    @MethodKey(552)
    byte[] executeGetAdministratorSalt(String userName) throws ServerAccessException;

}
