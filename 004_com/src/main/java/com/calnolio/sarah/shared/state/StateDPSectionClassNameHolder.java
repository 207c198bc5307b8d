package com.calnolio.sarah.shared.state;

/**
 * Interface for wrappers that provide the class name of their wrapped dp section
 */
public interface StateDPSectionClassNameHolder {

	/**
	 * @return the name of the wrapped dp section classname of the element contained in this wrapper
	 */
	String getDPSectionClassName();
}
