/*
 * Serializable outcome of one backup: the model key it concerns, an error message and a flag that
 * tells whether it failed. All three are fixed in the constructor.
 */
package com.calnolio.sarah.shared.misc;

import java.io.Serializable;

import ln.base_data.Data;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Returned when a backup is successfully or unsuccessfully executed.
 */
public class BackupResult implements Serializable {

  private final Data errorMessage;
  private final ModelKey modelKey;
  /**
   * Failure is signalled by this flag alone. errorMessage is declared non-null even when error is
   * false.
   */
  private final boolean error;

  public BackupResult(ModelKey modelKey, @NotNull  Data errorMessage, boolean error) {
    this.modelKey = modelKey;
    this.errorMessage = errorMessage;
    this.error = error;
  }

  public ModelKey getModelKey() {
    return modelKey;
  }

  @NotNull
  public Data getErrorMessage() {
    return errorMessage;
  }

  public boolean isError() {
    return error;
  }
}
