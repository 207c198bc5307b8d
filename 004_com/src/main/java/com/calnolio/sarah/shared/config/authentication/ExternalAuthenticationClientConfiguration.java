/*
 * Common type of the client settings for each external authentication method; each implementation
 * reports which ExternalAuthenticationType it stands for.
 */
package com.calnolio.sarah.shared.config.authentication;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("InterfaceMayBeAnnotatedFunctional")
public interface ExternalAuthenticationClientConfiguration {

	/**
	 * Stands for no external authentication: its type is null, which is why getType is marked
	 * Nullable.
	 */
	ExternalAuthenticationClientConfiguration NONE = () -> null;

	@JsonIgnore
	@Nullable
	ExternalAuthenticationType getType();

}
