/*
 * Mutable, serializable name/value pair for an authentication parameter. Both fields can be
 * reassigned through setters after construction.
 */
package com.calnolio.sarah.shared.misc;

import java.io.Serializable;

public class AuthenticationParameterContainer implements Serializable {

  private String parameter;
  private String value;

  /**
   * The value stays null until it is set through the two-argument constructor or setValue.
   */
  public AuthenticationParameterContainer(String parameter) {
    this.parameter = parameter;
  }

  public AuthenticationParameterContainer(String parameter, String value) {
    this.parameter = parameter;
    this.value = value;
  }

  public String getParameter() {
    return parameter;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
