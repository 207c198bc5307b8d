// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: remembers the navigation points visited, for back and forward.
package com.calnolio.lisa.applicationframe.navigation;

import java.util.ArrayDeque;
import java.util.Deque;

public class NavigationManager {

	private final Deque<NavigationPoint> back = new ArrayDeque<>();
	private final Deque<NavigationPoint> forward = new ArrayDeque<>();
	private NavigationPoint current;

	public void visited(NavigationPoint point) {
		if (current != null) {
			back.push(current);
		}
		current = point;
		forward.clear();
	}

	public NavigationPoint back() {
		if (!back.isEmpty()) {
			forward.push(current);
			current = back.pop();
		}
		return current;
	}

	public NavigationPoint forward() {
		if (!forward.isEmpty()) {
			back.push(current);
			current = forward.pop();
		}
		return current;
	}
}
