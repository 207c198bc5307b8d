// Stand-in for the maker's library com.calnolio.lisa.application: the one-time-password key kept in the application's system cache.
package com.calnolio.lisa.application;

import ln.application.cache.CacheContent;
import ln.application.cache.CacheID;

public class OTPKeyCacheContent implements CacheContent {

	private static final CacheID<OTPKeyCacheContent> ID = new CacheID<>(OTPKeyCacheContent.class);

	private byte[] otpKey;

	public OTPKeyCacheContent(byte[] otpKey) {
		this.otpKey = otpKey.clone();
	}

	public static CacheID<OTPKeyCacheContent> getID() {
		return ID;
	}

	public byte[] getOTPKey() {
		return otpKey == null ? null : otpKey.clone();
	}

	@Override
	public int size() {
		return otpKey == null ? 0 : 1;
	}

	@Override
	public void clear() {
		otpKey = null;
	}
}
