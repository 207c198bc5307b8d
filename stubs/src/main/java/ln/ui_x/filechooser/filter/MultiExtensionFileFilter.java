// Stand-in for the maker's library ln.ui_x.filechooser.filter: a file filter that accepts files with one of several extensions.
package ln.ui_x.filechooser.filter;

public class MultiExtensionFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {

	private final ln.base_data.text.Text description;
	private final String[] extensions;

	public MultiExtensionFileFilter(ln.base_data.text.Text description, String[] extensions) {
		this.description = description;
		this.extensions = extensions.clone();
	}

	/** Accepts directories and files whose name ends in one of the extensions (case ignored). */
	@Override
	public boolean accept(java.io.File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase(java.util.Locale.ROOT);
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase(java.util.Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description == null ? "" : description.stringValue();
	}
}
