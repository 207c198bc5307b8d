/*
 * Answers a client's request for a user's password salt by looking it up through CredentialUtil in
 * the model bound to the caller's session. The private helper gets that model key from the
 * session. Database, access and timeout failures are rewrapped as ServerAccessException, so the
 * servlet interface exposes one checked exception type.
 */
package com.calnolio.sarah.servlet.communication.plain;

import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.UserPlainServlet;

import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.Nullable;

public class UserPlainServletImpl extends AbstractPlainServlet implements UserPlainServlet
{
    @Override
    @Nullable
    public byte[] executeGetSalt(final String userName) throws ServerAccessException
    {
        try
        {
            // When the session is not a database user session, the model key passed on is null.
            return CredentialUtil.getSaltOfUser(currentSessionModelKey(), userName);
        }
        catch(DatabaseException | TimeoutException | DatabaseAccessException e)
        {
            throw new ServerAccessException(e);
        }
    }

    @Nullable
    private final ModelKey currentSessionModelKey()
    {
        final Session session = getSession();

        // instanceof is false for a null session too, so a missing session yields a null key
        // rather than an exception.
        if(session instanceof DatabaseUserSession)
        {
            return ((DatabaseUserSession) session).getModelKey();
        }

        return null;
    }
}
