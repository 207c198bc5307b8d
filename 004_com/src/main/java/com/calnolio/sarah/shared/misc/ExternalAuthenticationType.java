/*
 * Enumerates external authentication methods, each with a display label, an optional identifier
 * and a flag that tells whether an email attribute is required. toString renders the label for
 * display.
 */
package com.calnolio.sarah.shared.misc;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * A type of external Authentication.
 * It has a label which is displayed in the client, eg. within the edit mask.
 */
public enum ExternalAuthenticationType {
  /**
   * KERBEROS and JAAS_SSO have no identifier, so getId returns null for them, and neither requires
   * an email attribute.
   */
  KERBEROS(UIText.DE("Kerberos"), null,false),
  JAAS_SSO(UIText.DE("JAAS (SSO-Token)"),null, false),
  AZURE(UIText.DE("Azure Active Directory"), "azure",true),
  SAML20(UIText.DE("SAML 2.0"), "saml",true);

  private final UIText displayName;
  private final String identifier;
  private final boolean emailRequired;

  ExternalAuthenticationType(@NotNull final UIText displayName, String identifier, final boolean requiresEmailAttribute) {
    this.displayName = displayName;
    this.emailRequired = requiresEmailAttribute;
    this.identifier = identifier;
  }

  public boolean requiresEmail() {
    return emailRequired;
  }

  public String getId() {
    return identifier;
  }

  @Override
  public String toString() {
    // Casting to Data selects that overload of toDisplayString for rendering the label.
    return DisplayDataFormatContextManager.toDisplayString((Data) displayName);
  }

}
