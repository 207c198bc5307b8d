// Stand-in for the maker's library com.calnolio.lisa.application.installation: a plain stand-in of the installation's launcher (calnolio, calnolio-admin), which a checkout has none of: it starts this checkout's programs with java as the README does: an internal URL's program (LNSA; LNFC with the URL's "start" database) against the URL's server, and for any other call (the installation, as a restart passes it) the server LNFOS again with the options of the running one (data folder, port), once the running one has ended.
package com.calnolio.lisa.application.installation;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.calnolio.lisa.applicationframe.navigation.InternalURL;

public final class CalnoLioExecutionUtil {

	/** Per program id: its main class, the part of the checkout that holds it and the file of its class path that the README's command writes. */
	private static final Map<String, String[]> PROGRAMS = Map.of(
			"LNFOS", new String[] { "com.calnolio.sarah.servlet.start.SarahServerStart", "002_servlet", "server.cp" },
			"LNSA", new String[] { "com.calnolio.sarah.admin.start.SarahAdminClientStart", "003_admin", "admin.cp" },
			"LNFC", new String[] { "com.calnolio.sarah.client.start.SarahClientStart", "005_com", "client.cp" });

	private CalnoLioExecutionUtil() {
	}

	private static ProcessBuilder launcher(List<String> arguments) throws IOException {
		InternalURL url = null;
		for (String argument : arguments) {
			url = url != null ? url : InternalURL.tryParseInternalReference(argument);
		}
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		String program;
		if (url == null) {
			// the installation again: the server, with the options (data folder, port ...) of the running one
			program = "LNFOS";
			command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		} else {
			program = url.getString("program") == null ? "LNFC" : url.getString("program");
			String server = url.getHost().isEmpty() ? System.getProperty("server", "") : url.getHost();
			if (!server.isEmpty()) {
				command.add("-Dserver=" + (server.contains("://") ? server : "http://" + server));
			}
			if (url.getString("start") != null) {
				command.add("-Dsarah.client.database=" + url.getString("start"));
			}
			command.add("-Duser.home=" + System.getProperty("user.home"));
		}
		String[] known = PROGRAMS.get(program);
		if (known == null) {
			throw new IOException("The launcher knows no program " + program);
		}
		command.add("-cp");
		command.add(classPath(known));
		command.add(known[0]);
		if (url == null && new File("/bin/sh").canExecute()) {
			// as the installation's service does, the server starts again once the running one has ended (until then it
			// holds the single-instance lock)
			List<String> waiting = new ArrayList<>(List.of("/bin/sh", "-c",
					"while kill -0 " + ProcessHandle.current().pid() + " 2>/dev/null; do sleep 0.2; done; exec \"$@\"", "sh"));
			waiting.addAll(command);
			command = waiting;
		}
		return new ProcessBuilder(command).directory(new File(System.getProperty("user.dir")))
				.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
	}

	/**
	 * The class path of the running program if it holds the program's main class; else the README's: the part's
	 * target/classes and the class path file beside it, in the checkout that the running program comes from.
	 */
	private static String classPath(String[] program) throws IOException {
		List<Path> running = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.filter(entry -> !entry.isEmpty()).map(entry -> Paths.get(entry).toAbsolutePath().normalize()).collect(Collectors.toList());
		String runningClassPath = running.stream().map(Path::toString).collect(Collectors.joining(File.pathSeparator));
		try {
			Class.forName(program[0], false, CalnoLioExecutionUtil.class.getClassLoader());
			return runningClassPath;
		} catch (ClassNotFoundException notInThisProgram) {
			for (Path entry : running) {
				if (entry.endsWith(Paths.get("target", "classes")) && entry.getNameCount() > 2) {
					Path target = entry.getParent().getParent().resolveSibling(program[1]).resolve("target");
					Path classPathFile = target.resolve(program[2]);
					if (Files.isRegularFile(classPathFile)) {
						return target.resolve("classes") + File.pathSeparator + Files.readString(classPathFile).trim();
					}
				}
			}
			throw new IOException("No class path for " + program[0] + ": write " + program[1] + "/target/" + program[2]
					+ " with the README's command");
		}
	}

	public static ProcessBuilder createProcessBuilderForCalnoLioExecutable(String... arguments) throws IOException {
		return launcher(Arrays.asList(arguments));
	}

	/** The same with the arguments of a list, each as text. */
	public static ProcessBuilder createProcessBuilderForCalnoLioExecutable(Iterable<?> arguments) throws IOException {
		List<String> args = new ArrayList<>();
		for (Object a : arguments) {
			args.add(String.valueOf(a));
		}
		return launcher(args);
	}

	/** The installation's admin tool; the one call made of it, "restartService", starts the server again. */
	public static ProcessBuilder createProcessBuilderForCalnoLioAdminExecutable(String... arguments) throws IOException {
		return launcher(Arrays.asList(arguments));
	}
}
