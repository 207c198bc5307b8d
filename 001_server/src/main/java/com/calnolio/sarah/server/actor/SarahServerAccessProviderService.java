/*
 * Supplies a StageAccess implementation through the map-based access provider so other code can
 * start and stop actors and register workers on the application's actor stage. The public
 * constructor registers a factory for StageAccess, and each adapter call fetches the stage from
 * StageApplicationComponent at call time.
 */
package com.calnolio.sarah.server.actor;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.worker.Worker;
import com.calnolio.app_api_base.MapBasedAccessProviderService;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.platform.runtime.underthehood.StageAccess;

import java.util.function.Function;

public final class SarahServerAccessProviderService extends MapBasedAccessProviderService {

    /**
     * Delegates every call to the current stage; it holds no state of its own.
     */
    private static final class StageAccessAdapter implements StageAccess {
        @Override
        public Promise<Void> startActor(Actor actor) {
            return StageApplicationComponent.getInstance().getStage().startActor(actor);
        }

        @Override
        public Promise<Void> stopActor(Actor actor) {
            return StageApplicationComponent.getInstance().getStage().stopActor(actor);
        }

        @Override
        public <T extends Worker> void registerWorker(Class<T> workerType, String workerName, Function<ActorAddress, T> workerFactory) {
            StageApplicationComponent.getInstance().getStage().registerWorker(workerType, workerName, workerFactory);
        }

        @Override
        public <T extends Worker> void unregisterWorker(Class<T> workerType, String workerName) {
            // Removal maps to the stage's deregisterWorker.
            StageApplicationComponent.getInstance().getStage().deregisterWorker(workerType, workerName);
        }

    }
    
    public SarahServerAccessProviderService() {
        // The factory ignores its context and creates a new adapter on every request.
        register(StageAccess.class, context -> new SarahServerAccessProviderService.StageAccessAdapter());
    }
}
