// Stand-in for the maker's library com.calnolio.app_descriptor: the description of an app (id, display name, description, integration type, version).
package com.calnolio.app_descriptor;

public class AppDescriptor {

	/** The identifier of an app. */
	public static final class AppId {

		public final String value;

		public AppId(String value) {
			this.value = value;
		}
	}

	private final AppId appId;
	private final String displayName;
	private final String description;
	private final com.calnolio.app_descriptor.AppIntegrationType appIntegrationType;

	public AppDescriptor(String appId, String displayName, String description, com.calnolio.app_descriptor.AppIntegrationType appIntegrationType) {
		this.appId = new AppId(appId);
		this.displayName = displayName;
		this.description = description;
		this.appIntegrationType = appIntegrationType;
	}

	private com.calnolio.app_base.context_provider.AppVersion version = com.calnolio.app_base.context_provider.AppVersion.of(1, 0, 0);

	/** The version of the app (1.0.0 unless set). */
	public com.calnolio.app_base.context_provider.AppVersion getVersion() {
		return version;
	}

	public java.lang.String getDisplayName() {
		return displayName;
	}

	public com.calnolio.app_descriptor.AppIntegrationType getAppIntegrationType() {
		return appIntegrationType;
	}

	public AppId getAppId() {
		return appId;
	}

	public java.lang.String getDescription() {
		return description;
	}
}
