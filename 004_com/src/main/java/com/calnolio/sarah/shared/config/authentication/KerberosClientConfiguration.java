/*
 * Holds the Jackson-mapped Kerberos settings: a realm, a KDC and a service name. Each value is
 * read by the constructor and written by its getter under the same JSON key, so the values are
 * kept across a write and a read.
 */
package com.calnolio.sarah.shared.config.authentication;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

public class KerberosClientConfiguration implements ExternalAuthenticationClientConfiguration {

	/**
	 * The JSON keys differ from the field names: "realm" maps to domainName and "kdc" to kdcName.
	 * Renaming a field leaves the JSON unchanged, but changing a key changes what is read and
	 * written.
	 */
	private static final String REALM_KEY = "realm";
	private static final String KDC_KEY = "kdc";
	private static final String SERVICE_NAME_KEY = "serviceName";

	private final String domainName;
	private final String kdcName;
	private final String serviceName;

	@JsonCreator
	public KerberosClientConfiguration(
		@JsonProperty(REALM_KEY) String domainName,
		@JsonProperty(KDC_KEY) String kdcName,
		@JsonProperty(SERVICE_NAME_KEY) String serviceName
	) {
		this.domainName = domainName;
		this.kdcName = kdcName;
		this.serviceName = serviceName;
	}

	@JsonGetter(REALM_KEY)
	public String getDomainName() {
		return domainName;
	}

	@JsonGetter(KDC_KEY)
	public String getKdcName() {
		return kdcName;
	}

	@JsonGetter(SERVICE_NAME_KEY)
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public ExternalAuthenticationType getType() {
		return ExternalAuthenticationType.KERBEROS;
	}
}
