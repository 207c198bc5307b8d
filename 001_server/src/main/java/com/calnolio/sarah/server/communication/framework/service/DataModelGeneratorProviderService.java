/*
 * Maps data model generator classes to integer keys for registration. Implementations supply the
 * key-to-creator map, and the default method reads a class's key from its Generator annotation.
 */
package com.calnolio.sarah.server.communication.framework.service;

import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.internal.AccessProviderService;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Data model generators can be registered using this service. Generator keys are read from the
 * annotation {@link Generator}.
 *
 */
public interface DataModelGeneratorProviderService extends AccessProviderService<ImdbAccessDataModelGenerator> {

	/**
	 * Narrows the inherited map to generator creators and adds a NotNull contract, so callers can
	 * use the result without a null check.
	 */
	@Override
	@NotNull
	public Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> getAccessCreators();

	/**
	 * Returns the annotation value as is, so two classes annotated with the same number get the
	 * same key. A class without the annotation throws IllegalArgumentException instead of getting
	 * a default key.
	 */
	public default int getGeneratorKey(Class<?> generatorClass) {
		if (generatorClass.isAnnotationPresent(Generator.class)) {
			return generatorClass.getAnnotation(Generator.class).value();
		}
		throw new IllegalArgumentException(
			"snh: annotation '@Generator' is not present for: " + generatorClass.toString());
	}
}
