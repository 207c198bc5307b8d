// Stand-in for the maker's library com.calnolio.lisa.locale: the model (data) language: its key (global or per thread), its listeners and the translation of names.
package com.calnolio.lisa.locale;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.lisa.locale.spi.UITranslationService;
import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

public class ModelLocaleManager extends AbstractApplicationComponent<ModelLocaleManager> {

	public static final ApplicationComponentID<ModelLocaleManager> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(ModelLocaleManager.class);

	/** The key of the global (untranslated) model language. */
	public static final String GLOBAL_KEY = "____ global_key___";
	public static final Data<?> GLOBAL_NAME = UIText.DE("Global");
	public static final Symbol GLOBAL_SYMBOL = Symbol.NIL;

	private static final ThreadLocal<String> THREAD_KEY = new ThreadLocal<>();

	private final List<ModelLocaleListener> listeners = new CopyOnWriteArrayList<>();
	private volatile String key = GLOBAL_KEY;

	protected ModelLocaleManager() {
	}

	public static ModelLocaleManager getInstance() {
		return Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}

	public static void setThreadModelLocaleKey(String key) {
		THREAD_KEY.set(key);
	}

	/** The model locale key set for the current thread, null if none is. */
	public static String getThreadModelLocaleKey() {
		return THREAD_KEY.get();
	}

	/** The attribute key under which a name in the given UI language is kept, e.g. "uilocale_de". */
	public static String getUILocaleKey(LanguageTag tag) {
		UILocale l = UILocale.getUILocale(tag);
		return "uilocale_" + (l != null ? l.getKey() : tag.toString());
	}

	public static String getUILocaleKey(String languageTag) {
		return getUILocaleKey(LanguageTag.of(languageTag));
	}

	public String getKey() {
		String t = THREAD_KEY.get();
		return t != null ? t : key;
	}

	public void setKey(String key) {
		this.key = key;
		fireModelLocaleChanged();
	}

	private void fireModelLocaleChanged() {
		listeners.forEach(ModelLocaleListener::modelLocaleChanged);
	}

	/** The name of an object in the model language; here the name as it is. */
	public NameData<?> translate(long objectId, NameData<?> name, DataFormatContext context) {
		return name;
	}

	public String translateToString(long objectId, NameData<?> name, DataFormatContext context) {
		return String.valueOf(translate(objectId, name, context));
	}

	@SuppressWarnings("rawtypes")
	public NameData translate(long objectId, NameData<?> name, UITranslationService translationService) {
		return translate(objectId, name, translationService.getDataFormatContext());
	}

	@Override
	protected void executeStart() {
	}

	@Override
	protected void executePrepareStop() {
	}

	@Override
	protected void executeStop() {
	}
}
