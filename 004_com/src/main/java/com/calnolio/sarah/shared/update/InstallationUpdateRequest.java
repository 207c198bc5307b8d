package com.calnolio.sarah.shared.update;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job class that wraps all client information that is needed to update the installation the updated
 * software is reachable through.
 * <p/>
 * A <tt>null</tt> value for a field indicates that the containing information is not contained within this object
 * and therefore should be kept the same.
 */
public class InstallationUpdateRequest {

  /**
   * Both keys start null, meaning nothing is replaced until a setter is called. Once set, a key
   * cannot be put back to null through this class.
   */
  @Nullable private String jdkInstallationUploadKey = null;
  @Nullable private String swmUpdateUploadKey = null;

  /**
   * @return The key, as returned by a FileUploadResponse, to the JDK installer or <tt>null</tt> if no new
   * JDK is to be installed.
   */
  @Nullable
  public String getJdkInstallationUploadKey() {
    return jdkInstallationUploadKey;
  }

  /**
   * @return The key, as returned by a FileUploadResponse, to the SoftwareUpdate/Installation or <tt>null</tt> if no new
   * Software Update/Installation is to be installed.
   */
  @Nullable
  public String getSwmUpdateUploadKey() {
    return swmUpdateUploadKey;
  }

  /**
   * @param jdkInstallationUploadKey The key, as returned by a FileUploadResponse, to the JDK installer.
   */
  public void setJdkInstallationUploadKey(@NotNull String jdkInstallationUploadKey) {
    // Only non-null keys belong here, because null is reserved for "keep unchanged".
    this.jdkInstallationUploadKey = jdkInstallationUploadKey;
  }

  /**
   * @param swmUpdateUploadKey The key, as returned by a FileUploadResponse, to the SoftwareUpdate/Installation.
   */
  public void setSwmUpdateUploadKey(@NotNull String swmUpdateUploadKey) {
    this.swmUpdateUploadKey = swmUpdateUploadKey;
  }
}
