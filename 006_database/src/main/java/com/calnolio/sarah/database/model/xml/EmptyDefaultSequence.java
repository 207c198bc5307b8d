/*
 * DefaultXMLSequence for a given file name whose restore and backup hooks do no work and return
 * true, whatever context or file they receive.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.io.IOException;

import ln.imdb.DatabaseException;

class EmptyDefaultSequence extends DefaultXMLSequence {

  EmptyDefaultSequence(String fileName) {
    super(fileName);
  }
  
  @Override
  protected boolean doExecuteRestore(XMLSequence.RestoreContext ctxt, RestoreFile file) throws IOException, DatabaseException {
    return true;
  }

  @Override
  protected boolean doExecuteBackup(XMLSequence.BackupContext ctx, BackupFile file) throws IOException,
          DatabaseException {
    return true;
  }
}
