// Stand-in for the maker's library com.calnolio.lisa.ui: the component that opens links (internal ones go to the listeners, e.g. the application frame).
package com.calnolio.lisa.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;

public abstract class ExternalNavigationHandler extends AbstractApplicationComponent<ExternalNavigationHandler> {

	public static final ApplicationComponentID<ExternalNavigationHandler> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(ExternalNavigationHandler.class);

	private final List<Consumer<String>> navigationListeners = new CopyOnWriteArrayList<>();

	public static ExternalNavigationHandler getInstance() {
		return Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}

	/** Opens the link. */
	public abstract void navigateTo(String url);

	protected void fireNavigationPerformed(String url) {
		for (Consumer<String> l : navigationListeners) {
			l.accept(url);
		}
	}

	@Override
	protected void executeStart() {
	}

	@Override
	protected void executePrepareStop() {
	}

	@Override
	protected void executeStop() {
	}
}
