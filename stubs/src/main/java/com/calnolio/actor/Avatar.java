// Stand-in for the maker's library com.calnolio.actor: the one an actor works for: an id and typed properties (language, user name...).
package com.calnolio.actor;

public class Avatar {

	private final java.lang.String id;
	private final java.util.Map<Property<?>, Object> properties;

	private Avatar(java.lang.String id, java.util.Map<Property<?>, Object> properties) {
		this.id = id;
		this.properties = java.util.Collections.unmodifiableMap(properties);
	}

	public java.lang.String avatarId() {
		return id;
	}

	public static Builder builder(java.lang.String avatarId) {
		return new Builder(avatarId);
	}

	/** A property of the kind that the type info names; its value type follows from the use. */
	public static <T> Property<T> property(com.calnolio.document.locale.LanguageTag.BeamInfo typeInfo, java.lang.String name) {
		return new Property<>(name);
	}

	public static <T> Property<T> property(com.calnolio.base.string.Name.BeamInfo typeInfo, java.lang.String name) {
		return new Property<>(name);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Property<T> property) {
		return (T) properties.get(property);
	}

	/** A named property of an avatar, of values of type T. */
	public static final class Property<T> {

		private final java.lang.String name;

		private Property(java.lang.String name) {
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Property && ((Property<?>) o).name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	public static final class Builder {

		private final java.lang.String id;
		private final java.util.Map<Property<?>, Object> properties = new java.util.LinkedHashMap<>();

		private Builder(java.lang.String id) {
			this.id = id;
		}

		public <T> Builder set(Property<T> property, T value) {
			properties.put(property, value);
			return this;
		}

		public Avatar build() {
			return new Avatar(id, properties);
		}
	}
}
