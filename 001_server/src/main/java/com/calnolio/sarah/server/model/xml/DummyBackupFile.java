/*
 * A BackupFile whose add methods discard their input and whose createFile returns null. addFile
 * and createXMLWriter hand out writers over a stream that drops every byte. The super constructor
 * still runs with null values, so initTempDirs creates a fresh root temp dir and its two
 * subdirectories.
 */
package com.calnolio.sarah.server.model.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import ln.xml.LNElement;
import ln.xml.LNXMLStreamException;
import ln.xml.LNXMLStreamWriter;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link BackupFile} that in fact does nothing. this can be used whenever
 * you have to provide a {@link BackupFile} but you do not actually use it.
 */
public class DummyBackupFile extends BackupFile {
   public DummyBackupFile() {
      super(null, null, (byte[]) null, null);
   }

   /**
    * No archive is produced; callers receive null instead of a file.
    */
   public File createFile() throws IOException {
      return null;
   }

   public void addContainerFile(File file, boolean deleteAfterUse) {
   }

   public void addChangeEventFile(File changeEventFile) {}

   public synchronized void addXMLFile(LNElement xmlFile) {}

   public OutputStream addFile(@Nullable String subfolder, String fileName) {
      return new NullOutputStream();
   }

   /**
    * startDocument is still called, so callers can write as usual. The writer's stream is not
    * registered in openStreams, and no entry is added.
    */
   synchronized LNXMLStreamWriter createXMLWriter(String name, LNElement rootElement) {
      try {
         OutputStream targetStream = new NullOutputStream();
         LNXMLStreamWriter newWriter = new LNXMLStreamWriter(targetStream);
         newWriter.startDocument(rootElement);
         return newWriter;
      } catch (LNXMLStreamException e) {
         throw new IllegalStateException(e.getClass().getName() + ": " + e.getMessage());
      }
   }

   /**
    * Every write overload discards its bytes, and flush and close keep the no-op behaviour
    * inherited from OutputStream.
    */
   public static class NullOutputStream extends OutputStream {
      public void write(byte[] b, int off, int len) {}

      public void write(int b) {}

      public void write(byte[] b) throws IOException {}
   }
}
