/*
 * Plain mutable bean describing one supported API version. Jackson serializes it through its
 * getters, so each getter name gives a JSON property such as serverVersion, and every value is
 * null until set.
 */
package com.calnolio.sarah.servlet.web.microsoft;

public class VersionInformation
{
	/**
	 * All values, version numbers included, are plain strings, so nothing here compares or orders
	 * them.
	 */
	private String version;
	private String route;
	private String protocol;
	private String serverVersion;
	private String minSupportedExcelAddinVersion;

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getRoute()
	{
		return route;
	}

	public void setRoute(String route)
	{
		this.route = route;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getServerVersion()
	{
		return serverVersion;
	}

	public void setServerVersion(String serverVersion)
	{
		this.serverVersion = serverVersion;
	}

	public String getMinSupportedExcelAddinVersion()
	{
		return minSupportedExcelAddinVersion;
	}

	public void setMinSupportedExcelAddinVersion(String minSupportedExcelAddinVersion)
	{
		this.minSupportedExcelAddinVersion = minSupportedExcelAddinVersion;
	}
}
