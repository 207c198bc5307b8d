// Stand-in for the maker's library com.calnolio.actor: an actor that owns a file based objectbase directory and can write a snapshot of it.
package com.calnolio.actor.objectbase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.file.DirectoryPath;
import com.calnolio.objectbase.ObjectbaseException;

public abstract class ObjectbaseActor extends Actor {

	private final DirectoryPath directory;

	protected ObjectbaseActor(DirectoryPath directory, ActorAddress address, String name) {
		super(address, name);
		this.directory = directory;
	}

	public DirectoryPath directory() {
		return directory;
	}

	/** Writes every file of the objectbase directory as one particle named by its relative path ('/' separated). */
	public synchronized void createSnapshot(WParticleTunnel tunnel) throws InterruptedException {
		Path dir = directory.toJdkPath().toAbsolutePath().normalize();
		if (!Files.isDirectory(dir)) {
			return;
		}
		try (Stream<Path> walk = Files.walk(dir)) {
			List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			for (Path file : files) {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				String name = dir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
				tunnel.write(name, Files.readAllBytes(file));
			}
		} catch (IOException e) {
			throw new ObjectbaseException("cannot snapshot objectbase " + dir, e);
		}
	}
}
