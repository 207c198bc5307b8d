package com.calnolio.sarah.admin.user;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.AbstractExplorerNodeDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminMiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.base_log.Logger;

/**
 * Section model of an administrator (a user of the server): the panel data the server keeps for the user, written
 * back as a whole on commit. A user whose "activated" is false is blocked.
 */
public class AdminUserDPSectionModel extends AbstractExplorerNodeDPSectionModel {

	@Override
	public void loadData() throws LoadDataException {
		node = (IdentifiableView) context.getCurrentExplorerNode();
		if (node == null) {
			return;
		}
		try {
			ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(node.getObjectID()).forEach(this::set);
		} catch (ServerAccessException e) {
			throw new LoadDataException(e);
		}
		// the loaded values do not count as user edits
		propHasChanged().set(false);
	}

	@Override
	protected void doAbortChanges() {
		try {
			loadData();
		} catch (LoadDataException e) {
			Logger.warning(Text.valueOf("error while loading data!"), e);
		}
	}

	/**
	 * Writes the user's data; a refusal of the server is shown and the commit reported as not done.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected boolean doCommitChanges() {
		final boolean activated = Boolean.TRUE.equals(get("activated"));
		final Object expiryDate = get("expiryDate");
		final Object userViewSettings = get("userViewSettings");
		final Object bagKeys = get("bagKeys");
		// the panel's field "Benutzername"
		final Object loginName = get("login_name");
		try {
			// a changed name is renamed as "Umbenennen" renames it, which refuses a name in use
			if (!String.valueOf(loginName).equals(String.valueOf((Object) get("name")))) {
				ServletAccess.get(AdminUserServlet.class).executeUpdateUserName(node.getObjectID(), Name.safeValueOf(String.valueOf(loginName)), false);
			}
			ServletAccess.get(AdminUserServlet.class).executeUpdateUser(
					node.getObjectID(),
					(NameData<Name>) loginName,
					new HashMap<>(getMap()),
					activated,
					!activated,
					Boolean.TRUE.equals(get("is_expired")),
					Boolean.TRUE.equals(get("timeBasedValidity")),
					expiryDate instanceof UTC ? (UTC) expiryDate : UTC.NIL,
					userViewSettings instanceof Map ? (Map<String, Object>) userViewSettings : new HashMap<>(),
					(UserAuthenticationProperties) get("externalAuthenticationData"),
					(UserPermissionStore) get("permissionStore"),
					bagKeys instanceof List ? new ArrayList<>((List<String>) bagKeys) : new ArrayList<>());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(context, e);
			return false;
		}
		return true;
	}
}
