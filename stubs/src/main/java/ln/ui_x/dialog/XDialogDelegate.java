// Stand-in for the maker's library ln.ui_x: a component that stands for a dialog and names the dialog's owner.
package ln.ui_x.dialog;

public interface XDialogDelegate {

	XDialog getDelegateOwner();
}
