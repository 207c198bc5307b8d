package com.calnolio.sarah.shared.datamodel;

import java.io.Serializable;

/**
 * A datamodel object that identifies a custom login module on the server.
 * 
 */
public class JAASCustomUploadContainer implements Serializable
{

    /**
     * The file name and checksum are fixed at construction; only the upload key can change.
     */
    private String fileName;
    private String uploadKey;
	private String checksum;

    /**
     * The upload key stays null until setUploadKey is called.
     */
    public JAASCustomUploadContainer(String fileName, final String checksum)
    {
        this(fileName, checksum, null);
    }

    public JAASCustomUploadContainer(String fileName, final String checksum, String uploadKey)
    {
        this.fileName = fileName;
        this.checksum = checksum;
        this.uploadKey = uploadKey;
    }

    /**
     * The name of the uploaded file.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * The key identifying the upload.
     */
    public String getUploadKey()
    {
        return uploadKey;
    }

    public void setUploadKey(String key)
    {
        uploadKey = key;
    }

    /**
     * The checksum of the uploaded bits.
     */
    public String getChecksum()
    {
        return checksum;
    }
}
