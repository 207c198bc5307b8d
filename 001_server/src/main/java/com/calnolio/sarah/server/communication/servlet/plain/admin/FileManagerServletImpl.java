/*
 * Lets admin clients create a directory tree and ask what exists at a path on the server's own
 * file system. Relative paths resolve against the server process's working directory, following
 * java.io.File.
 */
package com.calnolio.sarah.server.communication.servlet.plain.admin;

import com.calnolio.common.dom.taskmanagement.spi.PathExistenceState;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.FileManagerServlet;

import java.io.File;
import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class FileManagerServletImpl extends AbstractPlainServlet implements FileManagerServlet {

  public FileManagerServletImpl() {
  }

  @Override
  public boolean executeCreateDirectoryWithParentStructure(@NotNull String directoryPath)
  {
    try {
      // Missing parent directories are created too; an IOException is logged as a warning in the
      // form "ExceptionClass: message" and reported as false.
      FileSupport.createDirectoryWithParentStructure(new File(directoryPath));
      return true;
    }
    catch (IOException ex) {
      Logger.warning(
        (Data) (UITextBlock) (Object) UITextBlock.textGlobal("%1: %2")
          .param("%1", (Data) Text.safeValueOf(ex.getClass().getName()))
          .param("%2", LNException.getMessageDataFrom(ex)).build(), ex);
      return false;
    }
  }

  @Override
  public PathExistenceState executeGetPathExistenceState(@NotNull String path)
  {
    File file = new File(path);
    // Three outcomes are possible: for example "/tmp" gives PATH_EXISTS_AND_IS_DIRECTORY, an
    // existing regular file gives the non-directory state, and anything absent gives
    // PATH_DOESNT_EXIST.
    if(file.exists()) {
      return file.isDirectory()? PathExistenceState.PATH_EXISTS_AND_IS_DIRECTORY : PathExistenceState.PATH_EXISTS_AND_IS_NON_DIRECTORY;
    }
    else {
      return PathExistenceState.PATH_DOESNT_EXIST;
    }
  }
}
