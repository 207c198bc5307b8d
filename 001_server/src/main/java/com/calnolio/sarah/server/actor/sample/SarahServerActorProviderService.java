/*
 * Registers the server's initial actors with the stage: a new SampleActor and a new
 * LegacyServletExecutor, each started through the given appender.
 */
package com.calnolio.sarah.server.actor.sample;

import com.calnolio.lisa.actor.spi.ActorAppender;
import com.calnolio.lisa.actor.spi.ActorProviderService;
import com.calnolio.sarah.server.actor.LegacyServletExecutor;

import org.jetbrains.annotations.NotNull;

public class SarahServerActorProviderService implements ActorProviderService {

    @Override
    public void registerInitialActors(@NotNull ActorAppender appender) {
        appender.startActor(new SampleActor());
        appender.startActor(new LegacyServletExecutor());
    }
}
