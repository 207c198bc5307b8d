/*
 * Holds the result of an update check, which is either an error message or a list of available
 * versions, each tagged with a state. It moves this result through a line-based UTF-8 format. The
 * server side fills it with setErrorMessage or addSoftwareVersion and serializes it with
 * toByteArray. The client side rebuilds it through the byte-array constructor, which runs
 * parseContent. isLegacyVersion decides from the requesting version's major, minor and build day
 * whether state lines are written.
 */
package com.calnolio.sarah.shared.update;

import com.calnolio.lisa.update.StatedSoftwareVersion;
import com.calnolio.lisa.util.SVNRevisionIDLegacyHandler;
import com.calnolio.lisa.util.SoftwareVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.time.point.Date;
import ln.base_util.EncodingUtil;
import ln.base_util.LNStringTokenizer;

public class UpdateState {

  private static final String FORMAT_VERSION = "v1";

  // --- legacy related
  public static boolean isLegacyVersion(SoftwareVersion softwareVersion) {
    // Majors above 9, and the 9.0, 9.1 and 9.99 lines, are legacy only if built before their
    // cutoff day. Every other version, such as 9.2 or any major below 9, counts as legacy.
    final int majorVersion = softwareVersion.getMajorVersion();
    final int minorVersion = softwareVersion.getMinorVersion();
    if (majorVersion > 9) {
      return softwareVersion.getBuildDay().compareTo(LEGACY_CUTOFF_10_PLUS) < 0;
    }
    if (majorVersion == 9) {
      if (minorVersion == 0) {
        return softwareVersion.getBuildDay().compareTo(LEGACY_CUTOFF_9_0) < 0;
      } else if (minorVersion == 1) {
        return softwareVersion.getBuildDay().compareTo(LEGACY_CUTOFF_9_1) < 0;
      } else if (minorVersion == 99) {
        return softwareVersion.getBuildDay().compareTo(LEGACY_CUTOFF_9_99) < 0;
      }
    }
    return true;
  }

  private static final Date LEGACY_CUTOFF_9_0 = Date.valueOf(2014, 1, 20);
  private static final Date LEGACY_CUTOFF_9_1 = Date.valueOf(2014, 1, 20);
  private static final Date LEGACY_CUTOFF_9_99 = Date.valueOf(2014, 1, 20);
  private static final Date LEGACY_CUTOFF_10_PLUS = Date.valueOf(2014, 1, 15);

  /**
   * Kept in insertion order, which is the order toByteArray writes; getAvailableVersions sorts
   * only a copy.
   */
  private List<StatedSoftwareVersion> availableVersions = new ArrayList<>();
  private String errorMessage;

  public UpdateState() {
    // for later filling
  }

  public UpdateState(byte[] data) {
    parseContent(data);
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public void addSoftwareVersion(StatedSoftwareVersion version) {
    availableVersions.add(version);
  }

  public boolean isError() {
    return errorMessage != null;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public List<StatedSoftwareVersion> getAvailableVersions() {
    List<StatedSoftwareVersion> result = new ArrayList<>(availableVersions);
    Collections.sort(result);

    return result;
  }


  /*
   * Our content looks like this:
   *
   * v1\n
   * ok\n
   * <version>\n
   * <state>\n
   * <version>\n
   * <state>
   *
   * For legacy versions the state lines are left out.
   */
  public byte[] toByteArray(SoftwareVersion ourVersion, SVNRevisionIDLegacyHandler idHandler) {
    final StringBuilder result = new StringBuilder(FORMAT_VERSION + "\n");

    if (isError()) {
      result.append("error").append("\n");
      result.append(getErrorMessage());
    } else {
      result.append("ok").append("\n");

      // Non-legacy readers get a state line after each version, so two versions give v1, ok,
      // version, state, version, state, with no trailing newline. Legacy readers get only the
      // version lines.
      boolean outputPatchlevel = !isLegacyVersion(ourVersion);

      for (int i = 0; i < availableVersions.size(); i++) {
        StatedSoftwareVersion statedVersion = availableVersions.get(i);
        final SoftwareVersion availableVersion = statedVersion.getSoftwareVersion();
        // Each version is written in a persistent form chosen for the requesting version, with
        // help from the revision id handler.
        result.append(availableVersion.toPersistent(ourVersion, idHandler));
        if (outputPatchlevel) {
          result.append("\n").append(statedVersion.getState().name());
        }
        if (i < availableVersions.size() - 1) {
          result.append("\n");
        }
      }
    }

    return EncodingUtil.toByteArrayUTF8(result.toString());
  }

  private void parseContent(byte[] data) {
    String s = EncodingUtil.fromByteArrayUTF8(data);
    LNStringTokenizer tok = new LNStringTokenizer(s, "\n");

    final String formatVersion = tok.nextToken();
    // A format mismatch only adds a note to errorMessage, and parsing goes on with the status
    // line.
    if (!formatVersion.equals(FORMAT_VERSION)) {
      errorMessage = (errorMessage == null ? "" : errorMessage)
          + "\n Version mismatch. Tried to read version: " + formatVersion + " but expected: " + FORMAT_VERSION;
    }

    final String status = tok.nextToken();
    if (status.equals("error")) {
      // concat all the tokens again to one string
      StringBuilder msg = new StringBuilder(tok.nextToken());
      // The tokenizer split the message at newlines, so its pieces are joined back with newlines.
      while (tok.hasMoreTokens()) {
        msg.append("\n").append(tok.nextToken());
      }
      errorMessage = msg.toString();
    } else {
      // status is ok
      String version;
      String statusString;
      while (tok.hasMoreTokens()) {
        version = tok.nextToken();
        // Tokens are consumed in pairs, with the second naming a StatedSoftwareVersion.State
        // constant, matching the state lines toByteArray writes.
        statusString = tok.nextToken();
        addSoftwareVersion(new StatedSoftwareVersion(SoftwareVersion.fromPersistent(version), StatedSoftwareVersion.State.valueOf(statusString)));
      }
    }
  }

}
