package com.calnolio.sarah.server.config.proxy;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.ProxyPortParameter;
import com.calnolio.sarah.server.changeevent.parameter.ProxyServerParameter;
import com.calnolio.sarah.server.changeevent.parameter.ProxyUserParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_util.Util;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Controller class for diffing two instances of {@link ProxyConfig}
 * and creating {@link com.calnolio.sarah.server.changeevent.SystemChangeEventInfo}s.
 */
public class ProxyConfigController {

  /** The current configuration of the system. */
  private final ProxyConfig currentConfig;

  /** The ID of the system associated with the current configuration. */
  private final long systemId;

  /**
   * Default constructor.
   * @param currentConfig The current configuration of the system.
   * @param systemId The ID of the system associated with the current configuration.
   */
  public ProxyConfigController(@NotNull ProxyConfig currentConfig, long systemId) {
    this.currentConfig = currentConfig;
    this.systemId = systemId;
  }

  /**
   * Get the relevant change events by comparing with another {@link ProxyConfig} instance.
   *
   * @param compareConfig The other {@link ProxyConfig} instance to diff against.
   * @return A list of change events, or an empty list if no relevant differences were found.
   */
  @NotNull
  public List<SystemChangeEventInfo> getDifferenceComparedTo(@NotNull ProxyConfig compareConfig) {
    List<SystemChangeEventInfo> changeEvents = new ArrayList<>();

    // Check for a change of host/port combination
    if (!Util.equals(compareConfig.getManualProxyHost(), currentConfig.getManualProxyHost())
        || compareConfig.getManualProxyPort() != currentConfig.getManualProxyPort()) {
      List<ChangeEventParameter> params = new ArrayList<>();
      String host = (currentConfig.getManualProxyHost() != null) ?
          currentConfig.getManualProxyHost() : "\"\"";
      params.add(new ProxyServerParameter(host));
      params.add(new ProxyPortParameter(currentConfig.getManualProxyPort() + ""));
      changeEvents.add(newChangeEvent(
          1007, params));
    }

    // Check for a change of useProxyAuthentication
    if (compareConfig.isUseProxyAuthentication() != currentConfig.isUseProxyAuthentication()) {
      int changeEventID = (currentConfig.isUseProxyAuthentication())
          ? 1051 : 1052;
      changeEvents.add(newChangeEvent(changeEventID, Collections.emptyList()));
    }

    // Check for a change of userName
    if (!Util.equals(compareConfig.getUserName(), currentConfig.getUserName())) {
      String userName = (currentConfig.getUserName() != null) ? currentConfig.getUserName() : "";
      changeEvents.add(newChangeEvent(1007,
          Collections.singleton(new ProxyUserParameter(userName))));
    }

    // Check for a change of password
    if (passwordChanged(compareConfig.getPasswordCipher(), currentConfig.getPasswordCipher())) {
      changeEvents.add(newChangeEvent(1004,
          Collections.emptyList()));
    }

    return changeEvents;
  }

  private boolean passwordChanged(byte[] compare, byte[] current) {
    boolean compareEmpty = ArrayUtils.isEmpty(compare);
    boolean currentEmpty = ArrayUtils.isEmpty(current);

    if (compareEmpty && currentEmpty) {
      return false;
    } else {
      return !Util.equals(compare, current);
    }
  }

  /** Create a new {@link com.calnolio.sarah.server.changeevent.SystemChangeEventInfo} for
   * the controller's systemId in event category 22.
   * @param changeEventID the requested ID
   * @param parameters the parameters for this change event.
   * @return the newly created change event.
   */
  private SystemChangeEventInfo newChangeEvent(int changeEventID,
      Collection<ChangeEventParameter> parameters) {
    return new SystemChangeEventInfo(systemId, (short) 22,
        -12L, changeEventID, parameters);
  }

}
