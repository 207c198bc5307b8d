// Stand-in for the maker's library com.calnolio.lisa.security: a derived key (digest and salt) for the server's secure areas, with its text form "hex(digest)[:hex(salt)]".
package com.calnolio.lisa.security;

import java.util.Arrays;

public class ServerAccessExecutor {

	private final byte[] digest;
	private final byte[] salt;

	public ServerAccessExecutor(byte[] digest) {
		this(digest, new byte[0]);
	}

	public ServerAccessExecutor(byte[] digest, byte[] salt) {
		this.digest = digest.clone();
		this.salt = salt == null ? new byte[0] : salt.clone();
	}

	/** Reads the text form of getHash. */
	public static ServerAccessExecutor fromPassword(String hash) {
		if (hash == null || !hash.matches("([0-9a-fA-F]{2})+(:([0-9a-fA-F]{2})*)?")) {
			return new ServerAccessExecutor(Hashing.sha256(Hashing.bytes(hash)));
		}
		int colon = hash.indexOf(':');
		return colon < 0 ? new ServerAccessExecutor(Hashing.unhex(hash))
				: new ServerAccessExecutor(Hashing.unhex(hash.substring(0, colon)), Hashing.unhex(hash.substring(colon + 1)));
	}

	public byte[] getKey() {
		return digest.clone();
	}

	public byte[] getDigest() {
		return digest.clone();
	}

	public byte[] getSalt() {
		return salt.clone();
	}

	public String getHash() {
		return salt.length == 0 ? Hashing.hex(digest) : Hashing.hex(digest) + ":" + Hashing.hex(salt);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServerAccessExecutor && Arrays.equals(digest, ((ServerAccessExecutor) o).digest)
				&& Arrays.equals(salt, ((ServerAccessExecutor) o).salt);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(digest);
	}
}
