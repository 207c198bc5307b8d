/*
 * Adapts a reflected method to the GUIAccessible view, using the method's plain name and its
 * parameter types.
 */
package com.calnolio.sarah.server.misc.diagnostic;

import java.lang.reflect.Method;

final class MethodAccessible extends GUIAccessible
{

	private final Method method;

	MethodAccessible(Method method)
	{
		this.method = method;
	}

	@Override
	protected String getName()
	{
		return method.getName();
	}

	@Override
	protected Class[] getParameters()
	{
		return method.getParameterTypes();
	}

	public Method getMethod()
	{
		return method;
	}
}
