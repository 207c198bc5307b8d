// Stand-in for the maker's library com.calnolio.lisa.security: derives hashes and keys from passwords and digests.
package com.calnolio.lisa.security;

import ln.imdb.string.WrongCharacterException;

public final class LoginSecretHasher {

	private LoginSecretHasher() {
	}

	public static LoginSecret hash(String password, SecretEncoding encoding) {
		return LoginSecret.fromValue(Hashing.hex(Hashing.sha256(Hashing.bytes(password))));
	}

	public static LoginSecret hash(SaltedLoginSecret secret, SecretEncoding encoding) {
		return LoginSecret.fromValue(Hashing.hex(Hashing.sha256(Hashing.bytes(secret.getValue()))));
	}

	public static HashedPassword hash(String password) throws WrongCharacterException {
		return PasswordHasher.hash(password.toCharArray(), new byte[0]);
	}

	public static ServerAccessExecutor hashWithSalt(char[] password, byte[] salt) throws WrongCharacterException {
		return new ServerAccessExecutor(Hashing.saltedDigest(Hashing.bytes(password), salt), salt);
	}

	public static HashedPassword hashWithSalt(String password, byte[] salt) throws WrongCharacterException {
		return PasswordHasher.hash(password.toCharArray(), salt);
	}

	public static ServerAccessExecutor hashPassword(String password) throws WrongCharacterException {
		return new ServerAccessExecutor(Hashing.saltedDigest(Hashing.bytes(password), new byte[0]));
	}

	public static ServerAccessExecutor createEncryptionKey(byte[] key, String mode) {
		return new ServerAccessExecutor(Hashing.sha256(key, Hashing.bytes(mode)));
	}

	public static ServerAccessExecutor createFallbackKey(byte[] key) {
		return new ServerAccessExecutor(key);
	}

	public static ServerAccessExecutor fromPassword(String password) {
		return new ServerAccessExecutor(Hashing.sha256(Hashing.bytes(password)));
	}

	public static ServerAccessExecutor fromDigest(byte[] digest) {
		return new ServerAccessExecutor(digest);
	}

	public static ServerAccessExecutor fromDigestAndSalt(byte[] digest, byte[] salt) {
		return new ServerAccessExecutor(digest, salt);
	}

	public static LoginSecret applySalt(SaltedLoginSecret secret, byte[] salt) {
		return LoginSecret.fromValue(Hashing.hex(Hashing.sha256(Hashing.bytes(secret.getValue()), salt)));
	}
}
