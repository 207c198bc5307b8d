/*
 * SOAP response listing backup files, used both to write a listing and to read one back. The
 * file-based constructor writes one remote_backup_file element per file. Each element holds the
 * path relative to the backup directory, a file share key, the size, the modification time, a
 * folder flag and, for non-empty regular files, a checksum. The element-based constructor reads
 * those elements into RemoteFile objects. A receiver can compare each RemoteFile against a local
 * file with matchesChecksum, which uses the same checksum routine as the writer.
 */
package com.calnolio.sarah.server.model.remotebackup;

import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.filehandling.FileChecksumManager;
import com.calnolio.lisa.web.soap.SOAPException;
import com.calnolio.lisa.web.soap.WebServiceResponse;
import com.calnolio.sarah.server.web.FileShareManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public final class       RemoteBackupListSOAPBodyElement
             extends     WebServiceResponse
{
    public static final String     FILE = "file";
    private static final String            REMOTE_FILE_ELEMENT = "remote_backup_file";
    private static final String            CHECKSUM_ATTRIBUTE = "checksum";
    private static final String            KEY_ATTRIBUTE = "key";
    private static final String            TOTAL_SIZE_ATTRIBUTE = "totalSize";
    private static final String            LAST_MODIFIED_ATTRIBUTE = "lastModified";
    private static final String            IS_FOLDER_ATTRIBUTE = "isFolder";

    /**
     * Only the element-based constructor fills this list; an instance built from files returns an
     * empty list from getRemoteFiles.
     */
    private final List<RemoteFile>        remoteFiles = new ArrayList<>();

    public RemoteBackupListSOAPBodyElement(final byte createdBy,
                                           final File backupDir,
                                           final List<File> files)
                                    throws SOAPException
    {
        super(RemoteBackupFileWebService.REALM, RemoteBackupFileWebService.REQUEST_BACKUP_LIST_FUNCTION, createdBy);
           
        String fileShareURLKey;
        for (final File file : files)
        {
            final LNElement fileElement = new LNElement(REMOTE_FILE_ELEMENT);
            // Example: backupDir /b and file /b/x/y.zip give x/y.zip, so each file must lie under
            // backupDir.
            fileElement.setAttribute(FILE, file.getAbsolutePath().substring(backupDir.getAbsolutePath().length()+1)); // +1 to remove leading "/" to give relative path only
            fileShareURLKey = FileShareManager.getInstance().createDefaultFileShareURLPart(file);
            fileElement.setAttribute(KEY_ATTRIBUTE, fileShareURLKey);
            // Size and time are written as text through XMLUtil and read back with getLong in
            // RemoteFile.
            fileElement.setAttribute(TOTAL_SIZE_ATTRIBUTE, XMLUtil.toString(file.length()));
            fileElement.setAttribute(LAST_MODIFIED_ATTRIBUTE, XMLUtil.toString(file.lastModified()));
            fileElement.setAttribute(IS_FOLDER_ATTRIBUTE, XMLUtil.toString(file.isDirectory()));
            
            String checksum;
            
            try
            {
                
                // Directories never get a checksum, and computeFileChecksum returns null for empty
                // files, so in both cases the attribute is omitted.
                checksum = (file.isDirectory() ? null : computeFileChecksum(file));
                    
            
            }
            catch (IOException iOEE)
            {
                // A checksum failure on any single file aborts the whole listing.
                throw new SOAPException(iOEE);
            } 
            
            if(checksum != null)
            {
                fileElement.setAttribute(CHECKSUM_ATTRIBUTE, XMLUtil.toString(checksum));
            }
            
            getXMLElement().addChild(fileElement);
        }
    }

    public RemoteBackupListSOAPBodyElement(final LNElement messageElement)
                                    throws SOAPException
    {
        super(messageElement);
        readRemoteFiles(messageElement);
    }
    
    public List<RemoteFile> getRemoteFiles()
    {
        return CollectionUtil.unmodifiableList(remoteFiles);
    }
    


    /**
     * Shared by the writer and by matchesChecksum, so both sides compute checksums the same way.
     */
    private static String computeFileChecksum(final File file)
                                       throws IOException
    {
        // A missing file also reports length 0, so it gets null here rather than an IOException.
        if (file.length()> 0) // zero size files get no checksum
        {
            try
            {
                
                return FileChecksumManager.getInstance().calculateChecksum(file);
            
            }
            catch (IOException iOEE)
            {
                throw iOEE;
            } 
        }
        else
        {
           return null ;
        }
    }

    private void readRemoteFiles(final LNElement remoteFilesElement)
    {
        
        // Only children named remote_backup_file are read, in document order.
        for (final LNElement fileElement : (List<LNElement>) (List) remoteFilesElement.getChildren(REMOTE_FILE_ELEMENT))
        {
            
            remoteFiles.add(new RemoteFile(fileElement));
        }
    }

    /**
     * Read-only view of one listed entry, built only from a parsed element.
     */
    public static final class RemoteFile
    {
        private final String       name;
        private final String checksum;
        private final String fileShareKey;
        private final long    totalFileSize;
        private final long    lastModified;
        private final boolean isFolder;

        private RemoteFile(final LNElement fileElement)
        {
            // A missing checksum attribute, written for directories and empty files, is stored as
            // null.
            if(XMLUtil.containsAttribute(fileElement, 
                                         CHECKSUM_ATTRIBUTE))
            {
                this.checksum = XMLUtil.getString(fileElement, CHECKSUM_ATTRIBUTE);
            }
            else
            {
                this.checksum = null;
            }
            
            this.name = XMLUtil.getString(fileElement, FILE);
            this.fileShareKey = XMLUtil.getString(fileElement, KEY_ATTRIBUTE);
            
            this.totalFileSize = XMLUtil.getLong(fileElement, TOTAL_SIZE_ATTRIBUTE);
            this.lastModified = XMLUtil.getLong(fileElement, LAST_MODIFIED_ATTRIBUTE);
            // When the folder flag is absent, a size of zero is taken to mean a folder.
            this.isFolder = XMLUtil.getBoolean(fileElement, IS_FOLDER_ATTRIBUTE, this.totalFileSize == 0 );
        }
        
       
        

        public long getLastModified()
        {
            return this.lastModified;
        }
        
        public long getTotalFileSize()
        {
            return this.totalFileSize;
        }
        
        public boolean isFolder()
        {
            return this.isFolder;
        }
        
        public String getName()
        {
            return name;
        }
        
        @Override
        public String toString()
        {
            return this.name;
        }
        
        public String getFileShareKey()
        {
            return this.fileShareKey;
        }
        
        /**
         * Returns false when checksumming the local file fails, instead of propagating the error.
         */
        public boolean matchesChecksum (File toBeChecked)
        {
            
            String otherCheckSum;
            try
            {
                
                otherCheckSum = RemoteBackupListSOAPBodyElement.computeFileChecksum(toBeChecked);
            
            }
            catch (IOException iOEE)
            {
                 return false;
            } 
            
            // An empty local file yields a null checksum, which is compared with this entry's
            // checksum through Util.equals.
            return Util.equals(otherCheckSum, this.checksum);
            
            
        }
        
        public String getChecksum()
        {
            return this.checksum;
        }
    }

}
