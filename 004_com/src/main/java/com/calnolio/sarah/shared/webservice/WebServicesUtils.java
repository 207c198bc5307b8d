package com.calnolio.sarah.shared.webservice;

import java.net.InetAddress;

import org.jetbrains.annotations.NotNull;

/** Utility class for constructing urls for endpoints exposed trough web services. */
public final class WebServicesUtils {
  private WebServicesUtils() {
    // not allowed to instantiate
  }

  /**
   * Gets the base URL to a web service.
   *
   * <p>This is a URL with no relative path component.
   *
   * @param port  The port on which the web service exposes its API.
   * @return The base URL to the web service on the specified port.
   */
  public static @NotNull String baseUrl(final int port) {
    return String.format("http://%s:%d", InetAddress.getLoopbackAddress().getHostAddress(), port);
  }
}
