/*
 * JAAS single sign-on needs no client settings here, so this class carries only its type,
 * JAAS_SSO.
 */
package com.calnolio.sarah.shared.config.authentication;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

@JsonSerialize
public class JAASClientConfiguration implements ExternalAuthenticationClientConfiguration {

	@Override
	public ExternalAuthenticationType getType() {
		return ExternalAuthenticationType.JAAS_SSO;
	}
}
