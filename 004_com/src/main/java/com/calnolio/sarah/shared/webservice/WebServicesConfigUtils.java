package com.calnolio.sarah.shared.webservice;

/** Utility class for getting the common config parameters that concern web services. */
public final class WebServicesConfigUtils {
  /** System property to decide whether an https URL is required for the service provider. */
  private static final String IGNORE_HTTPS_REQUIREMENT_PROPERTY =
      "com.calnolio.web-services.ignore-https-requirement";

  private WebServicesConfigUtils() {
    // not allowed to instantiate
  }

  /**
   * Determines whether it's required for web services to be loaded exclusively via https.
   *
   * @return True if web services don't have to be loaded exclusively via an https URL.
   *         False otherwise, which means the provided web service URL should start with https.
   */
  public static boolean ignoreHttpsRequirementForWebServices() {
    // The default is true, so the https requirement is ignored unless the property is set; any
    // value other than "true" (case ignored) enforces it.
    return Boolean.parseBoolean(System.getProperty(IGNORE_HTTPS_REQUIREMENT_PROPERTY, "true"));
  }
}
