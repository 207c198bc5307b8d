/*
 * Holds a software update policy and a free-text release string, and maps them to and from JSON.
 * The JSON may carry either the swUpdatePolicy field or two older boolean flags. When no policy is
 * given, the JSON constructor derives it from the flags. The flag getters work the policy back
 * into flags, so serialized output carries both forms.
 */
package com.calnolio.sarah.shared.license;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.program.SwReleaseId;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Update information holding the software update policy and the software release.
 */
public final class UpdateInformationResponse
{
	private final SwUpdatePolicy updatePolicy;
	private final String softwareRelease;

	public UpdateInformationResponse(@NotNull SwUpdatePolicy swUpdatePolicy, String softwareRelease)
	{
		// Both flags are false here, so a null policy passed to this constructor ends up as
		// Forbidden.
		this(false, false, swUpdatePolicy, softwareRelease);
	}

	public UpdateInformationResponse(
		@JsonProperty("provideUpdateFile") boolean provideUpdateFile,
		@JsonProperty("provideBetaUpdateFiles") boolean provideBetaUpdateFiles,
		@JsonProperty("swUpdatePolicy") SwUpdatePolicy swUpdatePolicy,
		@JsonProperty("softwareRelease") String softwareRelease)
	{
		if (swUpdatePolicy == null)
		{
			this.updatePolicy = transformFromDeprecated(provideUpdateFile, provideBetaUpdateFiles);
		}
		else
		{
			this.updatePolicy = swUpdatePolicy;
		}
		this.softwareRelease = softwareRelease;
	}

	@Deprecated
	private SwUpdatePolicy transformFromDeprecated(boolean provideUpdateFile, boolean provideBetaUpdateFiles)
	{
		// With an update file and no beta this gives GA, and with beta it gives FeatureComplete.
		// Without an update file it gives Forbidden, whatever the beta flag is.
		if (provideUpdateFile)
		{
			return provideBetaUpdateFiles ? SwUpdatePolicy.FeatureComplete : SwUpdatePolicy.GA;
		}
		else
		{
			return SwUpdatePolicy.Forbidden;
		}
	}

	@Deprecated
	@JsonProperty(value = "provideUpdateFile")
	public boolean isProvideUpdateFile()
	{
		// Inverse of transformFromDeprecated: GA and FeatureComplete read as true, and every other
		// policy as false.
		return updatePolicy == SwUpdatePolicy.GA || updatePolicy == SwUpdatePolicy.FeatureComplete;
	}

	@Deprecated
	@JsonProperty(value = "provideBetaUpdateFiles")
	public boolean isProvideBetaUpdateFiles()
	{
		return updatePolicy == SwUpdatePolicy.FeatureComplete;
	}

	@JsonProperty(value = "swUpdatePolicy")
	public SwUpdatePolicy getSwUpdatePolicy()
	{
		return updatePolicy;
	}

	@JsonProperty(value = "softwareRelease")
	public String getSoftwareRelease()
	{
		return softwareRelease;
	}

	@JsonIgnore @Nullable
	public SwReleaseId parseSwReleaseIDFromSoftwareVersion()
	{
		if (StringUtil.isEmpty(softwareRelease)) return null;

		// "A - B - C" splits into three parts and B is checked, while "B - C" gives B. A
		// description that itself contains " - " yields more parts, and the method returns null.
		String[] softwareVersion = softwareRelease.split(" - ");

		if (softwareVersion.length != 2 && softwareVersion.length != 3) return null;

		// the format is "<prefix> - <<<SwReleaseId>>> - Description" or "<<<SwReleaseId>>> - Description"
		String swReleaseStr = softwareVersion.length == 2
			? softwareVersion[0] // 2 -> no prefix
			: softwareVersion[1]; // 3 -> with prefix

		// Text that SwReleaseId.isValid rejects also yields null.
		if (!SwReleaseId.isValid(swReleaseStr)) return null;

		return SwReleaseId.of(swReleaseStr);
	}
}
