// Stand-in for the maker's library ln.ui_x.filechooser.filter: a plain stand-in of the UI framework.
package ln.ui_x.filechooser.filter;

public class MultiExtensionFileFilter  {

	public MultiExtensionFileFilter(ln.base_data.text.Text a, String[] b) {
	}
}
