/*
 * Hands out process loggers that all share one ProcessLoggerActorApi taken from the context.
 * createProcessLogger registers a new random process id with the actor, and getProcessLogger
 * returns one cached proxy per id, building it on first request. Each proxy gets proxies::remove
 * as its close callback, so a proxy that is stopped or fails drops out of the map, and the next
 * request for that id builds a fresh proxy.
 */
package com.calnolio.sarah.shared.youniversalapps;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.api.processlogger.ProcessLoggerProxy;
import com.calnolio.api.processlogger.ProcessLoggerWriteAccess;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.platform_api.ProcessLoggerActorApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ProcessLoggerWriteAccessImplementation implements ProcessLoggerWriteAccess {

  /** Address of the services (actor) which is responsible for this kind of task. */
  public static final ActorAddress PROCESS_LOGGER_ACTOR_ADDRESS = ActorAddress.of("ProcessLogger");

  private final ProcessLoggerActorApi processLoggerActorApi;
  /**
   * Map with each process id and its corresponding proxy instance.
   */
  private final Map<String, ProcessLoggerProxy> proxies = new HashMap<>();

  public ProcessLoggerWriteAccessImplementation(final ContextProvider contextProvider) {
    this.processLoggerActorApi = contextProvider.get(ProcessLoggerActorApi.class);
  }

  @Override
  public Promise<String> createProcessLogger() {
    // The id is made locally and only becomes the result once addProcess completes.
    var processId = UUID.randomUUID().toString();
    return processLoggerActorApi.addProcess(processId)
        .thenMap(() -> processId);
  }

  @Override
  public ProcessLoggerProxy getProcessLogger(final String processId) {
    return proxies.computeIfAbsent(processId, pId -> new ProcessLoggerProxyImplementation(
        processLoggerActorApi, processId, proxies::remove));
  }
}
