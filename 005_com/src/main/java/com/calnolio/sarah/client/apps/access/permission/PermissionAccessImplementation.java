/*
 * Lets an app add permissions and check whether it holds one. Adding forwards to the permissions
 * API of the apps actor API, and checking reads the permission store from the session information
 * of the access bridge's virtual socket. Both methods take the app OID from the context provider's
 * AppContext on every call, so the provider must hold AppContext. addAppPermission also needs
 * YouniversalAppsActorApi.
 */
package com.calnolio.sarah.client.apps.access.permission;

import com.calnolio.actor.async.Promise;
import com.calnolio.api.permission.PermissionAccess;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.permission.PermissionStore;
import com.calnolio.platform_api.PlatformUtils;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.util.Objects;

import ln.base_data.permission.Permission;

public class PermissionAccessImplementation implements PermissionAccess
{
	private final ContextProvider contextProvider;


	public PermissionAccessImplementation(ContextProvider contextProvider)
	{
		this.contextProvider = contextProvider;
	}

	@Override
	public Promise<Void> addAppPermission(String appConfigID, String permissionName, PermissionType permissionType)
	{
		return contextProvider.get(YouniversalAppsActorApi.class).permissions().addAppPermission(
				contextProvider.get(AppContext.class).getYouniversalAppOid(), appConfigID, permissionName,
				permissionType);
	}

	@Override
	public boolean hasPermission(String permissionName, boolean error)
	{
		// Throws NullPointerException when the session holds no permission store, instead of
		// reporting the permission as not granted.
		PermissionStore permissionStore = Objects.requireNonNull(SarahAccessBridge.getInstance().getVirtualSocket()
				.readSessionInformation().getPermissionStore());

		// PlatformUtils combines the name with the app OID before the lookup. The error flag goes
		// to createPermission unchanged, and the permission carries the type tag APP_PERMISSION.
		var namedPermission = Permission.createPermission(error, PlatformUtils.createPermissionName(
				contextProvider.get(AppContext.class).getYouniversalAppOid(), permissionName), "APP_PERMISSION");

		return permissionStore.grantsPermission(namedPermission);
	}
}
