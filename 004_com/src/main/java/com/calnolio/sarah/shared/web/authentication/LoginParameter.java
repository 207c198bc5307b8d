package com.calnolio.sarah.shared.web.authentication;

/** The request parameters sent with the login URL. */
public enum LoginParameter {
  /**
   * Renaming a constant is harmless; changing its key string changes the parameter name the server
   * receives.
   */
  CLIENT_NONCE("cln"),
  DATABASE("db"),
  LANGUAGE("lang"),
  COUNTRY("country"),
  CLIENT_KNOWN_HOST("clh"),
  REQUEST_SESSION_TYPE("type");

  private final String key;

  LoginParameter(final String key) {
    this.key = key;
  }

  /** @return The actual key that is sent to the server. */
  public String key() {
    return key;
  }
}
