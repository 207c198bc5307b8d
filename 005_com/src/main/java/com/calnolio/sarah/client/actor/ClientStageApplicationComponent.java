package com.calnolio.sarah.client.actor;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor.async.UnhandledFailureException;
import com.calnolio.actor_stage.Stage;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.string.Name;
import com.calnolio.document.cinema.Cinema;
import com.calnolio.document.locale.LanguageTag;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http.authentication.ServerAuthenticator;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.duplex.DuplexConnection;
import com.calnolio.http_actor.HttpStageConnection;
import com.calnolio.http_actor.HttpStageConnectionBuilder;
import com.calnolio.lisa.actor.BridgeActor;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.locale.ModelLocaleListener;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.log.ActorLogConfig;
import com.calnolio.log.LogType;
import com.calnolio.log.records.LogRecord;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionController;
import com.calnolio.sarah.client.communication.SarahConnectionListener;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.sections.attribute.SarahClientModelLocaleManager;
import com.calnolio.sarah.shared.log.model.logback.LogbackConfigurable;

import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import ln.application.Application;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client specific extension of {@link StageApplicationComponent}.
 * <p>
 * Serves as the entry point to the actor-system for client code that otherwise does not have access to the actor framework.
 */
public class ClientStageApplicationComponent extends StageApplicationComponent {
	
	/**
	 * Address of bridgeActor, the actor that executeAsActorAndWait runs operations in.
	 */
	private static final ActorAddress BRIDGE_ADDRESS = ActorAddress.of("BridgeActor");
	/**
	 * System property to force long polling.
	 */
	private static final String FORCE_LONG_POLLING_PROPERTY = "com.calnolio.http.force_long_polling";
	@NotNull
	private final SarahConnectionController connectionController;
	
	/**
	 * Started in executeStart; its avatar is refreshed on login and on locale or language changes.
	 */
	private final Actor bridgeActor = new BridgeActor(BRIDGE_ADDRESS);

	/**
	 * Null while not connected. Set by connect2 and reset by disconnect, so a later connect2 can
	 * build a new connection.
	 */
	@Nullable
	private HttpStageConnection connection;
	
	/**
	 * Instances are created only through the builder's factory. A logout drops the remote
	 * connection; the next postLogin reconnects.
	 */
	private ClientStageApplicationComponent(@NotNull SarahConnectionController connectionController, ActorLogConfig slf4jLogbackLogConfig) {
		super(false, slf4jLogbackLogConfig);
		this.connectionController = connectionController;
		connectionController.registerLogoutListener(this::disconnect);
	}

	public static ClientStageApplicationComponent getInstance(){
		return (ClientStageApplicationComponent) Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}

