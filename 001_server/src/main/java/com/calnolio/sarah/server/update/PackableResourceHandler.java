package com.calnolio.sarah.server.update;

import com.calnolio.lisa.update.UpdateResource;

import java.util.List;

/**
 * One abstract method, so handlers can be lambdas or method references.
 */
@FunctionalInterface
public interface PackableResourceHandler {
	/**
	 * @return <code>list</code> of all server resources.
	 */
	List<UpdateResource> getServerResources();
}
