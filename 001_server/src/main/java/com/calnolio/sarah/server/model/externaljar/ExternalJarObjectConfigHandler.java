/*
 * Reads an XML configuration file into ExternalJarObject instances, one for each child element of
 * the root. Each child supplies a uuid, a name (used as the version string), a bitsVersion, a
 * fileNameOnServer and a checkSum, and missing values fall back to defaults before the object is
 * built. The object's file name and optional checksum are then set. The method is static and
 * synchronized on the class, so concurrent loads run one at a time.
 */
package com.calnolio.sarah.server.model.externaljar;

import com.calnolio.sarah.shared.container.imdb.BitsVersion;
import com.calnolio.sarah.shared.datamodel.ExternalJarObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ExternalJarObjectConfigHandler {
    
    
    /**
     * This method loads the information from the given config file and builds a list
     of {@link ExternalJarObject}.
     * @param file - external jar object file
     * @return a list of {@link ExternalJarObject} which have been loaded from the given file.
     * @throws IOException - io errors
     */
    public static synchronized List<ExternalJarObject> loadExternalJarObjectsFromConfig(File file) throws IOException
    {
        // The list keeps document order; a root with no children yields an empty list.
        List<ExternalJarObject> externalJarObjects = new ArrayList<>();

            {
                // A missing or unreadable file surfaces as the IOException thrown when the stream
                // is opened.
                LNElement element = XMLUtil.createXMLDocumentGetRoot(new FileInputStream(file), 
                                                                      true);

                
                // Every child of the root is treated as a jar entry, whatever its tag name.
                for(LNElement externalJarObjectElement :(List<LNElement>) (List) element.getChildren())
                {
                    // The uuid defaults to null when absent, and it also supplies the fallback
                    // server file name below.
                    final String uuid = XMLUtil.getString(externalJarObjectElement, "uuid", null);
                    final String versionString = XMLUtil.getString(externalJarObjectElement, 
                                                                   "name");
                    
                    // The bitsVersion defaults to ALL; a text that names no BitsVersion constant
                    // makes valueOf throw IllegalArgumentException, which ends the whole load.
                    final BitsVersion bitsVersion = BitsVersion.valueOf(XMLUtil.getString(externalJarObjectElement, 
                                                                                          "bitsVersion", 
                                                                                           BitsVersion.ALL.name()));
                    
                    String fileNameOnServer = XMLUtil.getString(externalJarObjectElement, "fileNameOnServer");
                    
                    if (StringUtil.isEmpty(fileNameOnServer))
                    {
                        
                        // Example: uuid abc with no fileNameOnServer gives abc.jar.
                        fileNameOnServer = uuid + ".jar" ;
                    }
                    
                    final String checkSum = XMLUtil.getString(externalJarObjectElement, "checkSum");
                    
                    final ExternalJarObject externalJarObject = new ExternalJarObject(uuid,
                                                                                      versionString,
                                                                                      bitsVersion
                                                                                     );
                    
                    try
                    {
                        
                        externalJarObject.setFileNameOnServer(fileNameOnServer);
                        
                        // An empty or missing checksum leaves the object's checksum unset instead
                        // of storing an empty value.
                        if (!StringUtil.isEmpty(checkSum))
                        {
                            externalJarObject.setCheckSum(checkSum);
                        }
                        
                    
                    }
                    catch (RuntimeException runtimeException)
                    {
                        throw runtimeException;
                    }

                    externalJarObjects.add(externalJarObject);
                }
            }
        return externalJarObjects;
    }
    
}
