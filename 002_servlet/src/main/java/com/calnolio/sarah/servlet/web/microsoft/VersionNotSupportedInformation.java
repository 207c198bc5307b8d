/*
 * Wraps one VersionInformation in a one-element supportedVersions array and renders it as JSON, so
 * the body is an object whose supportedVersions property holds that array.
 */
package com.calnolio.sarah.servlet.web.microsoft;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class VersionNotSupportedInformation implements Serializable
{
	private VersionInformation[] supportedVersions;

	VersionNotSupportedInformation(VersionInformation versionInformation)
	{
		this.supportedVersions = new VersionInformation[1];
		this.supportedVersions[0] = versionInformation;
	}

	/**
	 * Leaves supportedVersions null, which Jackson writes as a null property rather than an empty
	 * array.
	 */
	VersionNotSupportedInformation()
	{
	}

	public VersionInformation[] getSupportedVersions()
	{
		return supportedVersions;
	}

	/**
	 * Serializes inside AccessController.doPrivileged. A JsonProcessingException thrown inside is
	 * unwrapped and rethrown, and any other checked exception is wrapped in IllegalStateException.
	 */
	String toJson() throws JsonProcessingException
	{
		try
		{
			return AccessController.doPrivileged((PrivilegedExceptionAction<String>)  () -> new ObjectMapper().writeValueAsString(this));

		}
		catch (PrivilegedActionException ex) {
			if (ex.getException() instanceof JsonProcessingException)
			{
				throw (JsonProcessingException) ex.getException();
			}

			throw new IllegalStateException(ex.getException());
		}


	}
}
