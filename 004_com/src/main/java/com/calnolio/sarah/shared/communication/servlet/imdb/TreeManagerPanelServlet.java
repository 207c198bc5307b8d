/*
 * Declares a single read call that returns the panel data of the model with the given OID as a
 * non-null map from string keys to untyped values. Callers must cast each value to the type they
 * expect.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Servlet(364)
public interface TreeManagerPanelServlet extends PackagedResponseServlet {

	/**
	 * @param absoluteOid The oid of the model
	 * @return panel data as a map
	 */
	@Read
	@MethodKey(365)
	public @NotNull Map<String,Object> readPanelData(long absoluteOid) throws ServerAccessException;
}
