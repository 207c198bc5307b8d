// Stand-in for the maker's library com.calnolio.lisa.util: file choosers (Swing JFileChooser), file filters, and copying, moving and deleting files with logging.
package com.calnolio.lisa.util.filehandling;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ln.base_data.i18n.UIText;
import ln.base_log.Logger;
import ln.ui_x.XWindow;

public final class LisaFileSupport {

	/** A filter by file name extensions, usable as java.io.FileFilter and in a Swing file chooser. */
	public static final class ExtensionFilter extends javax.swing.filechooser.FileFilter implements FileFilter {

		private final String description;
		private final String[] extensions;
		private final boolean acceptDirectories;

		ExtensionFilter(String description, boolean acceptDirectories, String... extensions) {
			this.description = description;
			this.acceptDirectories = acceptDirectories;
			this.extensions = extensions.clone();
		}

		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return acceptDirectories;
			}
			String name = file.getName().toLowerCase(Locale.ROOT);
			for (String e : extensions) {
				if (name.endsWith("." + e.toLowerCase(Locale.ROOT))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	public static final ExtensionFilter IMAGE_FILE_FILTER = new ExtensionFilter("Bilder", true, "png", "jpg", "jpeg", "gif", "bmp");
	public static final ExtensionFilter KEYSTORE_FILE_FILTER = new ExtensionFilter("Zertifikatsspeicher", true, "jks", "p12", "pfx", "keystore");
	public static final ExtensionFilter CERTIFICATE_FILE_FILTER = new ExtensionFilter("Zertifikate", true, "cer", "crt", "pem", "der");
	public static final ExtensionFilter EXCEL_FILE_FILTER = new ExtensionFilter("Excel", true, "xls", "xlsx", "xlsm");
	public static final ExtensionFilter LOG_FILE_FILTER_LEGACY = new ExtensionFilter("Protokolle", false, "log", "lnlog", "txt");

	private LisaFileSupport() {
	}

	public static ExtensionFilter createExtensionFilter(String... extensions) {
		return new ExtensionFilter(String.join(", ", extensions), true, extensions);
	}

	private static Component parent(XWindow window) {
		return window instanceof Component ? (Component) window : null;
	}

	private static JFileChooser chooser(Object title, String[] extensions, int selectedFilter) {
		JFileChooser c = new JFileChooser();
		c.setDialogTitle(String.valueOf(title));
		if (extensions != null) {
			ExtensionFilter[] filters = new ExtensionFilter[extensions.length];
			for (int i = 0; i < extensions.length; i++) {
				filters[i] = createExtensionFilter(extensions[i]);
				c.addChoosableFileFilter(filters[i]);
			}
			if (selectedFilter >= 0 && selectedFilter < filters.length) {
				c.setFileFilter(filters[selectedFilter]);
			}
		}
		return c;
	}

	public static File displayOpenFileChooser(String[] extensions, int selectedFilter, Object title, XWindow window) {
		JFileChooser c = chooser(title, extensions, selectedFilter);
		return c.showOpenDialog(parent(window)) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	public static File displayOpenFileChooser(javax.swing.filechooser.FileFilter filter, Object title, XWindow window) {
		JFileChooser c = chooser(title, null, -1);
		c.setFileFilter(filter);
		return c.showOpenDialog(parent(window)) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	public static File displayOpenFileChooser(Object suggestedFileName, Object title, XWindow window) {
		JFileChooser c = chooser(title, null, -1);
		if (suggestedFileName != null) {
			c.setSelectedFile(new File(suggestedFileName.toString()));
		}
		return c.showOpenDialog(parent(window)) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	/** Lets the user choose several files; the empty list if the dialog is canceled. */
	public static com.calnolio.base.collection.list.IList<File> displayOpenMultiFileChooser(String[] extensions, int selectedFilter, Object title,
			XWindow window) {
		JFileChooser c = chooser(title, extensions, selectedFilter);
		c.setMultiSelectionEnabled(true);
		if (c.showOpenDialog(parent(window)) != JFileChooser.APPROVE_OPTION) {
			return com.calnolio.base.collection.list.IList.of();
		}
		return com.calnolio.base.collection.list.IList.of(c.getSelectedFiles());
	}

	public static File displayOpenDirectoryChooser(Object title, XWindow window) {
		JFileChooser c = chooser(title, null, -1);
		c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return c.showOpenDialog(parent(window)) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	public static File displaySaveFileChooser(String fileName, String[] extensions, int selectedFilter, Object title, XWindow window) {
		JFileChooser c = chooser(title, extensions, selectedFilter);
		if (fileName != null) {
			c.setSelectedFile(new File(fileName));
		}
		return c.showSaveDialog(parent(window)) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	public static File displaySaveFileChooser(String fileName, Object title, XWindow window) {
		return displaySaveFileChooser(fileName, null, -1, title, window);
	}

	/** The file with the extension added if missing; null if it exists and the user does not want it replaced. */
	public static File checkFileForWriting(File file, String extension, XWindow window) {
		if (file == null) {
			return null;
		}
		File f = file.getName().toLowerCase(Locale.ROOT).endsWith("." + extension) ? file : new File(file.getPath() + "." + extension);
		if (f.exists() && JOptionPane.showConfirmDialog(parent(window), "Die Datei " + f.getName() + " existiert bereits. Ersetzen?",
				"", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return null;
		}
		return f;
	}

	public static boolean deleteFileAndLogExceptions(File file) {
		return deleteFileAndLogExceptions(file, false);
	}

	/** Deletes the file (a directory with its content if recursive); failures are logged, not thrown. */
	public static boolean deleteFileAndLogExceptions(File file, boolean recursive) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (recursive && file.isDirectory()) {
			return deletePathAndLogExceptions(file.toPath());
		}
		try {
			Files.delete(file.toPath());
			return true;
		} catch (IOException e) {
			Logger.warning(UIText.GLOBAL("Cannot delete " + file), e);
			return false;
		}
	}

	public static boolean deletePathAndLogExceptions(Path path) {
		if (path == null || !Files.exists(path)) {
			return true;
		}
		try (Stream<Path> paths = Files.walk(path)) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> {
				try {
					Files.delete(p);
				} catch (IOException e) {
					Logger.warning(UIText.GLOBAL("Cannot delete " + p), e);
				}
			});
		} catch (IOException e) {
			Logger.warning(UIText.GLOBAL("Cannot delete " + path), e);
			return false;
		}
		return !Files.exists(path);
	}

	/** Copies the files of the source directory the filter accepts (and, if recursive, its subdirectories). */
	public static void copyFiles(File source, File target, FileFilter filter, boolean recursive, boolean overwrite) throws IOException {
		Files.createDirectories(target.toPath());
		File[] files = source.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive) {
					copyFiles(f, new File(target, f.getName()), filter, true, overwrite);
				}
			} else if (filter == null || filter.accept(f)) {
				File t = new File(target, f.getName());
				if (overwrite || !t.exists()) {
					Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
	}

	public static void moveFile(File source, File target, boolean overwrite) throws IOException {
		if (overwrite) {
			Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.move(source.toPath(), target.toPath());
		}
	}
}
