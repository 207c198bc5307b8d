package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.UILocaleNode;
import com.calnolio.lisa.panelwidgets.AbstractLocalizableFieldModel;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.text.NameData;

/** 
 * An implementation of {@link Localizable} based on the {@link AbstractLocalizableFieldModel} for
 * names, but backed by UILocalizable Attributes instead.
 * 
 */
public class UILocaleLocalizableFieldModel extends AbstractLocalizableFieldModel<NameData> implements Localizable {

	/** List of UILocale attributes. */
	private static final List<String> localeAttributeKeys;
	
	/** Map of UILocale attribute keys to their nodes. */
	private static final Map<String, UILocaleNode> localeNodes;
	
	static {
		// This runs once when the class is loaded. Languages that become choosable later are not
		// picked up.
		final List<UILanguageTag> availableLanguageTags = UILocaleManager.getInstance().getChoosableUILanguages();
		localeAttributeKeys = new ArrayList<>();
		localeNodes = new HashMap<>();
		UILocaleNode temp;
		String key;
		
		for (UILanguageTag languageTag : availableLanguageTags) {
			temp = new UILocaleNode(languageTag);
			// The same "uilocale_" prefix is used by the manager's translation and by the dialog's
			// reserved-key check.
			key = "uilocale_" + temp.getUILocaleKey();
			
			localeAttributeKeys.add(key); 
			localeNodes.put(key, temp);
		}
	}
	
	/** Creates a Model object.
	 * @param model is the PanelModel.
	 * @param key is the key of the Attribute.
	 */
	public UILocaleLocalizableFieldModel(final PanelModel model, final String key) {
		super(model, key);
		// The model is registered on construction; activate() and deactivate() do nothing.
		UILocaleManager.getInstance().addLocalizableWeakReference(this);
	}

	public String getAttributeValueMapKey() {
		return "attributeValueMap";
	}

	public void activate() {
		// nothing to do
	}

	public void deactivate() {
		// nothing to do
	}

	public String getCurrentAttributeKey() {
		// The current key follows the translation service's key, using the same prefix.
		return "uilocale_" + UILocaleManager.getTranslationService().getKey();
	}

	public List<String> getAttributeKeys() {
		final List<String> keys = new ArrayList<String>(localeNodes.size() + 1);
		keys.add(elementNameKey);
		keys.addAll(localeAttributeKeys);
		return keys;
	}

	public Object getAttribute(final String key) {
		if (key.equals(elementNameKey)) {
			return elementNameNode;
		}
		// An unknown key returns null instead of throwing.
		return localeNodes.get(key);
	}

	public boolean isAttributeEditable(final String key) {
		return true;
	}

	public boolean isElementNameEditable() {
		return true;
	}
	
	public void localeChanged() {
		fireLocaleChange();
	}
}
