// Stand-in for the maker's library com.calnolio.lisa.actor: the application component that holds the actor stage: starts, finds and stops actors by address, runs servlet requests for them, and writes the stage log (stage.log in LogManager's root folder).
package com.calnolio.lisa.actor;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Result;
import com.calnolio.actor_stage.Stage;
import com.calnolio.lisa.actor.spi.ActorProviderService;
import com.calnolio.log.ActorLogConfig;
import ln.application.Application;
import ln.application.ApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.base_data.i18n.UIText;
import com.calnolio.log.LogManager;
import com.calnolio.log.LogType;
import com.calnolio.log.records.LogRecord;

import ln.base_log.Logger;

public abstract class StageApplicationComponent implements ApplicationComponent {

	public static final ApplicationComponentID<StageApplicationComponent> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(StageApplicationComponent.class);

	private final boolean server;
	private final ActorLogConfig logConfig;
	private final Stage stage = new Stage();
	private final Map<Object, Actor> actors = new ConcurrentHashMap<>();
	private final ExecutorService servletExecutor = Executors.newCachedThreadPool();
	private volatile String status = "created";
	private static final long START_STOP_TIMEOUT_MS = 60_000;

	protected StageApplicationComponent(boolean server, ActorLogConfig logConfig) {
		this.server = server;
		this.logConfig = logConfig;
	}

	public static StageApplicationComponent getInstance() {
		return Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}

	public ActorLogConfig getLogConfig() {
		return logConfig;
	}

	public Stage getStage() {
		return stage;
	}

	/** Starts the actor on the stage and waits until it has started. */
	public <E extends Actor> E startActorSync(E actor) {
		if (actor != null) {
			actors.put(actor.actorAddress(), actor);
			Result<Void> started = stage.startActor(actor).await(START_STOP_TIMEOUT_MS);
			if (started.isFailed()) {
				Logger.warning(UIText.GLOBAL("Actor " + actor + " did not start: " + started.failure()));
				writeStageLog(LogType.DEFECT, LogRecord.Severity.RED_FLAG, "actor " + actor.actorAddress() + " did not start: " + started.failure());
			} else {
				writeStageLog(LogType.LIFECYCLE, LogRecord.Severity.GREEN_FLAG, "actor started: " + actor.actorAddress());
			}
		}
		return actor;
	}

	/**
	 * Runs the operation on the actor's thread and waits at most {@code timeoutMs} for its outcome; a
	 * time-out or interruption gives a failed result.
	 */
	public <T> com.calnolio.actor.async.Result<T> executeWithActorAndWait(Actor actor,
			java.util.function.Supplier<com.calnolio.actor.async.Promise<T>> operation, long timeoutMs) {
		return actor.execute(operation).await(timeoutMs);
	}

	public void stopActorSync(ActorAddress address) {
		Actor actor = actors.remove(address);
		if (actor != null) {
			stage.stopActor(actor).await(START_STOP_TIMEOUT_MS);
			writeStageLog(LogType.LIFECYCLE, LogRecord.Severity.GREEN_FLAG, "actor stopped: " + address);
		}
	}

	public void stopActor(ActorAddress address, Runnable whenStopped) {
		Actor actor = actors.remove(address);
		if (actor == null) {
			if (whenStopped != null) {
				whenStopped.run();
			}
			return;
		}
		stage.stopActor(actor).always(() -> {
			if (whenStopped != null) {
				whenStopped.run();
			}
		});
	}

	public boolean isActorAvailable(ActorAddress address) {
		return actors.containsKey(address);
	}

	public Actor getActor(ActorAddress address) {
		return actors.get(address);
	}

	/** Runs a servlet request for an actor on a worker thread; failures go to handleException. */
	public void executeActorServletRequest(Runnable request) {
		servletExecutor.execute(() -> {
			try {
				request.run();
			} catch (RuntimeException | Error e) {
				handleException(stage, e);
			}
		});
	}

	protected void handleException(Stage stage, Throwable cause) {
		Logger.warning(UIText.GLOBAL("Unhandled failure on the actor stage"), cause);
		writeStageLog(LogType.DEFECT, LogRecord.Severity.RED_FLAG, "unhandled failure: " + cause);
	}

	/**
	 * Appends a record to the stage log (stage.log in LogManager's root directory), one line "time severity
	 * category message", if the log config lets its type and severity through.
	 */
	protected void writeStageLog(LogType type, LogRecord.Severity severity, String message) {
		if (logConfig != null && !logConfig.isLogged(type, severity)) {
			return;
		}
		String level = severity == LogRecord.Severity.RED_FLAG ? Logger.FATAL : severity == LogRecord.Severity.YELLOW_FLAG ? Logger.WARNING : Logger.INFO;
		String line = System.currentTimeMillis() + " " + level + " stage." + type.name().toLowerCase() + " " + message.replaceAll("\\R", " ") + System.lineSeparator();
		try {
			java.nio.file.Files.writeString(LogManager.getRootDirectory().toJdkPath().resolve("stage.log"), line,
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} catch (java.io.IOException e) {
			Logger.warning(UIText.GLOBAL("The stage log can't be written: " + e));
		}
	}

	@Override
	public final synchronized void start() {
		status = "starting";
		executeStart();
		status = "running";
	}

	@Override
	public final synchronized void prepareStop() {
		if ("running".equals(status)) {
			status = "stopping";
			try {
				executePrepareStop();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public final synchronized void stop() {
		if (!"stopped".equals(status)) {
			executeStop();
			status = "stopped";
		}
	}

	@Override
	public String getStatus() {
		return status;
	}

	/** Starts the initial actors of the actor providers (ServiceLoader). */
	protected void executeStart() {
		writeStageLog(LogType.LIFECYCLE, LogRecord.Severity.GREEN_FLAG, (server ? "server" : "client") + " stage started");
		for (ActorProviderService provider : ServiceLoader.load(ActorProviderService.class)) {
			provider.registerInitialActors(this::startActorSync);
		}
	}

	protected void executePrepareStop() throws InterruptedException {
	}

	protected void executeStop() {
		java.util.List<com.calnolio.actor.async.Promise<?>> stopping = new java.util.ArrayList<>();
		for (Object address : actors.keySet()) {
			Actor actor = actors.remove(address);
			if (actor != null) {
				stopping.add(stage.stopActor(actor));
			}
		}
		com.calnolio.actor.async.Promise.all(stopping).await(START_STOP_TIMEOUT_MS);
		servletExecutor.shutdown();
		writeStageLog(LogType.LIFECYCLE, LogRecord.Severity.GREEN_FLAG, (server ? "server" : "client") + " stage stopped");
	}
}
