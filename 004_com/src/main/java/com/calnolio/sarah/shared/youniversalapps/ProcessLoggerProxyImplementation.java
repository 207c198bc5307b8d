package com.calnolio.sarah.shared.youniversalapps;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.api.processlogger.ProcessLoggerProxy;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform_api.ProcessLoggerActorApi;

import java.util.function.Consumer;

@EnhancedBySuperJava
public final class ProcessLoggerProxyImplementation implements ProcessLoggerProxy {

  private final ProcessLoggerActorApi actorApi;
  private final String processId;
  private final Consumer<String> onClose;

  /**
   * How many sub process is the app currently in.
   * Used to check whether {@link #stopSubProcess} is valid or not.
   */
  private int subProcessDepth;

  /** Will become true when the proxy has been closed with {@link #stopProcess()}. */
  private boolean closed;

  public ProcessLoggerProxyImplementation(
      final ProcessLoggerActorApi actorApi,
      final String processId,
      final Consumer<String> onClose
  ) {
    this.actorApi = actorApi;
    this.processId = processId;
    this.onClose = onClose;
  }

  @Override
  public Promise<Void> log(final ProcessLogLevel level, final String message) {
    // Every call first checks whether the proxy is closed. Any failure, including the closed check
    // itself, calls onClose.
    return closeOnFailure(checkClosed()
        .thenAwait(() -> actorApi.log(processId, level, message))
        .comment()
    );
  }

  @Override
  public Promise<Void> log(final ProcessLogLevel level, final String message, final String details) {
    return closeOnFailure(checkClosed()
        .thenAwait(() -> actorApi.log(processId, level, message, details))
        .comment()
    );
  }

  @Override
  public Promise<Void> updateProgress(final String progress) {
    return closeOnFailure(checkClosed()
        .thenAwait(() -> actorApi.updateProgress(processId, progress))
        .comment()
    );
  }

  @Override
  public Promise<Void> setDebugDetails(final String details) {
    return closeOnFailure(checkClosed()
        .thenAwait(() -> actorApi.setDebugDetails(processId, details))
        .comment()
    );
  }

  @Override
  public Promise<Void> addSubProcess(final String name) {
    // The depth is raised only after the actor call succeeds, so a failed add leaves it unchanged.
    return closeOnFailure(checkClosed()
        .thenAwait(() -> actorApi.addSubProcess(processId, name, LocalDateTime.now()))
        .comment()
        .thenDontWait(() -> subProcessDepth++)
        .comment()
    );
  }

  @Override
  public Promise<Void> stopSubProcess() {
    return closeOnFailure(checkClosed().thenAwait(() -> {
      // Rejects a stop without a matching add. The depth is lowered before the actor call, so it
      // stays lowered even if that call fails.
      if (subProcessDepth == 0) {
        return Promise.<Void>failed(Failure.badRequest("No sub process was started that could be stopped!"))
            .comment();
      }
      subProcessDepth--;
      return actorApi.stopSubProcess(processId, LocalDateTime.now());
    }).comment());
  }

  @Override
  public Promise<Void> stopProcess() {
    // closed is set only after the actor's stopProcess succeeds; until then, further calls still
    // reach the actor.
    return closeOnFailure(checkClosed()
        .thenAwait(() -> actorApi.stopProcess(processId, LocalDateTime.now()))
        .comment()
        .thenDontWait(() -> {
          closed = true;
          onClose.accept(processId);
        })
        .comment()
    );
  }

  /**
   * Checks if the proxy is already closed.
   *
   * @return If not closed, returns an {@link Promise#okVoid()}.
   *         If closed, returns a {@link Promise#failed} with a short explanation.
   */
  private Promise<Void> checkClosed() {
    if (closed) {
      return Promise.<Void>failed(Failure.badRequest("The proxy has already been closed!"))
          .comment();
    }

    return Promise.okVoid();
  }

  /**
   * Check if the promise does not succeed and if not (actually a failed promise), then call close on the
   * implementation.
   *
   * @param promise  The promise to check for failures.
   * @return  A promise that fails with the original failure after the proxy has been closed.
   */
  private Promise<Void> closeOnFailure(Promise<Void> promise) {
    return promise.catchThenAwait(failure -> {
      // onClose removes this proxy from the owning map, so a later getProcessLogger for the same
      // id builds a fresh proxy with closed false and depth 0.
      onClose.accept(processId);
      return Promise.<Void>failed(failure)
          .comment();
    }).comment();
  }
}
