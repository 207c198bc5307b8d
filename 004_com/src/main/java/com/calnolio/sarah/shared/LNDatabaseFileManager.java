package com.calnolio.sarah.shared;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.ContextCipher;
import com.calnolio.lisa.util.EncryptionUtil;
import com.calnolio.lisa.util.filehandling.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import ln.base_io_old.WontCloseJarInputStream;
import ln.base_log.Logger;
import ln.base_util.EncodingUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class LNDatabaseFileManager
{


   // Key for files of format version 1.0
   private static final CipherResult version1Key = ContextCipher.fromBytes(new byte[16] /* placeholder key */);

   /**
    * Should only contain the static utility functions
    */
   private LNDatabaseFileManager()
   {
      throw new UnsupportedOperationException("Not meant to be instantiated!");
   }

   /**
    * Checks if the given file has the header bytes of the given format
    *
    * @param file   file to check
    * @param format format to check against
    * @return true, if the bytes are identical, false otherwise
    * @throws IOException if the file could not be read
    */
   public static boolean isLNFileFormat(File file, LNFileFormat format) throws IOException
   {
      return Util.equals(format.getStartBytes(), FileUtil.getFirstBytes(file, format.getStartBytes().length).getBytes());
   }

   /**
    * Opens the given file as a Jar InputStream (JarInputStream), decrypting its content according to the file header
    *
    * @return the decrypted and uncompressed jar stream
    * @throws IOException, if the file could not be read, in case of a version 1.0 file, the jarKey parameter will be ignored
    */
   @NotNull
   public static JarInputStream getJarInputStream(File file, byte[] jarKey) throws IOException
   {

      InputStream inputStream = new BufferedInputStream(new FileInputStream(file), 1048576);
      try
      {

         if (isLNFileFormat(file, LNFileFormat.VERSION_1_0))
         {
            // skip these byte "CalnoLio file type version 1.0"
            inputStream.read(LNFileFormat.VERSION_1_0.getStartBytes());
            // read the real file content from stream

            return new JarInputStream(EncryptionUtil.decryptedStream(inputStream, version1Key));
         }
      }
      catch(IOException e)
      {
         throw asIOException(e);
      }

      try
      {
         if (isLNFileFormat(file, LNFileFormat.VERSION_2_0))
         {
            //skip these byte "CalnoLio file type version 2.0"
            inputStream.read(LNFileFormat.VERSION_2_0.getStartBytes());
            //read the real file content (should be in jar format) from stream
            return new JarInputStream(EncryptionUtil.decryptedStream(inputStream, jarKey));
         }
      }
      catch(IOException e)
      {
         throw asIOException(e);
      }

      try
      {
         if (isLNFileFormat(file, LNFileFormat.LNCONF))
         {
            // skip these byte "LNCONF file version 1"
            inputStream.read(LNFileFormat.LNCONF.getStartBytes());
            // read the real file content from stream
            return new JarInputStream(EncryptionUtil.decryptedStream(inputStream, jarKey));
         }
      }
      catch(IOException e)
      {
         throw asIOException(e);
      }

      //treat as plain file in jar format
      return new JarInputStream(inputStream);
   }


   /**
    * Opens the given LNCONF file as a Jar InputStream that won't be closed, decrypting its content
    *
    * @return the decrypted and uncompressed jar stream
    * @throws IOException, if the file could not be read or is no LNCONF file
    */
   @NotNull
   public static WontCloseJarInputStream getNotClosingLNCONFJarInputStream(File file, byte[] jarKey) throws IOException
   {

      InputStream inputStream = new BufferedInputStream(new FileInputStream(file), 1048576);
      try
      {
         if (isLNFileFormat(file, LNFileFormat.LNCONF))
         {
            // skip these byte "LNCONF file version 1"
            inputStream.read(LNFileFormat.LNCONF.getStartBytes());
            // read the real file content from stream
            return new WontCloseJarInputStream(EncryptionUtil.decryptedStream(inputStream, jarKey));
         }
      }
      catch(IOException e)
      {
         throw asIOException(e);
      }

      throw new IOException("snh: invalid LNCONF file");
   }


   /**
    * Opens the given file as a Jar OutputStream, writes the format header and encrypts the bytes while writing.
    *
    * @param target    target file
    * @param key       key for the encryption
    * @param format    format for the file stream
    * @param appending if the output on existing files should be appended at the end
    * @return a properly setup jar output stream
    * @throws IOException, if something went wrong
    */
   @NotNull
   public static JarOutputStream getJarOutputStream(File target, byte[] key, LNFileFormat format, boolean appending) throws IOException
   {
      FileOutputStream fos = new FileOutputStream(target, appending);
      fos.write(format.getStartBytes());
      return new JarOutputStream(new BufferedOutputStream(new CipherOutputStream(fos, createCipher(Cipher.ENCRYPT_MODE, key))));
   }

   private static Cipher createCipher(int opMode, byte[] key)
   {
      try
      {
         SecretKeySpec secretKey = new SecretKeySpec(key, 0, 16, "AES");
         Cipher cipher = Cipher.getInstance("AES");
         cipher.init(opMode, secretKey);
         return cipher;
      }
      catch(Exception e)
      {
         Logger.fatal(e);
      }
      return null;
   }


   private static IOException asIOException(IOException e)
   {
      return e;
   }

   /**
    * Formats which are known to this file manager
    */
   public enum LNFileFormat
   {
      VERSION_1_0(EncodingUtil.toByteArrayUTF8("CalnoLio file type version 1.0")),
      VERSION_2_0(EncodingUtil.toByteArrayUTF8("CalnoLio file type version 2.0")),
      LNCONF(EncodingUtil.toByteArrayUTF8("LNCONF file version 1"));

      private final byte[] startBytes;

      LNFileFormat(byte[] startBytes)
      {
         this.startBytes = Arrays.copyOf(startBytes, startBytes.length);
      }

      /**
       * @return bytes which are the initial bytes of the given file type
       */
      public byte[] getStartBytes()
      {
         return startBytes;
      }
   }
}
