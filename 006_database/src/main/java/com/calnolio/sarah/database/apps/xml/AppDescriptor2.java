/*
 * Builds two unmodifiable lists of app descriptors from resources under /apps/ when the class
 * loads: the apps listed in apps.xml, and the remaining program files found by scanning the jar or
 * the resource directory. Each descriptor pairs the program ID read from the file's own header
 * with its file name, and reopens that resource on demand. Lookups scan a list for an equal URI. A
 * loading failure is logged and leaves that list empty, so the class still initializes.
 */
package com.calnolio.sarah.database.apps.xml;

import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.common.ide.util.IDEUtil;
import com.calnolio.sarah.server.license.LicenseController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.uri.URI;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AppDescriptor2
{

	private static final String APPS_DIR_PATH = "/apps/";
	private static final String APPS_XML_PATH = APPS_DIR_PATH + "apps.xml";

	/**
	 * Must stay declared before the deprecated list: static fields initialize in textual order,
	 * and loadDeprecatedDescriptors calls findDescriptor, which reads this list, so swapping the
	 * two lines would leave it null during that call.
	 */
	public static final List<AppDescriptor2> DEFAULT_APP_DESCRIPTORS = Collections.unmodifiableList(loadDefaultDescriptors());
	public static final List<AppDescriptor2> DEPRECATED_PROGRAM_CLASS_DESCRIPTORS = Collections.unmodifiableList(loadDeprecatedDescriptors());

	/**
	 * Gets an {@linkplain AppDescriptor2} for the {@code appID} specified if the app is listed in {@literal /apps/apps.xml}.
	 * Throws an exception if no descriptor can be found for the {@code appID} specified.
	 *
	 * @throws IllegalArgumentException if no descriptor for the {@code appID} was found
	 * @param appID the URI of the app whose {@linkplain AppDescriptor2} shall be returned
	 * @return the descriptor for the app
	 */
	public static @NotNull AppDescriptor2 getAppDescriptorByURI(URI appID)
	{
		AppDescriptor2 desc = findDescriptor(appID);
		if (desc == null)
		{
			throw new IllegalArgumentException("no app descriptor for ID '" + appID + "' found!");
		}

		return desc;
	}

	/**
	 * Gets an {@linkplain AppDescriptor2} for the {@code appID} specified if the app is not listed in {@literal /apps/apps.xml}
	 * but found in the {@literal /apps/} resource directory.
	 *
	 * @param appID the URI of the app whose {@linkplain AppDescriptor2} shall be returned
	 * @return the descriptor for the app or {@code null} if not found
	 */
	public static @Nullable AppDescriptor2 getDeprecatedAppDescriptorByURIOrNull(URI appID)
	{
		// Linear scan where the first equal URI wins; this list never holds an ID that apps.xml
		// already lists.
		for (AppDescriptor2 desc : DEPRECATED_PROGRAM_CLASS_DESCRIPTORS)
		{
			if (desc.getURI().equals(appID))
			{
				return desc;
			}
		}

		return null;
	}

	private static @Nullable AppDescriptor2 findDescriptor(URI appID)
	{
		for (AppDescriptor2 desc : DEFAULT_APP_DESCRIPTORS)
		{
			if (desc.getURI().equals(appID))
			{
				return desc;
			}
		}

		return null;
	}

	/**
	 * Taken from the program file header, not from apps.xml, although the two are checked to match
	 * when apps.xml gives one.
	 */
	private final URI uri;
	/**
	 * Path relative to /apps/; files found in a jar may keep a subfolder prefix such as
	 * x/foo.lnapp.
	 */
	private final String lnprgFileName;

	private AppDescriptor2(URI uri, String lnprgFileName)
	{
		this.uri = uri;
		this.lnprgFileName = lnprgFileName;
	}

	public URI getURI()
	{
		return uri;
	}

	public String getLnprgFileName()
	{
		return lnprgFileName;
	}

	@Override
	public String toString()
	{
		return lnprgFileName;
	}

	/**
	 * A new stream is opened on every call and the caller is responsible for closing it; it is
	 * null if the resource no longer exists.
	 */
	public InputStream getInputStream()
	{
		return openProgramStream(lnprgFileName);
	}

	private static @NotNull List<AppDescriptor2> loadDefaultDescriptors()
	{
		try
		{
			try (InputStream in = new BufferedInputStream(AppDescriptor2.class.getResourceAsStream(APPS_XML_PATH)))
			{
				XMLReader xmlReader = new XMLReader(in);
				LNElement root = xmlReader.getCompleteNext();
				// Rejecting an unknown root element aborts the whole load through the catch below.
				if (!root.getName().equals("DefaultAssistants"))
				{
					throw new IOException("unexpected default assistant file format! Invalid first element!");
				}

				List<AppDescriptor2> result = new ArrayList<>();
				for (LNElement child : (List<LNElement>) (List) root.getChildren())
				{
					if (!child.getName().equals("DefaultAssistant"))
					{
						throw new IOException("unexpected default program element file format! Invalid child element!");
					}

					// The uri attribute is decoded first; when it decodes to NIL, the entry is
					// identified by its legacy uuid attribute converted to a URI instead.
					URI appID = (URI) URI.TYPE.decode(XMLUtil.getString(child, "uri"));
					if (appID.isNIL())
					{
						appID = IDEUtil.legacyUUIDToURI(UUID.fromString(XMLUtil.getString(child, "uuid")));
					}

					// A null result means a preview-only file that the current license disables,
					// so it is left out rather than added.
					AppDescriptor2 descriptor = createDescriptor(appID, XMLUtil.getString(child, "fileName"));
					if (descriptor != null)
					{
						result.add(descriptor);
					}
				}

				return result;
			}
		}
		catch (Exception e)
		{
			// Any failure, including a single bad entry, discards every descriptor: the error is
			// logged as fatal and an empty list is returned.
			Logger.fatal((Data) Text.valueOf("error while initializing default program elements"), e);
			return Collections.emptyList();
		}
	}

	private static @Nullable AppDescriptor2 createDescriptor(@Nullable URI expectedUri, String fileName) throws IOException
	{
		// Only the header is read, which is enough to get the ID, the optional Preview flag and
		// the program type.
		IDEFileHeader header = IDESerializationUtil.readHeaderFromStream(openProgramStream(fileName));

		URI uriFromHeader = header.getProgramID();
		Bool preview = (Bool) header.getOptionalData("Preview");
		ProgramType type = header.getProgramType();

		// Scanned files pass null, which skips this cross-check and accepts the header's ID as is.
		if (expectedUri != null && !expectedUri.equals(uriFromHeader))
		{
			throw new IllegalStateException("URI of '" + APPS_XML_PATH + "' does not match URI of program element file '" + fileName + "'");
		}


		if (type != ProgramType.SCRIPT && type != ProgramType.APP)
		{
			throw new IllegalStateException("invalid ProgramType for default program element found!" + type);
		}

		// A missing Preview entry counts as false, so only files flagged true depend on the
		// license setting.
		boolean isPreviewFeature = (preview != null && preview.booleanValue());
		if (isPreviewFeature && !LicenseController.getInstance().getLicense().isPreviewFeaturesEnabled())
		{
			return null;
		}

		return new AppDescriptor2(uriFromHeader, fileName);
	}

	private static @NotNull List<AppDescriptor2> loadDeprecatedDescriptors()
	{
		try
		{
			List<AppDescriptor2> descriptors = new ArrayList<>();

			// A regular file means the class was loaded from a jar, so its entries are scanned;
			// otherwise the /apps/ resource directory is listed.
			File src = getCodeSourceFile();
			if (src.isFile())
			{
				// Matches whole entry names such as apps/foo.lnprg; because .* also crosses
				// slashes, apps/x/foo.lnapp matches too, and stripping the five characters of
				// apps/ turns them into foo.lnprg and x/foo.lnapp.
				Pattern pattern = Pattern.compile(APPS_DIR_PATH.substring(1) + ".*\\.(lnprg|lnapp)");
				try (JarFile jar = new JarFile(src))
				{
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
					{
						JarEntry jarEntry = e.nextElement();
						String jarPath = jarEntry.getName();
						if (pattern.matcher(jarPath).matches())
						{
							// strip apps/
							descriptors.add(createDescriptor(null, jarPath.substring(APPS_DIR_PATH.substring(1).length())));
						}
					}
				}
			}
			else
			{
				URL url = AppDescriptor2.class.getResource(APPS_DIR_PATH);
				if (url != null)
				{
					File dir = new File(url.toURI());

					// Only direct children are read here, unlike the jar branch, which also picks
					// up files in subfolders.
					File[] files = dir.listFiles();
					if (files != null)
					{
						for (File file : files)
						{
							String fileName = file.getName();
							if (fileName.endsWith(".lnprg") || fileName.endsWith(".lnapp"))
							{
								descriptors.add(createDescriptor(null, file.getName()));
							}
						}
					}
				}
			}

			// Drops the nulls left by skipped preview files and any ID already present in
			// apps.xml, so a URI is found in at most one of the two lists.
			return descriptors.stream()
					.filter(desc -> desc != null && findDescriptor(desc.getURI()) == null)
					.collect(Collectors.toList());
		}
		catch (Exception e)
		{
			Logger.fatal((Data) Text.valueOf("error while initializing deprecated default program elements"), e);
			return Collections.emptyList();
		}
	}

	private static @NotNull File getCodeSourceFile() throws IOException, URISyntaxException
	{
		// For a jar: URL the connection yields the jar file's own URL; any other location, such as
		// a class directory, is converted directly.
		URL location = AppDescriptor2.class.getProtectionDomain().getCodeSource().getLocation();
		URLConnection urlConnection = location.openConnection();
		if (urlConnection instanceof JarURLConnection)
		{
			return new File(((JarURLConnection) urlConnection).getJarFileURL().toURI());
		}

		return new File(location.toURI());
	}

	private static InputStream openProgramStream(String fileName)
	{
		// Resolved against the /apps/ directory of the classpath; Class.getResourceAsStream
		// returns null when nothing is there.
		return AppDescriptor2.class.getResourceAsStream(APPS_DIR_PATH + fileName);
	}

}
