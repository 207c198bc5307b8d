// Stand-in for the maker's library com.calnolio.lisa.locale: the application component that makes the UI locale manager available and tells it when to refresh.
package com.calnolio.lisa.locale;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

public final class UILocaleManagerApplicationComponent extends AbstractApplicationComponent<UILocaleManagerApplicationComponent> {

	public static final ApplicationComponentID<UILocaleManagerApplicationComponent> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(UILocaleManagerApplicationComponent.class);

	private UILocaleManagerApplicationComponent() {
	}

	public static ApplicationComponentBuilder<UILocaleManagerApplicationComponent> createApplicationComponentBuilder() {
		return new DefaultApplicationComponentBuilder<>(APPLICATION_COMPONENT_ID, true, UILocaleManagerApplicationComponent::new);
	}

	@Override
	protected void executeStart() {
		UILocaleManager.getInstance().notifyLocalizableWeakReferences();
	}

	@Override
	protected void executePrepareStop() {
	}

	@Override
	protected void executeStop() {
	}
}
