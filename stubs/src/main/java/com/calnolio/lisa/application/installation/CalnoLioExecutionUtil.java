// Stand-in for the maker's library com.calnolio.lisa.application: builds the command lines that start the product's client or admin client from the installation directory.
package com.calnolio.lisa.application.installation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CalnoLioExecutionUtil {

	private CalnoLioExecutionUtil() {
	}

	private static ProcessBuilder builder(String launcher, List<String> arguments) {
		File dir = InstallationApplicationPathes.getInstance().getInstallationDir().toFile();
		boolean windows = System.getProperty("os.name", "").toLowerCase().contains("win");
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(dir, windows ? launcher + ".exe" : launcher).getAbsolutePath());
		cmd.addAll(arguments);
		return new ProcessBuilder(cmd).directory(dir);
	}

	public static ProcessBuilder createProcessBuilderForCalnoLioExecutable(String... arguments) {
		return builder("calnolio", Arrays.asList(arguments));
	}

	/** The same with the arguments of a list, each as text. */
	public static ProcessBuilder createProcessBuilderForCalnoLioExecutable(Iterable<?> arguments) {
		List<String> args = new ArrayList<>();
		for (Object a : arguments) {
			args.add(String.valueOf(a));
		}
		return builder("calnolio", args);
	}

	public static ProcessBuilder createProcessBuilderForCalnoLioAdminExecutable(String... arguments) {
		return builder("calnolio-admin", Arrays.asList(arguments));
	}
}
