/*
 * Writes one sub-model into a BackupFile, either as an in-memory element tree or as a stream.
 * setVersionID must be called first. Then getRootElement builds a tree that close hands to
 * addXMLFile, while getLNRootElement opens a streaming writer through createXMLWriter. Both roots
 * carry the server software version and the version ID. close handles the in-memory root when one
 * exists and otherwise ends the stream.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.user.server.XMLRootElementWriter;

import java.io.IOException;

import ln.xml.LNElement;
import ln.xml.LNXMLStreamException;
import ln.xml.LNXMLStreamWriter;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class XMLFileWriter implements XMLRootElementWriter {
    
    private BackupFile backupFile;
    private String rootElementName;
    private String versionID;
    
    private LNElement rootElement;
    
    private LNElement lnRootElement;
    private LNXMLStreamWriter lnXmlWriter;
    
    public XMLFileWriter(
    		BackupFile backupFile, 
    		String rootElementName) {
        super();
        this.backupFile = backupFile;
        this.rootElementName = rootElementName;
    }
    
    public @NotNull
    LNElement getRootElement() {
    	// Created lazily, so repeated calls return the same element until close clears it.
    	if (rootElement==null) {
    		if (versionID==null) {
    			throw new IllegalArgumentException("Set Version first!");
    		}
    		rootElement = new LNElement(rootElementName);
    		rootElement.setAttribute("softwareVersion", XMLUtil.toString(VersionService.getSoftwareVersion().toPersistent()));
    		rootElement.setAttribute("versionID",XMLUtil.toString(versionID));
    	}
        return rootElement;
    }
    
    public LNElement getLNRootElement() {
    	// Guarded on the writer, so createXMLWriter is called once per stream. After close, the
    	// next call opens a new stream.
    	if (lnXmlWriter==null) {
    		if (versionID==null) {
    			throw new IllegalArgumentException("Set Version first!");
    		}
    		lnRootElement = new LNElement(rootElementName,true);
    		lnRootElement.setAttribute("softwareVersion", XMLUtil.toString(VersionService.getSoftwareVersion().toPersistent()));
    		lnRootElement.setAttribute("versionID",XMLUtil.toString(versionID));
			lnXmlWriter = backupFile.createXMLWriter(rootElementName, lnRootElement);
    	}
		return lnRootElement;
	}
    
	public void setVersionID(@NotNull String versionID) {
		this.versionID = versionID;
	}

	@Override
	public void close() throws IOException {
		if (rootElement!=null) {
			backupFile.addXMLFile(rootElement);
			// Clearing the reference makes a second close do nothing for this root.
			rootElement = null;
			
		} else if (lnXmlWriter!=null) {
			try {
				// The stream exception is wrapped in IOException, the only checked exception close
				// declares.
				lnXmlWriter.endDocument(true);
			} catch (LNXMLStreamException e) {
				throw new IOException(e);
			}
			lnXmlWriter=null;
		}
	}

	@Override
	public String getSubModelKey() {
		return rootElementName;
	}

}
