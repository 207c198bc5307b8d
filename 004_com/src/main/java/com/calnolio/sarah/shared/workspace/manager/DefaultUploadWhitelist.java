package com.calnolio.sarah.shared.workspace.manager;

import java.util.ArrayList;
import java.util.List;

import ln.base_util.Immutable;

/**
 * Default whitelist for the sarah upload.
 */
@Immutable
public final class DefaultUploadWhitelist {
  /** Default list of allowed upload file extensions. */
  private static final List<String> whitelist = List.of("PDF", "XLSX", "XLS", "DOC", "DOCX", "PPT", "PPTX", "RTF", "TXT");

  /**
   * Returns <code>ArrayList</code> copy of the default whitelist.
   * @return  The default list of allowed upload file extensions.
   */
  public static List<String> asList() {
    // Each call returns a new mutable copy, so callers can change it without touching the default
    // list, which List.of keeps unmodifiable.
    return new ArrayList<>(whitelist);
  }

  /**
   * Returns the integer value representing the number of elements in the default whitelist.
   * @return  The size of the default whitelist.
   */
  public static int getSize() {
    return whitelist.size();
  }
}
