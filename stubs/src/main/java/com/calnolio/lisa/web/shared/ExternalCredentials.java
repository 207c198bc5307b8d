// Stand-in for the maker's library com.calnolio.lisa.web: a database login confirmed by an external identity provider (client nonce).
package com.calnolio.lisa.web.shared;

import java.util.UUID;

import ln.imdb.string.ModelKey;

public class ExternalCredentials extends DatabaseCredentials {

	private final UUID clientNonce;

	private ExternalCredentials(ModelKey modelKey, SessionHandlingType sessionHandlingType, UUID clientNonce) {
		super(modelKey, sessionHandlingType);
		this.clientNonce = clientNonce;
	}

	public static ExternalCredentials of(ModelKey modelKey, SessionHandlingType sessionHandlingType, UUID clientNonce) {
		return new ExternalCredentials(modelKey, sessionHandlingType, clientNonce);
	}

	public UUID getClientNonce() {
		return clientNonce;
	}
}
