package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Special navigation point with the client type key for the UI handling.
 * The lux:objectview type is not the key.
 */
public class ClientObjectNavigationPoint extends ObjectIDNavigationPoint {
  /**
   * type is passed through to the superclass as given.
   */
  public ClientObjectNavigationPoint(final String type, @NotNull final NameData name, final long objectID) {
    super(type, name, objectID);
  }

  public ClientObjectNavigationPoint(final InternalURL internalURL) {
    this(internalURL, Name.NIL);
  }

  /**
   * Takes type and object ID from the URL; the name is not part of the URL.
   */
  public ClientObjectNavigationPoint(final InternalURL internalURL, @NotNull final NameData name) {
    super(internalURL.getType(), name, internalURL.getObjectID());
  }

  /**
   * see ObjectIDNavigationPoint#getInternalURL()
   */
  @Override
  public InternalURL getInternalURL() {
    InternalURL internalURL =  super.getInternalURL();
    internalURL.putType(getSectionKey());
    return internalURL;

  }
}
