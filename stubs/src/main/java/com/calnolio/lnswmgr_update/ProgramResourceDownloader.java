// Stand-in for the maker's library com.calnolio.lnswmgr_update: downloads program resources (base URL + relative path) through the proxy; installing an update into the running program is refused.
package com.calnolio.lnswmgr_update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.FilePath;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramResource;

public final class ProgramResourceDownloader {

	private ProgramResourceDownloader() {
	}

	/** Installing into the running program is not done by the stand-in. */
	public static void executeUpdate(InstallationContext context, URL url, ProxySettings proxy, ProgramDescriptor descriptor,
			StatusListener status) throws IOException {
		throw new IOException("installing a program update is not supported here");
	}

	/** Downloads the resources the filter selects into temporary files and hands each one to the callback. */
	public static void downloadProgramResources(InstallationContext context, URL baseUrl, ProxySettings proxy,
			Predicate<ProgramResource> wanted, BiConsumer<ProgramResource, FilePath> downloaded, ProgramDescriptor descriptor,
			StatusListener status, boolean overwrite) throws IOException, InterruptedException {
		for (ProgramResource resource : descriptor.programResources) {
			if (!wanted.test(resource)) {
				continue;
			}
			Path temp = Files.createTempFile("resource", ".tmp");
			FilePath target = FilePath.of(temp.toString());
			context.addCreatedFile(target);
			downloadFile(new URL(baseUrl, resource.relativePath), true, proxy, target, status);
			downloaded.accept(resource, target);
		}
	}

	/** Downloads the URL to the file (replacing it); the status listener is not told about progress. */
	public static void downloadFile(URL url, boolean overwrite, ProxySettings proxy, FilePath target, StatusListener status)
			throws IOException, InterruptedException {
		Path path = target.toJdkPath();
		if (!overwrite && Files.exists(path) && Files.size(path) > 0) {
			throw new IOException("file exists: " + path);
		}
		HttpClient.Builder builder = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL);
		if (proxy != null && proxy.type() != ProxySettings.Type.NO_PROXY) {
			builder.proxy(proxy.toProxySelector());
		}
		HttpRequest request;
		try {
			request = HttpRequest.newBuilder(url.toURI()).GET().build();
		} catch (URISyntaxException e) {
			throw new IOException("bad URL " + url, e);
		}
		HttpResponse<InputStream> response = builder.build().send(request, HttpResponse.BodyHandlers.ofInputStream());
		try (InputStream in = response.body()) {
			if (response.statusCode() / 100 != 2) {
				throw new IOException("download of " + url + " failed with HTTP " + response.statusCode());
			}
			if (path.getParent() != null) {
				Files.createDirectories(path.getParent());
			}
			Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Downloading is possible, but installing is refused (see executeUpdate). */
	public static void downloadProgramResourcesAndExecuteUpdate(InstallationContext context, URL baseUrl, ProxySettings proxy,
			ProgramDescriptor descriptor, StatusListener status, boolean overwrite) throws IOException, InterruptedException {
		throw new IOException("installing a program update is not supported here");
	}
}
