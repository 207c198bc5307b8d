// Stand-in for the maker's library com.calnolio.platform_api: the API of the apps actor of a model; calls go in process to the actor registered at the address (none runs here, so they fail with NOT_FOUND unless one is registered).
package com.calnolio.platform_api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.platform_api.parameters.InstallationConfiguration;

public interface YouniversalAppsActorApi {

	Promise<Void> installApp(InstallationConfiguration configuration);

	Promise<Void> updateApp(long jarVersionId);

	Promise<Void> uninstallApp(long appRootObjectId);

	AppDetails appDetails();

	Permissions permissions();

	/** Reading installed apps. */
	interface AppDetails {
		Promise<InstalledYouniversalApp> getInstalledApp(long appRootObjectId);
	}

	/** The permissions that apps declare. */
	interface Permissions {
		Promise<Void> addAppPermission(long youniversalAppOid, String appConfigID, String permissionName,
				PermissionType permissionType);
	}

	/** The address of the apps actor of a model. */
	static ActorAddress createActorAddress(String modelKey) {
		return ActorAddress.of("youniversalapps/" + modelKey);
	}

	static YouniversalAppsActorApi of(ActorAddress address) {
		return new Proxy(address);
	}

	/** Hands the calls to the actor at the address (operation ids as the method names). */
	final class Proxy extends AbstractActorApiProxy implements YouniversalAppsActorApi, AppDetails, Permissions {

		Proxy(ActorAddress address) {
			super(address);
		}

		@Override
		public Promise<Void> installApp(InstallationConfiguration configuration) {
			return call("installApp", w -> w.write(configuration), null);
		}

		@Override
		public Promise<Void> updateApp(long jarVersionId) {
			return call("updateApp", w -> w.write(jarVersionId), null);
		}

		@Override
		public Promise<Void> uninstallApp(long appRootObjectId) {
			return call("uninstallApp", w -> w.write(appRootObjectId), null);
		}

		@Override
		public AppDetails appDetails() {
			return this;
		}

		@Override
		public Permissions permissions() {
			return this;
		}

		@Override
		public Promise<InstalledYouniversalApp> getInstalledApp(long appRootObjectId) {
			return call("appDetails.getInstalledApp", w -> w.write(appRootObjectId),
					r -> (InstalledYouniversalApp) r.read());
		}

		@Override
		public Promise<Void> addAppPermission(long youniversalAppOid, String appConfigID, String permissionName,
				PermissionType permissionType) {
			return call("permissions.addAppPermission", w -> {
				w.write(youniversalAppOid);
				w.writeString(appConfigID);
				w.writeString(permissionName);
				w.write(permissionType);
			}, null);
		}
	}
}
