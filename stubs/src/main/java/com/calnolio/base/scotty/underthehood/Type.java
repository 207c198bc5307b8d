// Stand-in for the maker's library com.calnolio.base: the type of a beamable field: a Java class with its type arguments.
package com.calnolio.base.scotty.underthehood;

import java.util.Arrays;
import java.util.List;

public final class Type {

	private final Class<?> javaClass;
	private final List<Type> arguments;

	private Type(Class<?> javaClass, Type... arguments) {
		this.javaClass = javaClass;
		this.arguments = Arrays.asList(arguments);
	}

	public static Type of(Class<?> javaClass, Type... arguments) {
		return new Type(javaClass, arguments);
	}

	public Class<?> javaClass() {
		return javaClass;
	}

	public List<Type> arguments() {
		return arguments;
	}

	@Override
	public String toString() {
		return arguments.isEmpty() ? javaClass.getName() : javaClass.getName() + arguments;
	}

	public static final String TABLE_COLUMN_WIDTH_CHANGED = "TABLE_COLUMN_WIDTH_CHANGED";

	public static final String DEFAULT = "DEFAULT";
}
