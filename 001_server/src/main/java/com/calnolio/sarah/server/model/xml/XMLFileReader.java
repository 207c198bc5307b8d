/*
 * Loads the root element of one sub-model from a RestoreFile and validates its software version
 * against the running server. Call load once before getRootElement, getVersionID or
 * getRootLNElement; these throw IllegalStateException before load or after close. getReader
 * instead opens a streaming reader on the same sub-model and does not need load.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.web.update.UpdateValidator;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.user.server.XMLRootElementReader;

import java.io.IOException;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class XMLFileReader implements AutoCloseable, XMLRootElementReader {

	private RestoreFile restoreFile;
	private String subModelKey;
	private LNElement rootElement;

	public XMLFileReader(RestoreFile restoreFile,String subModelKey) {
		super();
		this.restoreFile = restoreFile;
		this.subModelKey = subModelKey;
	}
	
	@Override
	public XMLReader getReader() throws IOException {
		return restoreFile.createXMLReader(subModelKey);
	}
	
	public void load() throws IOException {
		// A second load without close in between fails instead of silently replacing the element.
		if (rootElement!=null) {
			throw new IllegalStateException("already loaded!");
		}
		rootElement = restoreFile.loadSubModelRootElement(subModelKey);
		validateVersion();
	}

	@Override
	public void close() {
		// Only drops the element, so load may be called again afterwards.
		rootElement=null;
	}
	
	@Override
	public @NotNull LNElement getRootElement() {
		if (rootElement==null) {
			throw new IllegalStateException("please load before!");
		}
		return rootElement;
	}

	@Override
	public LNElement getRootLNElement() {
		return getRootElement();
	}

	@Override
	public @NotNull String getVersionID() {
		return XMLUtil.getString(getRootElement(), "versionID");
	}

	public String getSubModelKey() {
		return subModelKey;
	}
	
	private void validateVersion() {
		// Version stamped into the file's root element, compared below with the running server's
		// own version.
		SoftwareVersion version = SoftwareVersion.fromPersistent(XMLUtil.getString(getRootElement(), "softwareVersion"));
		SoftwareVersion expected = VersionService.getSoftwareVersion();

		UITextBlock message = UITextBlock.NIL;
		// Rejects a newer version, and also an equal or older version with a later build day.
		// Equal versions built a day after the server are refused.
		if (version.compareTo(expected) > 0 || version.getBuildDay().compareTo(expected.getBuildDay()) > 0) {
			message = UITextBlock.textDE(
					"Die Datenbank kann nicht importiert werden, da die Version der XML-Datei (%1) aktueller ist als die Server-Version (%2).\nBitte aktualisieren Sie zunächst den Server.") //
					.param("%1", Text.safeValueOf(version.toString())) //
					.param("%2", Text.safeValueOf(expected.toString())) //
					.build();

		} else if (!expected.isValidImportVersion(version)) {
			// Covers older files that the running version does not accept as an import source.
			message = UpdateValidator.getInvalidImportString(version);
		}
		
		// A non-empty message throws only when the server config enables model version checks.
		// Otherwise the message is dropped and loading succeeds.
		if (!message.isNIL() && ServerConfig.getInstance().isCheckModelVersion()) {
			throw new IllegalUserActionException(message);
		}
		
	}

}
