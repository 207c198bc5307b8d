// Stand-in for the maker's library com.calnolio.lisa.config: an application configuration kept as an XML file in the user's home directory, read when the application starts it and written when it stops.
package com.calnolio.lisa.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.UILocaleManager.UILocaleSettingID;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import ln.base_data.i18n.UIText;
import ln.base_log.Logger;
import ln.xml.LNElement;

public abstract class FileApplicationConfig extends ApplicationConfig implements ln.application.ApplicationComponent {

	/** Started with the application: reads the configuration file. */
	@Override
	public void start() {
		load();
	}

	@Override
	public void prepareStop() {
	}

	/** Stopped with the application: writes the configuration file. */
	@Override
	public void stop() {
		save();
	}

	@Override
	public String getStatus() {
		return String.valueOf(getConfigFile());
	}

	/** Writes an element tree to a file; a failure is thrown as UncheckedIOException. */
	public interface ConfigSaver {
		void saveConfig(LNElement element, File file);
	}

	/** Reads an element tree from a file; null if the file is missing; a failure is thrown as UncheckedIOException. */
	public interface ConfigLoader {
		LNElement loadConfig(File file);
	}

	private final String fileName;
	private final ApplicationConfigUILanguageAndFormattingHolder uiLanguageAndFormattingHolder;

	protected FileApplicationConfig(String fileName, ApplicationConfigUILanguageAndFormattingHolder holder) {
		this.fileName = fileName;
		this.uiLanguageAndFormattingHolder = holder;
	}

	public static FileApplicationConfig getApplicationConfigInstance() {
		return (FileApplicationConfig) ApplicationConfig.get();
	}

	private final com.calnolio.lisa.applicationframe.ApplicationFrameProperties applicationFrameProperties = new com.calnolio.lisa.applicationframe.ApplicationFrameProperties();

	/** The settings a new application frame starts with. */
	public com.calnolio.lisa.applicationframe.ApplicationFrameProperties getApplicationFrameProperties() {
		return applicationFrameProperties;
	}

	public ApplicationConfigUILanguageAndFormattingHolder getUILanguageAndFormattingHolder() {
		return uiLanguageAndFormattingHolder;
	}

	/** The UI locale of the configured UI language. */
	public com.calnolio.lisa.locale.UILocale getUILocale() {
		return uiLanguageAndFormattingHolder.getUILanguageTag().getUILocale();
	}

	public File getConfigFile() {
		return new File(new File(System.getProperty("user.home"), ".calnolio"), fileName);
	}

	protected abstract void saveConfig(LNElement containingElement);

	protected abstract void loadConfig(LNElement source);

	/** A value changed: nothing to do now, as stop() writes the whole configuration when the application stops. */
	protected void changed() {
	}

	/** Writes the configuration file; failures are logged. */
	public void save() {
		LNElement root = new LNElement("Config");
		saveConfig(root);
		try {
			getConfigSaver().saveConfig(root, getConfigFile());
		} catch (UncheckedIOException e) {
			Logger.warning(UIText.GLOBAL("Cannot save " + getConfigFile()), e);
		}
	}

	/** Reads the configuration file if it exists; failures are logged. */
	public void load() {
		try {
			LNElement root = getConfigLoader().loadConfig(getConfigFile());
			if (root != null) {
				// the settings are read before the language is handed on, so a failing locale listener does not cost them
				loadConfig(root);
				LNElement ui = root.getChild("UILanguageAndFormatting");
				if (ui != null) {
					uiLanguageAndFormattingHolder.initByLNElement(ui);
					// the UI starts with the language and formats of the configuration
					UILocaleManager.getInstance().updateBy(Map.of(UILocaleSettingID.UILanguageChooserKey.name(), uiLanguageAndFormattingHolder.getUILanguageTag(),
							UILocaleSettingID.UIDateFormatChooserKey.name(), uiLanguageAndFormattingHolder.getUIDateFormat(),
							UILocaleSettingID.UINumberFormatChooserKey.name(), uiLanguageAndFormattingHolder.getUINumberFormat(),
							UILocaleSettingID.UINegativeNumberFormatChooserKey.name(), uiLanguageAndFormattingHolder.getUINegativeNumberFormat(),
							UILocaleSettingID.UIZoomChooserKey.name(), uiLanguageAndFormattingHolder.getUIFontSize()));
				}
			}
		} catch (RuntimeException e) {
			Logger.warning(UIText.GLOBAL("Cannot load " + getConfigFile()), e);
		}
	}

	public static ConfigSaver getConfigSaver() {
		return (element, file) -> {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				doc.appendChild(toDom(doc, element));
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null) {
					Files.createDirectories(dir.toPath());
				}
				javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.transform(new DOMSource(doc), new StreamResult(file));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (javax.xml.parsers.ParserConfigurationException | javax.xml.transform.TransformerException e) {
				throw new UncheckedIOException(new IOException(e));
			}
		};
	}

	public static ConfigLoader getConfigLoader() {
		return file -> {
			if (!file.isFile()) {
				return null;
			}
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(Files.readAllBytes(file.toPath())));
				return fromDom(doc.getDocumentElement());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
				throw new UncheckedIOException(new IOException(e));
			}
		};
	}

	private static Element toDom(Document doc, LNElement e) {
		Element d = doc.createElement(e.getName());
		e.getAttributes().forEach((k, v) -> {
			if (v != null) {
				d.setAttribute(k, v);
			}
		});
		if (e.getText() != null && !e.getText().isEmpty()) {
			d.appendChild(doc.createTextNode(e.getText()));
		}
		for (LNElement c : e.getChildren()) {
			d.appendChild(toDom(doc, c));
		}
		return d;
	}

	private static LNElement fromDom(Element d) {
		LNElement e = new LNElement(d.getTagName());
		NamedNodeMap attrs = d.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			e.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		NodeList children = d.getChildNodes();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element) {
				e.addChild(fromDom((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (text.toString().trim().length() > 0) {
			e.setText(text.toString().trim());
		}
		return e;
	}
}
