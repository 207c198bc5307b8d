/*
 * Fills the model from the server info map "WebServicesConfig": the active flag, the HTTPS flag
 * and one port per WebServiceType. On commit, it sends the active flag and a port map back through
 * updateWebServicesConfig. Editing is allowed only when canActivate holds. That is true when
 * WebServicesConfigUtils says to ignore the HTTPS requirement, or when the server reports HTTPS
 * enabled.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.webservice.WebServiceType;
import com.calnolio.sarah.shared.webservice.WebServicesConfigUtils;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

public class WebServicesConfigDPSectionModel
		extends AbstractDPSectionModel {

	@Override
	protected boolean doCommitChanges() {
		if (!canActivate()) {
			// isOKEnterEditMode returns canActivate, so reaching a commit without it breaks that
			// rule and throws.
			throw new IllegalStateException("snh: Edit mode should not be available.");
		}
		try {
			boolean active = isWebServicesActive();
			// Each port is cast to NaturalFormattedNumber; loadData stores either the server's
			// value or such a default under every port key.
			Function<WebServiceType, Integer> mapper = type ->
					((NaturalFormattedNumber) get("webServicesPort_" + type.name())).intValue();
			// Builds one map entry per enum value, so every service type is always sent.
			Map<WebServiceType, Integer> portsMap = Arrays.stream(WebServiceType.values())
					.collect(Collectors.toMap(Function.identity(), mapper));

			getAccessBridge().getVirtualSocket().updateWebServicesConfig(active, portsMap);
			return true;
		} catch (ServerAccessException e) {
			// A server error is shown to the user and the commit reports failure by returning
			// false.
			LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Web-Server"), LNException.getMessageDataFrom(e));
		}
		return false;
	}

	@Override
	public boolean isShowPleaseWaitMessage() {
		// The wait message appears only when committing with web services switched on.
		return isWebServicesActive();
	}

	@Override
	public void loadData() throws LoadDataException {
		Map<?, ?> serverInfo = (Map<?, ?>) getAccessBridge().getVirtualSocket().getServerInfo("WebServicesConfig");
		set("webServicesActiveState", serverInfo.get("webServicesActiveState"));
		set("webServicesHttpsEnabled", serverInfo.get("webServicesHttpsEnabled"));

		/* Ports missing from the server info get consecutive defaults starting at 8080. */
		int port = 8080;
		// The default counter advances only for missing ports. If the first type is missing it
		// gets 8080; if the second is missing too it gets 8081. If the first is present and the
		// second missing, the second gets 8080.
		for (WebServiceType type : WebServiceType.values()) {
			String fieldName = "webServicesPort_" + type.name();
			Object portValue = serverInfo.get(fieldName);
			if (portValue == null) {
				portValue = new NaturalFormattedNumber(port++, false);
			}
			set(fieldName, portValue);
		}
		// Clears the change flag so the values just loaded do not count as user edits.
		propHasChanged().set(false);
	}

	@Override
	public boolean isOKEnterEditMode() {
		return canActivate();
	}

	@Override
	protected void doAbortChanges() {
		// Nothing to do.
	}

	@Override
	public void activate() {
		/* Nothing to do */
	}

	@Override
	public void deactivate() {
		/* Nothing to do */
	}

	@Override
	public void lockPanelData() throws LockingException {
		/* Nothing to do */
	}

	@NotNull
	private static SarahAccessBridge getAccessBridge() {
		// The bridge is fetched inside a privileged action.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	private boolean isWebServicesActive() {
		return get("webServicesActiveState");
	}

	boolean canActivate() {
		// Short-circuits: when the requirement is ignored, the HTTPS key is not read at all.
		return WebServicesConfigUtils.ignoreHttpsRequirementForWebServices() || this.<Boolean>get("webServicesHttpsEnabled");
	}
}
