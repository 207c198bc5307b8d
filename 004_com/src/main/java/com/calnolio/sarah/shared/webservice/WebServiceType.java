package com.calnolio.sarah.shared.webservice;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/** The type of a web service. */
public enum WebServiceType {
  /** The CalnoLio web service. */
  CALNOLIO_WEB(UIText.DE("CalnoLio.Web Server"), "/api/webservice/info", true);

  /** The name of the web service. */
  public final UIText name;
  /** The relative URL where the web service info object can be found. */
  public final String relativeWebServiceInfoUrl;
  /** Flag to decide whether the CSRF token cookie must be set. */
  public final boolean setCsrfTokenCookie;

  /**
   * The primary constructor.
   *
   * @param relativeWebServiceInfoUrl  See {@link #relativeWebServiceInfoUrl}.
   */
  WebServiceType(
      @NotNull final UIText name,
      @NotNull final String relativeWebServiceInfoUrl,
      final boolean setCsrfTokenCookie
  ) {
    // The relativeWebServiceInfoUrl must start with a /.
    if (!relativeWebServiceInfoUrl.startsWith("/")) {
      // Enum constants are built when the class initializes, so a bad path makes loading
      // WebServiceType itself fail with an ExceptionInInitializerError.
      throw new IllegalArgumentException("Relative web service info URL must start with a slash.");
    }
    this.name = name;
    this.relativeWebServiceInfoUrl = relativeWebServiceInfoUrl;
    this.setCsrfTokenCookie = setCsrfTokenCookie;
  }

  /**
   * Gets the full web service info URL.
   *
   * @param port  The port number on which the web service is reachable.
   * @return The full URL from where the web service info can be loaded.
   */
  public @NotNull String fullWebServiceInfoUrl(final int port) {
    return WebServicesUtils.baseUrl(port) + relativeWebServiceInfoUrl;
  }
}
