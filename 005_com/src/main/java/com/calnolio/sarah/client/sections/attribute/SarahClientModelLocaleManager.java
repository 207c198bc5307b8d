package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.actor.Actor;
import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.locale.ModelLocaleListener;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.actor.ClientStageApplicationComponent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionListener;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.AttributeValueDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeValueDataModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeValuesChangedDataModelEvent;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * SarahClientModelLocaleManager is used on Client site to customizer the {@link ModelLocaleManager}
 * to Sarah needs.
 * 
 * Main task is to administer and give access to the current model locale.
 * 
 */
public final class SarahClientModelLocaleManager extends ModelLocaleManager
		implements DataModelListener, SarahConnectionListener {

	/**
	 * List of listeners which are going to be informed about a locale change {@link ModelLocaleListener}.
	 */
	private final Set<ModelLocaleListener> listeners = new HashSet<>();

	/**
	 * a Models {@link AttributeValueDataModel} which provides the name of a model per language. <br />
	 * It holds the values for the UILocales and optionally values for model locale Attributes
	 * {@link AttributeNode#isModelLocale()}.
	 */
	private AttributeValueDataModel valueDataModel;

	/**
	 * The Key of the current model locale. (which Attribute holds the current value)<br />
	 * By default the key is the global key.
	 */
	private String currentKey;

	/**
	 * Internal constructor.
	 */
	private SarahClientModelLocaleManager() {
		super();
	}
	
	public static ApplicationComponentBuilder createApplicationComponentBuilder() {
		// The component is created through the private constructor.
		return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true,
				SarahClientModelLocaleManager::new);
	}

	@Override
	public void postLogin() {
		// preLogoff() must remove the listener from this same valueDataModel instance.
		this.valueDataModel =  DataModelAccess.get(AttributeValueDataModelGenerator.class);
		DataModelAccess.addDataModelListener(valueDataModel, this);
		DataModelAccess.addDataModelListener(
				DataModelAccess.get(AttributeDataModelGenerator.class), this);
	}

	@Override
	public void preLogoff() {
		DataModelAccess.removeDataModelListener(valueDataModel, this);
		DataModelAccess.removeDataModelListener(
				DataModelAccess.get(AttributeDataModelGenerator.class), this);
	}
	
	@Override
	public void dataModelChanged(final DataModelEvent event) {
		if (event instanceof AttributeValuesChangedDataModelEvent) {
			// A change of localizable values only refreshes the weak-reference localizables. The
			// key stays unchanged and model locale listeners are not called.
			if (((AttributeValuesChangedDataModelEvent) event).localizableAttributeChanged()) {
				UILocaleManager.getInstance().notifyLocalizableWeakReferences();
				return;
			}
		}
		if (event instanceof TreeDataModelEvent){
			// While a model locale other than the global key is active, a tree change may have
			// altered that attribute, so the user's model locale is read again from the server.
			if (!currentKey.equals("____ global_key___")) {
				AttributeNode modelLocale = null;
				final UserTreeDataNode user = getAccessBridge().getUser();
				try {
					modelLocale = ServletAccess.get(UserServlet.class)
							.readModelLocaleView(user.getObjectID());
				} catch (final ServerAccessException ex) {
					// After a failed read, modelLocale stays null and the key falls back to the
					// global key.
					ServerAccessUIUtil.showErrorMessage(
							UIController.getInstance().getCurrentUIContainer().getUIContext(), ex);
				}
				if (modelLocale == null || !modelLocale.isModelLocale()) {
					setKey("____ global_key___");
				} else {
					setKey(modelLocale.getKey());
				}
				// This runs even when setKey() found the key unchanged, so listeners always
				// refresh after a tree change.
				for (ModelLocaleListener listener : listeners) {
					listener.modelLocaleChanged();
				}
				return ;
			}
		}
		for (ModelLocaleListener listener : listeners) {
			listener.modelLocaleChanged();
		}
	}
	
	/** 
	 * add a listener to this manager to get informed when the model locale has changed.
	 * @param listener the listener to add
	 */
	public void addListener(final ModelLocaleListener listener) {
		// Set semantics apply: adding the same listener twice registers it once, and a single
		// removal unregisters it.
		listeners.add(listener);
	}
	
	/**
	 * @param listener the listener to remove
	 */
	public void removeListener(final ModelLocaleListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setKey(final String key) {
		// No notification is sent when the key does not change.
		if (Util.equals(currentKey, key)) {
			return;
		}
		currentKey = key;
		notifyChanged();
	}

	@Override
	public String getKey() {
		return currentKey;
	}
	
	/**
	 * @param objectId ID of the object to get the attribute values for
	 * @return an unmodifiable Map containing the mapping from {@link AttributeNode} keys to their object-specific values
	 */
	public @NotNull Map<String, Object> getAttributes(final long objectId) {
		// Writes to the returned map throw UnsupportedOperationException.
		return Collections.unmodifiableMap(valueDataModel.getValueMap(objectId));
	}

	@Override
	public NameData<?> translate(final long id, final @NotNull NameData name, 
			final @NotNull DataFormatContext context) {
		final Object valueOrNull = valueDataModel.getValueOrNull(id, currentKey);
		// Under the global key, or when no value is set for the current key, the UI locale name is
		// used. Otherwise the value must be a String.
		if (isEmptyValue(valueOrNull) || StringUtil.equalStrings(
				"____ global_key___", currentKey)) {
			return translateInUILocale(name, id, context);
		}
		return Name.safeValueOf((String) valueOrNull);
	}

	/**
	 * Calls {@link #translate(long, NameData, DataFormatContext)}.
	 * 
	 * @param objectId  is the object id for the object.
	 * @param nameData  containing the current name of the object.
	 * @param translationService is the UITranslationService.
	 * @return {@link NameData}
	 */
	@Override
	public @NotNull NameData<?> translate(final long objectId, final @NotNull NameData nameData,
			final UITranslationService translationService) {
		return translate(objectId, nameData, translationService.getDataFormatContext());
	}

	@Override
	protected void executeStart() {
		getAccessBridge().addSarahConnectionListener(this);
		// The global key is set before the base start runs, so getKey() is not null afterwards.
		currentKey = "____ global_key___";
		super.executeStart();
	}

	/**
	 * Returns the translation of the given values for the current UILocale according to the given {@link DataFormatContext}. <br />
	 * The UILocale is the one with the same key as the given {@link DataFormatContext} from {@link DataFormatContext#getLanguage()}.
	 * 
	 * @param data the name to translate
	 * @param id is the objects id
	 * @param context is the data format context to get the needed UILocale
	 * @return the name for the matching UILocale to the given context, if the name is not set it will go back to the raw data object
	 */
	private @NotNull NameData<?> translateInUILocale(@NotNull final NameData<?> data,
			final long id, final @NotNull DataFormatContext context) {
		final UILocale uiLocale = UILocale.getUILocale(context.getLanguage());
		assert uiLocale != null : "snh: uiLocale is null";
		// For example, a locale key "de" gives the attribute key "uilocale_de", the same format
		// used in the locale field model.
		final String key = "uilocale_" + uiLocale.getKey();
		final Object uiLocaleValue = valueDataModel.getValueOrNull(id, key);
		// The fallback order is model locale value, then UI locale value, then the base
		// translation.
		if (isEmptyValue(uiLocaleValue)) {
			return super.translate(id, data, context);
		}
		return Name.safeValueOf((String) uiLocaleValue);
	}
	
	/**
	 * Is the value an empty string?
	 * @param attributeValue the value
	 * @return only if the value is not undefined and not empty will return false 
	 */
	private boolean isEmptyValue(final Object attributeValue) {
		// Whitespace-only values count as non-empty.
		return attributeValue == null || attributeValue.toString().isEmpty();
	}
	
	/**
	 * Returns the SarahAccessBridge.
	 * 
	 * @return  Bridge to the ServerAccess.
	 */
	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
	
	/**
	 * Notifies the listeners about a model locale change.
	 */
	private void notifyChanged() {
		// Listeners are called only on the event dispatch thread. From other threads, currentKey
		// changes at once but notification happens later.
		if (LNSwingUtilities.isEventDispatchThread()) {
			// notify weak reference listeners
			UILocaleManager.getInstance().notifyLocalizableWeakReferences();
			
			// notify 'normal' listeners
			for (ModelLocaleListener listener : listeners) {
				listener.modelLocaleChanged();
			}
			
			refreshAvatar();
		} else {
			LNSwingUtilities.invokeLater(this::notifyChanged);
		}
	}
	
	/**
	 * Refreshes the avatar in case of a language change. 
	 * Does nothing when there is no current actor.
	 */
	private void refreshAvatar() {
		// The avatar is refreshed only when there is a current actor.
		if (Actor.hasCurrent()) {
			ClientStageApplicationComponent.setAvatar(Actor.current());
		}
	}
}
