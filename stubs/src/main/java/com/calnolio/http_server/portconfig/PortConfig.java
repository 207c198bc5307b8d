// Stand-in for the maker's library com.calnolio.http_server: the settings of one listening port (address, TLS certificate, header sizes, idle timeout).
package com.calnolio.http_server.portconfig;

import java.time.Duration;

import com.calnolio.base.crypto.Password;
import com.calnolio.http_server.Address;
import com.calnolio.http_server.CertificateStore;

public final class PortConfig {

	private int port;
	private Address address;
	private boolean recordStatistics;
	private ReconfigurationCallback reconfigurationCallback;
	private int maxRequestHeaderSize = 8192;
	private int maxResponseHeaderSize = 8192;
	private Duration idleTimeout = Duration.ofSeconds(30);
	private CertificateStore certificateStore;
	private Password privateKeyPassword;

	private PortConfig(int port) {
		this.port = port;
	}

	public static PortConfig usePort(int port) {
		return new PortConfig(port);
	}

	public int port() {
		return port;
	}

	public void port(int port) {
		this.port = port;
	}

	public Address address() {
		return address;
	}

	public PortConfig bindToAddress(Address address) {
		this.address = address;
		return this;
	}

	public PortConfig recordStatistics(boolean recordStatistics) {
		this.recordStatistics = recordStatistics;
		return this;
	}

	public boolean isRecordStatistics() {
		return recordStatistics;
	}

	public PortConfig reconfigurationCallback(ReconfigurationCallback callback) {
		this.reconfigurationCallback = callback;
		return this;
	}

	public ReconfigurationCallback reconfigurationCallback() {
		return reconfigurationCallback;
	}

	public PortConfig maxRequestHeaderSize(int size) {
		this.maxRequestHeaderSize = size;
		return this;
	}

	public int maxRequestHeaderSize() {
		return maxRequestHeaderSize;
	}

	public PortConfig maxResponseHeaderSize(int size) {
		this.maxResponseHeaderSize = size;
		return this;
	}

	public int maxResponseHeaderSize() {
		return maxResponseHeaderSize;
	}

	public PortConfig idleTimeout(Duration timeout) {
		this.idleTimeout = timeout;
		return this;
	}

	public Duration idleTimeout() {
		return idleTimeout;
	}

	public PortConfig useCertificate(CertificateStore store, Password password) {
		this.certificateStore = store;
		this.privateKeyPassword = password;
		return this;
	}

	public CertificateStore certificateStore() {
		return certificateStore;
	}

	public Password privateKeyPassword() {
		return privateKeyPassword;
	}

	public boolean isTls() {
		return certificateStore != null;
	}
}
