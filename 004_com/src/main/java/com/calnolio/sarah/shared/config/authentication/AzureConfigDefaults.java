package com.calnolio.sarah.shared.config.authentication;

/**
 * Defaults for Azure authentication settings.
 */
public class AzureConfigDefaults {

	/**
	 * This is the default value for the valid period until (re-)authentication.
	 */
	public static final int DEFAULT_VALID_PERIOD = 4;

}
