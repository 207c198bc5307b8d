package com.calnolio.sarah.server.communication.framework.internal;

import java.util.Map;

import ln.base_lang.MultipleInstancesAllowedService;

import org.jetbrains.annotations.NotNull;

/**
 * Basic interface for providing specialized service implementations in the SARAH Communication Framework.
 */
public interface AccessProviderService<T extends Access> extends MultipleInstancesAllowedService {

  /**
   * Returns a map that knows how to create the access classes in this service.
   * 
   * @return a map with an identifier number mapped to a factory function for access classes. 
   */
  @NotNull
  Map<Integer, AccessCreator<T>> getAccessCreators();
}
