// Stand-in for the maker's library com.calnolio.base: the basic beamable field types and generic ones made from them.
package com.calnolio.base.scotty.underthehood;

public final class Types {

	public static final Type STRING = Type.of(String.class);
	public static final Type INT = Type.of(Integer.class);
	public static final Type LONG = Type.of(Long.class);
	public static final Type BOOLEAN = Type.of(Boolean.class);

	private Types() {
	}

	public static Type generified(Type raw, Type[] arguments) {
		return Type.of(raw.javaClass(), arguments);
	}
}
