// Stand-in for the maker's library com.calnolio.lisa.application: the application component that supplies the key for one-time passwords.
package com.calnolio.lisa.application;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;

public abstract class OTPKeyApplicationComponent extends AbstractApplicationComponent<OTPKeyApplicationComponent> {

	public static final ApplicationComponentID<OTPKeyApplicationComponent> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(OTPKeyApplicationComponent.class);

	/** Makes this component the source of the key that ln.base_encode.OTPKey hands out. */
	protected OTPKeyApplicationComponent() {
		ln.base_encode.OTPKey.setProvider(this::getOTPKey);
	}

	public static OTPKeyApplicationComponent getInstance() {
		return Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}

	/** The key one-time passwords are derived from. */
	protected abstract byte[] getOTPKey();
}
