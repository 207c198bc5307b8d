/*
 * Declares two read calls keyed by an absolute OID. One returns a raw and possibly null list of
 * navigation points, and the other returns a permission flag for the taskable.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@Servlet(901)
public interface TaskableManagerServlet extends PackagedResponseServlet {

	/**
	 * @param absoluteOid
	 * @return all navigation points for one taskable category (e.g. instance documents, markers, tags)
	 * @throws ServerAccessException
	 */
	@Read
	@MethodKey(902)
	public @Nullable List readNavigationPoints(long absoluteOid) throws ServerAccessException;

	/**
	 * Returns a primitive boolean, so unlike readNavigationPoints it can never yield null.
	 */
	@Read
	@MethodKey(904)
	boolean readHasPermissionForTaskable(long absoluteOid) throws ServerAccessException;
}
