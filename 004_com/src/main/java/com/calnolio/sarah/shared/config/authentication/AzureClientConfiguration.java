/*
 * Holds the Jackson-mapped settings for Azure external authentication. The constructor reads the
 * "loginPart" property and the getter writes it under the same key, so the value is kept across a
 * write and a read. The type comes from the class, not from JSON.
 */
package com.calnolio.sarah.shared.config.authentication;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

public class AzureClientConfiguration implements ExternalAuthenticationClientConfiguration {

	private static final String LOGIN_PART_KEY = "loginPart";

	private final String loginPart;


	@JsonCreator
	public AzureClientConfiguration(@JsonProperty(LOGIN_PART_KEY) String loginPart) {
		this.loginPart = loginPart;
	}


	@JsonGetter(LOGIN_PART_KEY)
	public String getLoginPart() {
		return loginPart;
	}


	@Override
	public ExternalAuthenticationType getType() {
		return ExternalAuthenticationType.AZURE;
	}
}
