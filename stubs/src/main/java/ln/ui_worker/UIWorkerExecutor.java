// Stand-in for the maker's library ln.ui_worker: a plain stand-in of the UI framework.
package ln.ui_worker;

public class UIWorkerExecutor  {

	public static Object createUIWorker(ln.base_data.text.Name a, Object b) {
		return null;
	}
}
