/*
 * Supplies the OTP key for the shared OTPKeyApplicationComponent slot. The key comes from the
 * Sarah access bridge when that bridge has a server key, and otherwise from the OTPKeyCacheContent
 * entry in the application's system cache. The start and stop hooks are empty, so the component
 * keeps no state of its own.
 */
package com.calnolio.sarah.client;

import com.calnolio.lisa.application.OTPKeyApplicationComponent;
import com.calnolio.lisa.application.OTPKeyCacheContent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.application.Application;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

public class SarahClientOTPKeyApplicationComponent extends OTPKeyApplicationComponent {

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(
                OTPKeyApplicationComponent.APPLICATION_COMPONENT_ID,
                false,
                SarahClientOTPKeyApplicationComponent::new);
    }

    @Override
    protected byte[] getOTPKey()
    {
        SarahAccessBridge accessBridge = getAccessBridge();
        if (accessBridge.hasServerKey()) {
            return accessBridge.getOTPKey();
        }
        else
        {
            // The cast assumes the system cache holds an OTPKeyCacheContent under this ID; any
            // other type raises a ClassCastException.
            return ((OTPKeyCacheContent)Application.getSystemCache().getCacheContent(OTPKeyCacheContent.getID())).getOTPKey();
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

    private static SarahAccessBridge getAccessBridge() {
        // The bridge is fetched inside doPrivileged, so the lookup runs with this class's own
        // permissions rather than those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
