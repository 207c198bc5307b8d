package com.calnolio.sarah.server.config;

import com.calnolio.lisa.application.OTPKeyApplicationComponent;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

public class SarahOTPKeyApplicationComponent extends OTPKeyApplicationComponent {

    private byte[] otpKey;

    /**
     * Creates an application component builder for the {@link SarahOTPKeyApplicationComponent}.
     * <p/>
     * @return a builder object for the {@link SarahOTPKeyApplicationComponent}.
     */
    static public ApplicationComponentBuilder
    createApplicationComponentBuilder()
    {
        return new DefaultApplicationComponentBuilder(
                APPLICATION_COMPONENT_ID, false, SarahOTPKeyApplicationComponent::new);
    }

    @Override
    protected byte[] getOTPKey() {
        // This returns null until setOTPKey has been called.
        return otpKey;
    }

    public void setOTPKey(byte[] value) {
        // The array is kept as given, so later changes by the caller to it are visible through
        // getOTPKey.
        this.otpKey = value;
    }

    @Override
    protected void executeStart() {
        // nothing to do
    }

    @Override
    protected void executePrepareStop() {
        // nothing to do
    }

    @Override
    protected void executeStop() {
        // nothing to do
    }


}
