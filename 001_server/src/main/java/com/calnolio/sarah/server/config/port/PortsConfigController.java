package com.calnolio.sarah.server.config.port;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.BindingPortToIPParameter;
import com.calnolio.sarah.server.changeevent.parameter.EnableHTTPParameter;
import com.calnolio.sarah.server.changeevent.parameter.EnableHTTPSParameter;
import com.calnolio.sarah.server.changeevent.parameter.HTTPPortParameter;
import com.calnolio.sarah.server.changeevent.parameter.HTTPSPortParameter;
import com.calnolio.sarah.server.changeevent.parameter.IPAddressParameter;
import com.calnolio.sarah.shared.SarahKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

/**
 * Controller class for diffing two port configurations
 * and creating {@link com.calnolio.sarah.server.changeevent.SystemChangeEventInfo}s.
 */
public class PortsConfigController {

  /** The current port configuration of the system. */
  private final Map<String, Object> currentConfig;

  /** The holder for all relevant change events. */
  private final List<SystemChangeEventInfo> changeEvents;

  /** The ID of the system to create the change events for. */
  private final long systemId;

  /**
   * Constructor for objects of class {@link PortsConfigController}.
   *
   * Change events accumulate in this instance, so a new instance
   * has to be created for each comparison.
   *
   * @param currentConfig The current port configuration of the system.
   * @param systemId The ID of the system to create the change events for.
   */
  public PortsConfigController(Map<String, Object> currentConfig, long systemId) {
    this.currentConfig = currentConfig;
    changeEvents = new ArrayList<>();
    this.systemId = systemId;
  }

  /**
   * Get the relevant change events by comparing with another port configuration.
   *
   * @param comparedConfig The other port configuration to diff against.
   * @return A list of change events, or an empty list if no relevant differences were found.
   */
  public List<SystemChangeEventInfo> getDifferenceComparedTo(Map<String, Object> comparedConfig) {
    compareBindingToIP(comparedConfig);
    compareIPAddress(comparedConfig);
    compareHttpEnabled(comparedConfig);
    compareHttpPort(comparedConfig);
    compareHttpsEnabled(comparedConfig);
    compareHttpsPort(comparedConfig);
    compareSslKeyStore(comparedConfig);
    return changeEvents;
  }

  private void compareBindingToIP(Map<String, Object> comparedConfig) {
    String compareIP = (String) comparedConfig.get("ipAddress");
    String currentIP = (String) currentConfig.get("ipAddress");
    boolean compareBinding = !Util.equals(compareIP, SarahKeys.DPSectionParams.PortsConfigDPSection.IP_NOT_SET);
    boolean currentBinding = !Util.equals(currentIP, SarahKeys.DPSectionParams.PortsConfigDPSection.IP_NOT_SET);
    if (!Util.equals(compareBinding, currentBinding)) {
      changeEvents.add(newChangeEvent(new BindingPortToIPParameter(currentBinding)));
    }
  }

  private void compareIPAddress(Map<String, Object> comparedConfig) {
    String compareIP = (String) comparedConfig.get("ipAddress");
    String currentIP = (String) currentConfig.get("ipAddress");
    if (!Util.equals(compareIP, currentIP)
        && !Util.equals(currentIP, SarahKeys.DPSectionParams.PortsConfigDPSection.IP_NOT_SET)) {
      changeEvents.add(newChangeEvent(new IPAddressParameter(currentIP)));
    }
  }

  private void compareHttpEnabled(Map<String, Object> comparedConfig) {
    Boolean compareEnabled = (Boolean) comparedConfig.get("httpEnabled");
    Boolean currentEnabled = (Boolean) currentConfig.get("httpEnabled");
    if (!Util.equals(compareEnabled, currentEnabled)) {
      changeEvents.add(newChangeEvent(new EnableHTTPParameter(currentEnabled)));
    }
  }

  private void compareHttpPort(Map<String, Object> comparedConfig) {
    int compareHttpPort = ((Number) comparedConfig.get("httpPort")).intValue();
    int currentHttpPort = ((Number) currentConfig.get("httpPort")).intValue();
    int compareHttpPortSelected = (isPortSpecified(compareHttpPort)) ?
        compareHttpPort : 80;
    int currentHttpPortSelected = (isPortSpecified(currentHttpPort)) ?
        currentHttpPort : 80;
    if (!Util.equals(compareHttpPortSelected, currentHttpPortSelected)) {
      changeEvents.add(newChangeEvent(new HTTPPortParameter(currentHttpPortSelected)));
    }
  }

  private void compareHttpsEnabled(Map<String, Object> comparedConfig) {
    Boolean compareEnabled = (Boolean) comparedConfig.get("httpsEnabled");
    Boolean currentEnabled = (Boolean) currentConfig.get("httpsEnabled");
    if (!Util.equals(compareEnabled, currentEnabled)) {
      changeEvents.add(newChangeEvent(new EnableHTTPSParameter(currentEnabled)));
    }
  }

  private void compareHttpsPort(Map<String, Object> comparedConfig) {
    int compareHttpsPort = ((Number) comparedConfig.get("httpsPort")).intValue();
    int currentHttpsPort = ((Number) currentConfig.get("httpsPort")).intValue();
    int compareHttpsPortSelected = (isPortSpecified(compareHttpsPort)) ?
        compareHttpsPort : 443;
    int currentHttpsPortSelected = (isPortSpecified(currentHttpsPort)) ?
        currentHttpsPort : 443;
    if (!Util.equals(compareHttpsPortSelected, currentHttpsPortSelected)) {
      changeEvents.add(newChangeEvent(new HTTPSPortParameter(currentHttpsPortSelected)));
    }
  }

  private void compareSslKeyStore(Map<String, Object> comparedConfig) {
    Boolean currentHttpsEnabled = (Boolean) currentConfig.get("httpsEnabled");
    byte[] compareSslKeyStore = (byte[]) comparedConfig.get("sslKeyStore");
    byte[] currentSslKeyStore = (byte[]) currentConfig.get("sslKeyStore");
    if (!Util.equals(compareSslKeyStore, currentSslKeyStore) && currentHttpsEnabled) {
      changeEvents.add(newSslChangeEvent());
    }
  }

  private boolean isPortSpecified(int port) {
    return port != 0;
  }

  private SystemChangeEventInfo newChangeEvent(ChangeEventParameter param) {
    return new SystemChangeEventInfo(systemId, (short) 22,
        -5L, 1007,
        Collections.singleton(param));
  }

  private SystemChangeEventInfo newSslChangeEvent() {
    return new
        SystemChangeEventInfo(systemId, (short) 22,
        -5L, 1047,
        Collections.emptyList());
  }

}
