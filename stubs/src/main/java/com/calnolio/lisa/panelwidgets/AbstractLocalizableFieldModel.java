// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a localizable field model over one value of a panel model.
package com.calnolio.lisa.panelwidgets;

public abstract class AbstractLocalizableFieldModel<T> implements LocalizableFieldModel<T> {

	/** The entry of the element's own name among the attribute entries. */
	public static final class ElementNameNode {
		private final String key;

		ElementNameNode(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		@Override
		public String toString() {
			return key;
		}
	}

	private final PanelModel model;
	private final String key;
	protected final String elementNameKey;
	protected final ElementNameNode elementNameNode;
	private final java.util.List<Runnable> localeChangeListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	protected AbstractLocalizableFieldModel(PanelModel model, String key) {
		this.model = model;
		this.key = key;
		this.elementNameKey = key;
		this.elementNameNode = new ElementNameNode(key);
	}

	/** The key under which the panel model keeps the map of the texts per attribute. */
	public String getAttributeValueMapKey() {
		return "attributeValueMap";
	}

	/** The texts per attribute key (a copy). */
	public java.util.Map<String, Object> getContent() {
		java.util.Map<String, Object> map = model.get(getAttributeValueMapKey());
		return map == null ? new java.util.HashMap<>() : new java.util.HashMap<>(map);
	}

	public void setAttributeValue(String attributeKey, Object value) {
		java.util.Map<String, Object> map = getContent();
		map.put(attributeKey, value);
		model.set(getAttributeValueMapKey(), map);
	}

	/** The element's own name. */
	public <N> N getElementName() {
		return model.get(key);
	}

	public void setElementName(Object name) {
		model.set(key, name);
	}

	protected void fireLocaleChange() {
		for (Runnable r : localeChangeListeners) {
			r.run();
		}
	}

	public PanelModel getPanelModel() {
		return model;
	}

	public String getKey() {
		return key;
	}

	@Override
	public T getValue() {
		return model.get(key);
	}

	@Override
	public void setValue(T value) {
		model.set(key, value);
	}
}
