// Stand-in for the maker's library ln.base_io_old: reads the names of the Java modules a jar file declares.
package ln.base_io_old.util.filehandling;

import java.io.File;
import java.io.IOException;
import java.lang.module.ModuleDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public final class ClassFileUtil {

	private ClassFileUtil() {
	}

	public static List<String> getModuleNames(String jarPath) {
		return getModuleNames(new File(jarPath));
	}

	/** The module names of the jar: from module-info.class, else from Automatic-Module-Name; empty if none or unreadable. */
	public static List<String> getModuleNames(File jar) {
		List<String> names = new ArrayList<>();
		try (JarFile jarFile = new JarFile(jar)) {
			ZipEntry info = jarFile.getEntry("module-info.class");
			if (info != null) {
				names.add(ModuleDescriptor.read(jarFile.getInputStream(info)).name());
			} else if (jarFile.getManifest() != null) {
				String name = jarFile.getManifest().getMainAttributes().getValue("Automatic-Module-Name");
				if (name != null) {
					names.add(name);
				}
			}
		} catch (IOException | RuntimeException e) {
			// not a readable jar: no module names
		}
		return names;
	}
}
