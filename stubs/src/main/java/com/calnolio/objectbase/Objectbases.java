// Stand-in for the maker's library com.calnolio.objectbase: fills an objectbase directory from a snapshot (one particle per file, named by its relative path).
package com.calnolio.objectbase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.file.DirectoryPath;

public final class Objectbases {

	private Objectbases() {
	}

	public static Objectbase initFileBasedFromTunnel(DirectoryPath directory, ObjectbaseOptions options, RParticleTunnel snapshot)
			throws InterruptedException {
		Path dir = directory.toJdkPath().toAbsolutePath().normalize();
		try {
			if (!Files.isDirectory(dir)) {
				if (!options.createsDirectory()) {
					throw new ObjectbaseException("objectbase directory does not exist: " + dir);
				}
				Files.createDirectories(dir);
			} else if (options.clearsDirectory()) {
				try (Stream<Path> walk = Files.walk(dir)) {
					for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
						if (!p.equals(dir)) {
							Files.delete(p);
						}
					}
				}
			}
			for (RParticleTunnel.Particle particle; (particle = snapshot.next()) != null;) {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				Path file = dir.resolve(particle.name()).normalize();
				if (!file.startsWith(dir)) {
					throw new ObjectbaseException("snapshot entry outside the objectbase: " + particle.name());
				}
				Files.createDirectories(file.getParent());
				Files.write(file, particle.content());
			}
		} catch (IOException e) {
			throw new ObjectbaseException("cannot restore objectbase in " + dir, e);
		}
		return new Objectbase(directory);
	}
}
