/*
 * Holds file name helpers and cannot be instantiated. withExtensionOf appends originalFilename's
 * extension to filename unless filename already ends with it.
 */
package com.calnolio.sarah.client.communication.file;

public class FileUtil
{
    private FileUtil()
    {
        throw new AssertionError("snh: This class is not meant to be instantiated!");
    }

    static String withExtensionOf(String filename, String originalFilename)
    {
        // The extension starts at the last dot; a name without a dot makes substring(-1) throw.
        int index = originalFilename.lastIndexOf(".");
        String extension = originalFilename.substring(index);
        if (filename.contains("."))
        {
            if (filename.endsWith(extension))
            {
                return filename;
            }
            else
            {
                return filename + extension;
            }
        }
        else
        {
            return filename + extension;
        }
    }
}
