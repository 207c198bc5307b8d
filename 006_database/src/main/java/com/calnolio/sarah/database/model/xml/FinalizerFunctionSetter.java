/*
 * Callback that applies a value of type T together with an Identifiable context object.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;

public interface FinalizerFunctionSetter<T> {

  void set(T object, Identifiable ctxt);
  
}
