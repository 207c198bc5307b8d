/*
 * Registers, for each client-app API type, a factory that builds the implementation from a
 * ContextProvider. Several factories reach others through the provider: translation support
 * follows the UIContext's locale, and the component factory wraps translation support. The
 * preferences component factory then combines the component factory with a preferences store and a
 * lifecycle state taken from the context. Factories throw ApiUnavailableException when a context
 * value they need is absent.
 */
package com.calnolio.sarah.client.apps.access;

import com.calnolio.api.help.HelpAccess;
import com.calnolio.api.permission.PermissionAccess;
import com.calnolio.api.processlogger.ProcessLoggerDisplayAccess;
import com.calnolio.api.processlogger.ProcessLoggerWriteAccess;
import com.calnolio.api.system.SystemVariableAccess;
import com.calnolio.app_api_base.MapBasedAccessProviderService;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ApiUnavailableException;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.fi_app_integration.PreferencesStore;
import com.calnolio.fi_app_integration.preferences.AssistantPreferencesStore;
import com.calnolio.fi_app_integration.preferences.PreferencesComponentFactoryImplementation;
import com.calnolio.fi_app_ui.UIContext;
import com.calnolio.fi_app_ui.components.factory.ComponentFactory;
import com.calnolio.fi_app_ui.components.factory.PreferencesComponentFactory;
import com.calnolio.fi_app_ui.translation.TranslatedComponentFactory;
import com.calnolio.fi_app_ui.translation.TranslationSupport;
import com.calnolio.platform_api.ProcessLoggerActorApi;
import com.calnolio.sarah.client.apps.access.permission.PermissionAccessImplementation;
import com.calnolio.sarah.client.apps.access.ui.UIContextAccessImplementation;
import com.calnolio.sarah.client.apps.access.ui.processlogger.ProcessLoggerDisplayAccessImplementation;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.youniversalapps.ProcessLoggerWriteAccessImplementation;

import org.jetbrains.annotations.NotNull;

/**
 * A simple access provider implementation for the sarah client apps.
 */
public final class SarahClientAccessProviderService extends MapBasedAccessProviderService {

    /**
     * Key looked up in AppContext to get the lisa UIContext handed to HelpAccessImplementation.
     */
    public static final String KEY_UI_CONTEXT = "monolithUIContext";

    public SarahClientAccessProviderService() {
        register(PermissionAccess.class, PermissionAccessImplementation::new);
        // System variable access is a lambda that asks the bridge for the current user name each
        // time it is called.
        register(SystemVariableAccess.class, provider -> () -> SarahAccessBridge.getInstance().getUserName());
        register(UIContext.class, UIContextAccessImplementation::new);
        register(TranslationSupport.class, this::createTranslationSupport);
        register(ComponentFactory.class, this::createComponentFactory);
        register(PreferencesComponentFactory.class, this::createPreferencesComponentFactory);
        // Help uses the lisa UIContext stored in AppContext, not the fi_app_ui UIContext
        // registered above. A stored value of another type fails with a ClassCastException when
        // this factory runs.
        register(HelpAccess.class, provider -> new HelpAccessImplementation(
            (com.calnolio.lisa.ui.UIContext) provider.get(AppContext.class).get(KEY_UI_CONTEXT)
        ));
        register(ProcessLoggerWriteAccess.class, ProcessLoggerWriteAccessImplementation::new);
        register(ProcessLoggerDisplayAccess.class, ProcessLoggerDisplayAccessImplementation::new);
        register(ProcessLoggerActorApi.class, this::createProcessLoggerActorApi);
    }

    /**
     * The listener passes each later change of the context's locale to the returned support
     * through localeChanged.
     */
    @NotNull
    private TranslationSupport createTranslationSupport(ContextProvider provider) {
        TranslationSupport result = new TranslationSupport();
        UIContext context = provider.get(UIContext.class);
        context.currentLocale().onChanged(event -> result.localeChanged(event.newValue()));
        return result;
    }

    private ProcessLoggerActorApi createProcessLoggerActorApi(ContextProvider provider) {
        // The remote stage alias comes from the context value "remoteStage". Without it the actor
        // address can't be completed, so the API is reported unavailable instead of being built.
        String remoteStageAlias = (String) provider.getValue("remoteStage");
        if (remoteStageAlias == null) {
            throw new ApiUnavailableException(ProcessLoggerActorApi.class,
                    "Cannot create " + ProcessLoggerActorApi.class.getSimpleName() + " because remote stage alias was null!");
        }

        // The alias is added to the fixed process-logger actor address, and the API is built on
        // the resulting address.
        return ProcessLoggerActorApi.of(ProcessLoggerWriteAccessImplementation.PROCESS_LOGGER_ACTOR_ADDRESS
                .withRemoteStageAlias(remoteStageAlias));
    }

    private ComponentFactory createComponentFactory(ContextProvider provider) {
        // Translation support comes through the provider, so it is built by the TranslationSupport
        // factory registered above, which in turn needs a UIContext.
        TranslationSupport translationSupport = provider.get(TranslationSupport.class);
        return new TranslatedComponentFactory(translationSupport);
    }

    private PreferencesComponentFactory createPreferencesComponentFactory(ContextProvider provider) {
        // The lifecycle state is checked first, so a missing value fails before the preferences
        // store is looked up.
        RObject lifeCycleState = (RObject) provider.getValue("LifeCycleState");
        if (lifeCycleState == null) {
            throw new ApiUnavailableException(PreferencesComponentFactory.class, "No lifecycle state found in context!");
        }

        PreferencesStore preferencesStore;
        try {
            preferencesStore = provider.get(PreferencesStore.class);
        } catch (ApiUnavailableException e) {
            // The failure is rewrapped so the caller sees PreferencesComponentFactory as the
            // unavailable API, with the store's failure as the cause.
            throw new ApiUnavailableException(PreferencesComponentFactory.class, e);
        }
        AssistantPreferencesStore assistantPreferencesStore =
                new AssistantPreferencesStore(lifeCycleState, preferencesStore);
        // The component factory also comes from the provider, so this chain depends on
        // TranslationSupport and a UIContext as well.
        return new PreferencesComponentFactoryImplementation(provider.get(ComponentFactory.class), assistantPreferencesStore);
    }

}
