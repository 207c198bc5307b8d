/*
 * Plugs the actor stage into the server's servlet registration: it adds one duplex connection
 * factory under the name "stage", guarded by a SessionIDAuthenticator with realm "LNFOS" that does
 * not deny WebSocket upgrades. Connections go to an ActorSessionCallback, and the stage is handed
 * over as a supplier rather than read during registration.
 */
package com.calnolio.sarah.servlet.actor;

import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http_actor.HttpStageConnection;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.sarah.server.service.servlet.HttpServletAppender;
import com.calnolio.sarah.server.service.servlet.HttpServletsProviderService;

import org.jetbrains.annotations.NotNull;

public class ActorHttpServletProviderService
    implements HttpServletsProviderService
{
    @Override
    public void registerHttpServlets(@NotNull HttpServletAppender appender)
    {
        appender.addDuplexConnectionFactory(
            "stage",
            new SessionIDAuthenticator("LNFOS", false),
            createStageConnectionFactory());
    }

    private static DuplexConnectionFactory createStageConnectionFactory()
    {
        return HttpStageConnection.listen(
            new ActorSessionCallback(),
            () -> StageApplicationComponent.getInstance().getStage());
    }
}
