// Stand-in for the maker's library ln.ui_x: builds a plain dialog that shows its content.
package ln.ui_x.dialog;

public class DefaultDialogBuilder extends DialogBuilder<DefaultDialogBuilder> {

	@Override
	public XDialog create() {
		return init(new XDialog(owner));
	}
}
