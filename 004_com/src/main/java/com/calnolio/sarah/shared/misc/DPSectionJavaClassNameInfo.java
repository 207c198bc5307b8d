package com.calnolio.sarah.shared.misc;

import java.io.Serializable;

/**
 * Transportable tuple of a string array of version dependend JV-Methode full qualified classnames for switching logic
 * in the client.
 */
public class DPSectionJavaClassNameInfo implements Serializable {
  /**
   * Stored as given. The caller and this object share the array, so later writes to it are visible
   * here.
   */
  private final boolean dynamic;
  private final String[] classNames;

  /**
   * Same as create(false, classNames).
   */
  public static DPSectionJavaClassNameInfo create(final String[] classNames) {
    return new DPSectionJavaClassNameInfo(false, classNames);
  }

  public static DPSectionJavaClassNameInfo create(final boolean dynamic, final String[] classNames) {
    return new DPSectionJavaClassNameInfo(dynamic, classNames);
  }

  private DPSectionJavaClassNameInfo(final boolean dynamic, final String[] classNames) {
    this.dynamic = dynamic;
    this.classNames = classNames;
  }

  public boolean isDynamic() {
    return dynamic;
  }

  public String[] getClassNames() {
    return classNames;
  }
}
