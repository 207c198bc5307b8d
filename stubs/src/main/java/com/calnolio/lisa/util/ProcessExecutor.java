// Stand-in for the maker's library com.calnolio.lisa.util: starts external processes; can run one to its end while its output lines go to a message appender.
package com.calnolio.lisa.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;

public class ProcessExecutor {

	private final ProcessBuilder builder;
	private final MessageAppender appender;

	public ProcessExecutor(String[] command, File workingDir, MessageAppender appender) {
		this.builder = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true);
		this.appender = appender;
	}

	public ProcessExecutor(Supplier<ProcessBuilder> builder, MessageAppender appender) throws IOException {
		try {
			this.builder = builder.get().redirectErrorStream(true);
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
		this.appender = appender;
	}

	/** Starts the process without waiting for it. */
	public static Process execute(ProcessBuilder builder) throws IOException {
		return builder.start();
	}

	public static Process execute(String executable, String[] arguments) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(executable);
		cmd.addAll(Arrays.asList(arguments));
		return new ProcessBuilder(cmd).start();
	}

	/** Starts the process without waiting for it; its output goes to the appender. */
	public Process execute() throws IOException {
		Process p = builder.start();
		Thread t = new Thread(() -> pump(p), "process output");
		t.setDaemon(true);
		t.start();
		return p;
	}

	/** Runs the process to its end; returns its exit code. */
	public int syncexecute() {
		try {
			Process p = builder.start();
			pump(p);
			return p.waitFor();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while waiting for the process", e);
		}
	}

	private void pump(Process p) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (appender != null) {
					appender.append(UIText.GLOBAL(line));
				}
			}
		} catch (IOException e) {
			if (appender != null) {
				appender.append(UIText.GLOBAL("output not readable: " + e.getMessage()));
			}
		}
	}
}
