// Stand-in for the maker's library com.calnolio.healthcheck: sends health-check reports as JSON POSTs with the JDK's HttpClient, trusting the given trust store if one is named; the export type goes in the header "Export-Type".
package com.calnolio.healthcheck.rest;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.calnolio.healthcheck.exception.HealthCheckException;
import com.fasterxml.jackson.databind.node.ArrayNode;

import ln.base_data.text.Text;
import ln.base_log.Logger;

public class HealthCheckRestTransmitterImpl implements HealthCheckRestTransmitter {

	/** Failures in a row after which the transmitter gives up (the manager then stops the plugins). */
	private static final int MAX_EXCEPTIONS = 5;

	private final HttpClient client;
	private final AtomicInteger exceptionCount = new AtomicInteger();
	private volatile boolean stopped;

	public HealthCheckRestTransmitterImpl(String trustStoreLocation, String trustStorePassword) {
		HttpClient.Builder builder = HttpClient.newBuilder();
		if (trustStoreLocation != null && !trustStoreLocation.isBlank()) {
			try (InputStream in = Files.newInputStream(Paths.get(trustStoreLocation))) {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(in, trustStorePassword == null ? null : trustStorePassword.toCharArray());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trustStore);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, tmf.getTrustManagers(), null);
				builder.sslContext(ssl);
			} catch (Exception e) {
				Logger.warning(Text.valueOf("health check trust store " + trustStoreLocation + " not usable, the JVM's is used"), e);
			}
		}
		client = builder.build();
	}

	@Override
	public void stopConnection() {
		stopped = true;
	}

	@Override
	public void resetExceptionCount() {
		exceptionCount.set(0);
		stopped = false;
	}

	@Override
	public void sendRequest(long timeoutMillis, String destinationUrl, String authHeader, String exportType, ArrayNode payload) {
		if (stopped) {
			return;
		}
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(destinationUrl))
					.timeout(Duration.ofMillis(timeoutMillis > 0 ? timeoutMillis : 10_000))
					.header("Content-Type", "application/json")
					.header("Authorization", authHeader)
					.header("Export-Type", exportType)
					.POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
					.build();
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() / 100 != 2) {
				throw new IllegalStateException("collector " + destinationUrl + " answered " + response.statusCode());
			}
			exceptionCount.set(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			Logger.warning(Text.valueOf("health check report " + exportType + " not sent to " + destinationUrl), e);
			if (exceptionCount.incrementAndGet() >= MAX_EXCEPTIONS) {
				throw new HealthCheckException("health check reports failed " + MAX_EXCEPTIONS + " times in a row", e);
			}
		}
	}
}
