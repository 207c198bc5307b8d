package com.calnolio.sarah.client.corporatedesign;

/**
 * listener interface, that can be implemented in order to react to loadings of specific resource files
 *
 * @param <T> type of the fetched resource
 */
public interface ResourceLoadingProgressListener<T> {
	
	/**
	 * method called, when a resource, fetched using this listener is loaded
	 * @param t the resource fetched using this listener
	 */
	public void resourceLoaded(T t);
	
}
