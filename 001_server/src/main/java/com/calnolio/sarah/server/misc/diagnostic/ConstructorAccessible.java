/*
 * Adapts a reflected constructor to the GUIAccessible view, exposing its parameter types and a
 * display name built from the declaring class.
 */
package com.calnolio.sarah.server.misc.diagnostic;

import java.lang.reflect.Constructor;

final class ConstructorAccessible extends GUIAccessible
{
	private final Constructor constructor;

	ConstructorAccessible(Constructor constructor)
	{
		this.constructor = constructor;
	}

	public Constructor getConstructor()
	{
		return constructor;
	}

	@Override
	protected String getName()
	{
		// For a constructor of class Order this yields "new Order".
		return "new " + constructor.getDeclaringClass().getSimpleName();
	}

	@Override
	protected Class[] getParameters()
	{
		return constructor.getParameterTypes();
	}
}
