package com.calnolio.sarah.shared.container.eric;

import java.io.Serializable;

/**
 * Container allowing to transfer meta information about the ERiC Version referenced on the Zertificate.
 */
public class EricVersionContainer implements Serializable {

	private final String version;

	private final String description;


	/**
	 * @param version     ERiC major version.
	 * @param description A readable text describing the zertificate. In this case we specify the concrete
	 *                    zertificate and not the ERiC Version.
	 */
	public EricVersionContainer(String version, String description) {
		// Both values are stored exactly as given, with no null checks. The final fields make the
		// instance immutable after construction, and the getters return the stored values
		// unchanged.
		this.version = version;
		this.description = description;
	}


	/**
	 * Get the ERiC major version.
	 *
	 * @return {@link #version}
	 */
	public String getVersion() {
		return version;
	}


	/**
	 * Get the zertificate specific description
	 *
	 * @return {@link #description}
	 */
	public String getDescription() {
		return description;
	}
}
