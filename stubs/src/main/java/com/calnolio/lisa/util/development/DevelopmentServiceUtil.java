// Stand-in for the maker's library com.calnolio.lisa.util: switches of a development environment, read from system properties ("calnolio.dev.*"); all off in an installed product. The developer licence stays off.
package com.calnolio.lisa.util.development;

public final class DevelopmentServiceUtil {

	private DevelopmentServiceUtil() {
	}

	private static boolean flag(String name) {
		return isDevelopmentEnvironment() && Boolean.getBoolean("calnolio.dev." + name);
	}

	public static boolean isDevelopmentEnvironment() {
		return DevelopmentService.get().isPresent();
	}

	/** Always false: no development licence replaces the licence check. */
	public static boolean isDeveloperLicenseEnabled() {
		return false;
	}

	public static boolean isProjectDirectoryNameInMainToolbarActivated() {
		return flag("projectDirectoryNameInToolbar");
	}

	public static boolean isIgnoreMissingProgramDescriptor() {
		return flag("ignoreMissingProgramDescriptor");
	}

	public static boolean isWebClientInternalApiProtectionEnabled() {
		return !flag("disableInternalApiProtection");
	}

	public static boolean isWebClientCsrfProtectionEnabled() {
		return !flag("disableCsrfProtection");
	}

	public static boolean isPasswordReuseAllowed() {
		return flag("passwordReuseAllowed");
	}

	public static boolean isDailyJobsDisabled() {
		return flag("dailyJobsDisabled");
	}

	public static boolean isCopyOIDButtonRequested() {
		return flag("copyOIDButton");
	}
}