	public static ApplicationComponentBuilder createApplicationComponentBuilder(
			@NotNull SarahConnectionController connectionController) {
		// The factory defers construction, so createLogConfig reads the client config only when
		// the component is built.
		return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, false, () -> new ClientStageApplicationComponent(connectionController, createLogConfig()));
	}
	
	/**
	 * Checks the current connection to the remote stage.
	 *
	 * @return <code>true</code> if we are connected to the remote stage, else <code>false</code>
	 */
	public boolean isConnectedToRemoteStage() {
		// No connection object counts as not connected.
		return connection == null ? false : connection.isConnectedToRemoteStage();
	}
	
	/**
	 * Executes the given expression as an actor in the embedded actor-stage of the application component of the client.
	 *
	 * @param operation expression must take no arguments and return a promise object
	 * @param maxWaitTimeMs the maximum duration this method is allowed to block in milliseconds
	 * @return The result of the asynchronous task executed by this actor.
	 */
	@NotNull
	public <T> Result<T> executeAsActorAndWait(Supplier<Promise<T>> operation, long maxWaitTimeMs) {
		return executeWithActorAndWait(bridgeActor, operation, maxWaitTimeMs);
	}


	@Override
	public String getStatus() {
		return super.getStatus() + "\n\nisConnectedToRemoteStage: " + isConnectedToRemoteStage() + "\n\n" + describeConnectionType();
	}
	
	@NotNull
	@Override
	public <E extends Actor> E startActorSync(@NotNull E actor) {
		// Every actor started through this component gets the current session avatar right after
		// it starts. This needs SarahAccessBridge.getInstance() to be usable.
		super.startActorSync(actor);
		setAvatar(actor);
		return actor;
	}
	
	/**
	 * Sends the session ID as the raw Cookie header value, and only starts authentication once a
	 * user is logged in.
	 */
	private static class BridgeSessionAuthenticator implements ServerAuthenticator {

		@Override
		public boolean startAuthentication(@NotNull RHttpHeader serverResponse) {
			return SarahAccessBridge.isAvailable() && SarahAccessBridge.getInstance().loggedIn();
		}

		@NotNull
		@Override
		public RMap<String, RList<String>> getAuthHeaders(@NotNull HttpMethod method, @NotNull URI uri) {
			// Null when the bridge is unavailable or has no session ID; then no auth headers are
			// sent.
			String sessionID = SarahAccessBridge.isAvailable() ? SarahAccessBridge.getInstance().getVirtualSocket().getSessionID() : null;
			return sessionID != null ? IMap.of("Cookie", IList.of(sessionID)) : IMap.of();
		}

		@NotNull
		@Override
		public RMap<String, RList<String>> getAuthQueryParameters(@NotNull HttpMethod method, @NotNull URI uri) {
			return IMap.of();
		}
	}
	
	/**
	 * Sets the avatar of the given actor from the current session ID, the UI language, the model locale and the user name.
	 */
	public static void setAvatar(@NotNull Actor actor) {
		// The avatar is keyed by the session ID. "language" is the UI document language and
		// "modelLocale" is the user data language.
		SarahAccessBridge sarahAccessBridge = SarahAccessBridge.getInstance();
		actor.setAvatar(
				Avatar.builder(SarahAccessBridge.getInstance().getVirtualSocket().getSessionID())
						.set(Avatar.property(LanguageTag.BEAM_INFO, "language"), UILocaleManager.getUILocale().getDocumentLanguageTag())
						.set(Avatar.property(LanguageTag.BEAM_INFO, "modelLocale"), LanguageTag.of(UILocaleManager.getInstance().getUserDataLanguage().stringValue()))
						.set(Avatar.property(Name.BEAM_INFO, "userName"), Name.of(sarahAccessBridge.getUserName()))
						.build());
	}
	
	@Override
	protected void executeStart() {
		// Order matters: the stage must be started before bridgeActor, and bridgeActor before any
		// connect, because connectAndRefresh sets its avatar.
		super.executeStart();
		startActorSync(bridgeActor);
		SarahAccessBridge sarahAccessBridge = SarahAccessBridge.getInstance();
		// The same listener instance is added on postLogin and removed on preLogoff, so the
		// removal matches the registration.
		ModelLocaleListener modelLocaleListener = this::refreshAvatar;
		sarahAccessBridge.addSarahConnectionListener(new SarahConnectionListener() {
			@Override public void postLogin() {
				connectAndRefresh();
				ModelLocaleManager modelLocaleManager = ModelLocaleManager.getInstance();
				if (modelLocaleManager instanceof SarahClientModelLocaleManager) {
					((SarahClientModelLocaleManager)modelLocaleManager).addListener(modelLocaleListener);
				}
			}
			
			@Override public void preLogoff() {
				ModelLocaleManager modelLocaleManager = ModelLocaleManager.getInstance();
				if (modelLocaleManager instanceof SarahClientModelLocaleManager) {
					((SarahClientModelLocaleManager)modelLocaleManager).removeListener(modelLocaleListener);
				}
			}
		});
		// A login that happened before the listener was registered fires no postLogin, so connect
		// and register the model-locale listener here.
		if (sarahAccessBridge.loggedIn()) {
			connectAndRefresh();
			ModelLocaleManager modelLocaleManager = ModelLocaleManager.getInstance();
			if (modelLocaleManager instanceof SarahClientModelLocaleManager) {
				((SarahClientModelLocaleManager)modelLocaleManager).addListener(modelLocaleListener);
			}
		}
	}

	@Override
	protected void executePrepareStop() throws InterruptedException {
		// Close the remote connection before the stage itself stops.
		disconnect();
		super.executePrepareStop();
	}
	
	/**
	 * Handles an unhandled failure by creating an Exception-Dialog for the given {@code cause},
	 * or by logging it if no UI is available.
	 *
	 * @param stage current actor-stage that got the exception and forwarded it.
	 * @param cause The exception or error that was thrown
	 */
	@Override
	protected void handleException(Stage stage, Throwable cause){
		// Only unhandled actor failures get reported; any other cause is ignored here.
		if (!(cause instanceof UnhandledFailureException)){
			return;
		}

		// Without a display no dialog can be created, so only log.
		if(GraphicsEnvironment.isHeadless()) {
			Logger.fatal(cause);
			return;
		}

		if(!UIController.isInstalled()){
			// no UI installed yet, only log it
			Logger.fatal(cause);
			return;
		}

		// The UI context is taken on the calling thread; the dialog itself is built and shown on
		// the Swing event thread.
		final UIContext uiContext = UIController.getInstance().getCurrentUIContainer().getUIContext();

		Runnable r = ()->LNExceptionDialogCreator.newDialog(uiContext)
				.withTitle(UIText.DE("Fehler"))
				.withMessage(VarChar.valueOf(cause.getMessage()))
				.withThrowable(cause)
				.show();

		SwingUtilities.invokeLater(r);
	}
	
	public void changeLanguage(@NotNull LanguageTag newLanguage) {
		// Precondition: the UI locale is already switched to newLanguage. This method only pushes
		// it into the avatars.
		assert newLanguage.equals(UILocaleManager.getUILocale().getDocumentLanguageTag());
		refreshAvatar();
	}
	
	/**
	 * Creates a {@link ActorLogConfig} that uses the root log level of the logback configuration for all log types.
	 */
	private static ActorLogConfig createLogConfig() {
		// With no logback root or no root level, the default ActorLogConfig is returned unchanged.
		final ActorLogConfig emptyActorLogConfig = new ActorLogConfig();
		//Trace: use the level from slf4j-config
		final LogbackConfigurable slf4jLogbackLogConfig = SarahClientConfig.getSarahClientConfigInstance().getSlfLoggerConfig().getLogbackConfigurable();
		if(slf4jLogbackLogConfig.getLogbackRoot() == null || slf4jLogbackLogConfig.getLogbackRoot().getLogLevel() == null) return emptyActorLogConfig;

		final LogRecord.Severity slf4jLogConfigSeverity = slf4jLogbackLogConfig.getLogbackRoot().getLogLevel().toSeverity();
		// Every log type gets the root severity.
		Arrays.stream(LogType.values()).forEach(logType -> emptyActorLogConfig.setSeverityOfType(slf4jLogConfigSeverity, logType));

		// Must come after the loop, or the loop would overwrite the DEFECT setting.
		emptyActorLogConfig.setSeverityOfType(LogRecord.Severity.GREEN_FLAG, LogType.DEFECT);

		return emptyActorLogConfig;
	}

	/**
	 * Proper connect if {@link SarahClientConfig} is initialized.
	 */
	private void connect2() {
		// No-op while a connection exists, so repeated logins don't open a second one.
		if (connection!=null) return;
		try {
			final HTTPHost httpConnectionHost = SarahClientConfig.getSarahClientConfigInstance().getHttpHost();
			final HttpStageConnectionBuilder streamingConnectionBuilder = HttpStageConnection
					.create(httpConnectionHost.getHost(), httpConnectionHost.getPort(), "stage", httpConnectionHost.isSSL(), this::getStage)
					.proxySettings(SarahClientConfig.getSarahClientConfigInstance().getLnProxyConfig().toProxySettings())
					.remoteStageAlias("LNFOS");

			// Boolean.getBoolean is true only if the system property equals "true", ignoring case.
			// Otherwise the preferred type is used.
			final DuplexConnection.ConnectionType connectionType = Boolean.getBoolean(FORCE_LONG_POLLING_PROPERTY) ? DuplexConnection.ConnectionType.LONG_POLLING : DuplexConnection.ConnectionType.PREFERRED;

			this.connection = streamingConnectionBuilder
					.connectionType(connectionType)
					.exceptionHandler(new ExceptionRetryHandler(connectionController, httpConnectionHost))
					.authenticate(new BridgeSessionAuthenticator())
					.connect();
		} catch (ClientException e) {
			// On failure the connection stays null, and the next connectAndRefresh tries again.
			Logger.fatal(e);
		}
	}
	
	private void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	
	private String describeConnectionType() {
		if (connection != null) {
			DuplexConnection.ConnectionType connectionType = connection.getConnectionType();
			if (connectionType != null) {
				return "connectionType: " + connectionType;
			}
		}
		// Empty when not connected or the connection type is unknown.
		return "";
	}
	
	private void connectAndRefresh() {
		// Connect first, then refresh the avatars.
		connect2();
		refreshAvatar();
	}
	
	private void refreshAvatar() {
		// The cinema's actor is updated on its own pulse, because setAvatar is applied to
		// Actor.current() there. This assumes at least one cinema exists.
		if (!GraphicsEnvironment.isHeadless()) {
			// refresh the avatar of the cinema's actor; there is no cinema in a headless environment
			Cinema.cinemas().first().runOnPulse(() -> setAvatar(Actor.current()));
		}

		setAvatar(bridgeActor);
	}
}
