/*
 * Registers servlets by integer key. Implementations supply the map from key to servlet creator,
 * and the default method reads a servlet class's key from the shared Servlet annotation. That
 * annotation is written with its full name because the Servlet interface type is imported under
 * the same simple name.
 */
package com.calnolio.sarah.server.communication.framework.service;

import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.internal.AccessProviderService;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.Servlet;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Servlets can be registered using this service. Servlet keys are read from the annotation
 * {@link com.calnolio.sarah.shared.communication.framework.annotation.Servlet}.
 * 
 */
public interface ServletsProviderService extends AccessProviderService<ServerServlet> {

	/**
	 * Narrows the inherited map to servlet creators and adds a NotNull contract, so callers can
	 * use the result without a null check.
	 */
	@Override
	@NotNull
	public Map<Integer, AccessCreator<ServerServlet>> getAccessCreators();

	/**
	 * A class without the Servlet annotation throws IllegalArgumentException instead of getting a
	 * default key; with the annotation, its value is the key unchanged.
	 */
	default public int getServletKey(Class<? extends Servlet> servletClass) {
		if (servletClass.isAnnotationPresent(com.calnolio.sarah.shared.communication.framework.annotation.Servlet.class)) {
			return servletClass.getAnnotation(com.calnolio.sarah.shared.communication.framework.annotation.Servlet.class)
				.value();
		}
		throw new IllegalArgumentException(
			"snh: annotation '@Servlet' is not present for: " + servletClass.toString());
	}
}
