package com.calnolio.sarah.server.config.directory;

import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.DirectoryParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

/** Creates change events when the configured File server directory is modified. */
public class FileServerDirectoryConfigController {

  private final Map<String, Object> settings;
  private final long entityId;

  public FileServerDirectoryConfigController(Map<String, Object> settings, long entityId) {
    this.settings = settings;
    this.entityId = entityId;
  }

  /**
   * Determines if the File server Directory has changed. Depending on the settings in the admin GUI
   * zero up to two changeevents will be generated.
   *
   * @return the available change events
   */
  public List<SystemChangeEventInfo> getDifferenceComparedTo(Map<String, Object> oldSettings) {

    List<SystemChangeEventInfo> changeEvents = new ArrayList<>();
    // The cast unboxes, so a missing key throws NullPointerException and the value must be a Byte.
    byte oldFileServerDirMode = (byte) oldSettings.get("fileServerDirMode");
    byte newFileServerDirMode = (byte) settings.get("fileServerDirMode");
    // The key is spelled "fileSrverDir" and must match the settings map exactly.
    String oldServerDir = (String) oldSettings.get("fileSrverDir");
    String newServerDir = (String) settings.get("fileSrverDir");

    boolean changed =
        false; // this flag checks if the dir config was changed by the admin (smth. other than the
    // directory location)

    // check if file server directory fetch was disabled
    if (oldFileServerDirMode != 1
        && newFileServerDirMode == 1) {
      changeEvents.add(
          new SystemChangeEventInfo(
              entityId,
              (short) 22,
              -10L,
              1049,
              Collections.emptyList()));
    } else {
      // check if file server directory fetch was enabled
      changed =
          oldFileServerDirMode == 1
              && newFileServerDirMode != 1;
      if (changed) {
        changeEvents.add(
            new SystemChangeEventInfo(
                entityId,
                (short) 22,
                -10L,
                1048,
                Collections.emptyList()));
      }

      // whenever the admin changes the directory config (he changed the directory location,
      // activated the directory) we need to generate a change event
      if (!Util.equals(oldServerDir, newServerDir) || changed) {
        // The default only fills the event parameter; the settings map is left unchanged.
        if (newServerDir == null) {
          // No directory configured, so the default is used
          newServerDir = DirectoriesConfig.getDefaultFileServerDirectory().toString();
        }
        changeEvents.add(
            new SystemChangeEventInfo(
                entityId,
                (short) 22,
                -10L,
                1007,
                Collections.singleton(new DirectoryParameter(newServerDir))));
      }
    }
    return changeEvents;
  }
}
