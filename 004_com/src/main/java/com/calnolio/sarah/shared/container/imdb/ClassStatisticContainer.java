package com.calnolio.sarah.shared.container.imdb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Container linking the main class name to all occurrences of class entries
 *
 */
public class ClassStatisticContainer implements Serializable {

	/**
	 * The name of the class all occurrences belong to
	 */
	private final String className;

	/**
	 * The types of the class with counting number of occurrences at the list of
	 *
	 * @see #className
	 */
	private final Map<String, Integer> classOccurrences = new HashMap<String, Integer>();

	/**
	 * The count of all class instances associated with this container
	 */
	private int classCount;

	/**
	 * The size of all instances of the same class associated with this container
	 */
	private long size;


	/**
	 * Contruct with the needed class name, all occurrences will be associated to this container.
	 *
	 * @param className
	 *            {@link #className}
	 */
	public ClassStatisticContainer(final String className) {
		this.className = className;
	}


	public int getClassCount() {
		return classCount;
	}


	public long getSize() {
		return size;
	}


	public String getClassName() {
		return className;
	}


	/**
	 * The live map is returned, so modifying it breaks the rule that its counts add up to
	 * classCount.
	 */
	public Map<String, Integer> getClassOccurrences() {
		return classOccurrences;
	}


	/**
	 * Add a new occurrence for the {@link #className} type and sub type.
	 *
	 * @param typeName
	 *            name of the sub class on the occurrence, may be null.
	 * @param size
	 *            the size in byte of the instance size
	 */
	public void addOccurrence(@Nullable final String typeName, final long size) {
		// Every call adds one to classCount and adds its size. classCount therefore always equals
		// the sum of all values in classOccurrences.
		classCount++;
		this.size += size;

		// HashMap accepts a null key, so occurrences without a type name are counted together
		// under null.
		final Integer occurrences = classOccurrences.get(typeName);
		classOccurrences.put(typeName, occurrences == null ? 1 : occurrences + 1);
	}
}
