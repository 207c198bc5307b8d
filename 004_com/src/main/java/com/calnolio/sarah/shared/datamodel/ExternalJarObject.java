/*
 * Holds an uploaded jar as a serializable value: its bytes, checksum, bits version, display name
 * and the file name it has on the server. Equality and hash code depend only on the uuid, so two
 * instances with the same uuid count as the same jar whatever their other fields hold. The path
 * and href methods derive file names from whichever of name, uuid and server name are set, adding
 * ".jar" where needed.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.shared.container.imdb.BitsVersion;

import java.io.Serializable;
import java.util.UUID;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.Nullable;

public class ExternalJarObject implements Serializable
{
	private String uuid;
	private String checkSum;
	private final BitsVersion bitsVersion;
	private byte[] data;
	private String name;
	private String fileNameOnServer;

	/**
	 * Checksum, server file name and data all start as null and stay null until their setters are
	 * called.
	 */
	public ExternalJarObject(String uuid, String name, BitsVersion bitsVersion)
	{
		this.uuid = uuid;
		this.name = name;
		this.bitsVersion = bitsVersion;
		this.checkSum = null;
		this.fileNameOnServer = null;
	}

	@Nullable
	public String getCheckSum()
	{
		return checkSum;
	}

	public void setCheckSum(String checkSum)
	{
		this.checkSum = checkSum;
	}

	public BitsVersion getBitsVersion()
	{
		return bitsVersion;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	@Nullable
	public byte[] getData()
	{
		return data;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * Adds ".jar" only when FileUtil reports no extension: "lib" gives "lib.jar", while "lib.zip"
	 * is returned unchanged.
	 */
	public String getJarPath()
	{
		if (FileUtil.getFileNameExtension(name).equals(""))
		{
			return name + ".jar";
		}
		return name;
	}

	/**
	 * Takes the server file name first, then the uuid, then the name, adding ".jar" to the last
	 * two: with no server name and uuid "abc" the result is "abc.jar".
	 */
	public String getServerNameOrJarPath()
	{
		return fileNameOnServer != null ? fileNameOnServer : uuid != null ? uuid + ".jar" : name + ".jar";
	}

	/**
	 * Unlike getJarPath, this checks for the ".jar" suffix itself rather than for any extension:
	 * "tool" gives "tool.jar", "tool.jar" stays, and "lib.zip" gives "lib.zip.jar".
	 */
	public String getHref()
	{
		final String baseName;
		if(StringUtil.isEmpty(name))
		{
			baseName = uuid;
		}
		else
		{
			baseName = name;
		}

		return baseName.endsWith(".jar") ? baseName : baseName + ".jar";
	}

	public String getFileNameOnServer()
	{
		return fileNameOnServer;
	}

	/**
	 * the name as it exists on the server - may be different from {@link #getName}
	 */
	public void setFileNameOnServer(final String fileNameOnServer)
	{
		this.fileNameOnServer = fileNameOnServer;
	}

	/**
	 * The null and empty checks stop an empty value from being parsed; UUID.fromString either
	 * returns a value or throws IllegalArgumentException, which is turned into false.
	 */
	public boolean isValid()
	{
		try
		{
			return uuid != null && !uuid.isEmpty() && UUID.fromString(uuid) != null;
		}
		catch (IllegalArgumentException iae)
		{
			return false;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final ExternalJarObject that = (ExternalJarObject) o;

		// Compares by uuid only, so two instances whose uuids are both null are equal.
		return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;
	}

	@Override
	public int hashCode()
	{
		return uuid != null ? uuid.hashCode() : 0;
	}

	public static final String FILE_NAME_PREFIX_FOR_SHA_GENERATED_NAMES = "X";
}
