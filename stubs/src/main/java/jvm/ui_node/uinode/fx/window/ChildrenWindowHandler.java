// Stand-in for the maker's library jvm.ui_node: keeps the child windows a window shows.
package jvm.ui_node.uinode.fx.window;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ln.ui_node.window.UIWindow;
import ln.ui_node.window.slave.UISlaveWindow;

public class ChildrenWindowHandler {

	private final Object owner;
	private final Set<Object> children = new LinkedHashSet<>();

	public ChildrenWindowHandler(Object owner) {
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized Set<UIWindow> getChildren() {
		return (Set) Collections.unmodifiableSet(new LinkedHashSet<>(children));
	}

	public synchronized void showChildren(UISlaveWindow child) {
		children.add(child);
	}

	public synchronized void hideChildren(UISlaveWindow child) {
		children.remove(child);
	}

	public synchronized void hideAll() {
		children.clear();
	}
}
