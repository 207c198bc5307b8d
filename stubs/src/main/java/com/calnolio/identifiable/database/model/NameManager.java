// Stand-in for the maker's library com.calnolio.identifiable: finds the objects of the current database by name and class.
package com.calnolio.identifiable.database.model;

import java.util.Iterator;
import java.util.Locale;

public class NameManager {

	/**
	 * The objects of the class (all with none) whose name is the given one (exactName) or contains it,
	 * ignoring case; the context is not used here.
	 */
	public static Iterator<Identifiable> searchAll(String name, Class<?> superClass, Object context, boolean exactName) {
		String wanted = name.toLowerCase(Locale.ROOT);
		return IdentifiableManager.current().getAllIdentifiables().stream()
				.filter(identifiable -> superClass == null || superClass.isInstance(identifiable))
				.filter(identifiable -> {
					String objectName = String.valueOf(identifiable.getNameAsString()).toLowerCase(Locale.ROOT);
					return exactName ? objectName.equals(wanted) : objectName.contains(wanted);
				})
				.iterator();
	}
}
