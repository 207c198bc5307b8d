/*
 * Swing panel that shows a document-library Component through an AwtSurface placed in the centre
 * of a BorderLayout. The zoom factor of the root surface and its popup menu, tooltip and dialogs
 * follows one of two sources. When UIScaleFeatureToggle is enabled, it follows the UI scale
 * context, whose original scale factor is a percentage divided by 100. Otherwise it follows
 * Screen.fontZoomFactor. The wrapper also follows UI locale changes and registers the document
 * locale on the event dispatch thread. initUI sets up the surface, and destroy releases it so that
 * initUI can run again.
 */
package com.calnolio.sarah.client.apps;

import com.calnolio.awt.AwtSurface;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.WObject;
import com.calnolio.base.superjava.Open;
import com.calnolio.document.element.component.Component;
import com.calnolio.document.element.window.Dialog;
import com.calnolio.document.element.window.PopupMenu;
import com.calnolio.document.element.window.Surface;
import com.calnolio.document.element.window.Tooltip;
import com.calnolio.document.locale.Locale;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.Screen;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScaleFeatureToggle;

import java.awt.BorderLayout;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;

import javax.swing.SwingUtilities;

import ln.base_binding.ValueChangeListener;
import ln.base_data.num.Float32;

/**
 * A wrapper to put a component from the document library into a swing component for display
 */
@Open
public class ComponentToSwingWrapper extends InnerFormPanel implements Localizable {

    /**
     * Seeded from the UI locale's document language tag at construction and replaced on every
     * localeChanged.
     */
    private final WObject<Locale> locale = WObject.of(Locale.of(UILocaleManager.getUILocale().getDocumentLanguageTag()));
    private AwtSurface awtSurface;
    private Component rootComponent;

    /**
     * Creates a new component to swing wrapper with a border layout
     */
    public ComponentToSwingWrapper() {
        super(new BorderLayout());
        // Registers this panel as a weak reference so that localeChanged is called when the UI
        // locale switches.
        UILocaleManager.getInstance().addLocalizableWeakReference(this);
    }

    /**
     * Initializes the ui by adding the specified component to the center of the border layout
     *
     * @param rootComponent to be displayed
     */
    public void initUI(final Component rootComponent) {
        // A second initUI without a destroy in between fails here when assertions are enabled,
        // because destroy is what resets awtSurface to null.
        assert awtSurface == null;

        removeAll();

        this.rootComponent = rootComponent;

        // Only without the scaling feature does the wrapper follow Screen.fontZoomFactor, and only
        // while the root component is projecting.
        if (!UIScaleFeatureToggle.isFeatureEnabled()) {
            final ValueChangeListener zoomFactorListener =
                (e, b, v) -> {
                    // The root takes the new value v through its extras, while the popup, tooltip
                    // and dialogs re-read Screen.fontZoomFactor into their surface zoomFactor. For
                    // example, a change to 1.25 sets extras zoom 1.25 and each open popup surface
                    // to 1.25.
                    this.rootComponent.extras.set(extras -> extras.withZoomFactor(((Float32) v).doubleValue()));
                    this.rootComponent.surface().popupMenu.getAsOptional().ifPresent(
                        popupMenu -> popupMenu.surface.zoomFactor.set(((Float32) Screen.fontZoomFactor.getValueAsObject()).doubleValue())
                    );
                    this.rootComponent.surface().tooltip.getAsOptional().ifPresent(
                        tooltip -> tooltip.surface.zoomFactor.set(((Float32) Screen.fontZoomFactor.getValueAsObject()).doubleValue())
                    );
                    this.rootComponent.surface().dialogs.forEach(
                        dialog -> dialog.surface.zoomFactor.set(((Float32) Screen.fontZoomFactor.getValueAsObject()).doubleValue())
                    );
                };
            // Attaching and detaching with projecting means a component that is not projecting
            // does not react to font zoom changes.
            rootComponent.projecting.onChanged(
                event -> {
                    if (event.isTrue()) {
                        Screen.fontZoomFactor.addChangeListener(zoomFactorListener);
                    } else {
                        Screen.fontZoomFactor.removeChangeListener(zoomFactorListener);
                    }
                }
            );
        }

        awtSurface = AwtSurface.of(rootComponent);
        add(awtSurface.awtComponent(), BorderLayout.CENTER);
        // The supplier is evaluated on every application rather than once, so popups and dialogs
        // opened later get the current value. For example, an original scale factor of 150 gives a
        // zoom of 1.5.
        applyZoomFactor(rootComponent.surface(), () -> UIScaleFeatureToggle.isFeatureEnabled()
            ? uiScaleContext.getOriginalScaleFactor() / 100.0
            : ((Float32) Screen.fontZoomFactor.getValueAsObject()).doubleValue());
        registerLocale();
    }

    /**
     * Handler that is called when the {@link UIScaleContext} has changed.
     *
     * @param context the new scaling context.
     */
    @Override
    public final void uiScaleContextChanged(final UIScaleContext context) {
        // The superclass handler runs first. Before initUI there is no root component, so the call
        // stops there.
        super.uiScaleContextChanged(context);
        if (rootComponent == null) {
            return;
        }
        // The root surface is updated only while projecting, but any popup menu, tooltip or dialog
        // present is updated every time.
        if (rootComponent.projecting.isTrue()) {
            rootComponent.surface().zoomFactor.set(context.getOriginalScaleFactor() / 100.0);
        }
        rootComponent.surface().popupMenu.getAsOptional().ifPresent(popupMenu ->
                popupMenu.surface.zoomFactor.set(context.getOriginalScaleFactor() / 100.0)
        );
        rootComponent.surface().tooltip.getAsOptional().ifPresent(tooltip ->
                tooltip.surface.zoomFactor.set(context.getOriginalScaleFactor() / 100.0)
        );
        rootComponent.surface().dialogs.forEach(dialog ->
                dialog.surface.zoomFactor.set(context.getOriginalScaleFactor() / 100.0)
        );
    }

    /**
     * Destroys the {@link AwtSurface} and sets it to null
     */
    public void destroy() {
        if (awtSurface != null) {
            awtSurface.destroy();
            awtSurface = null;
        }
    }

    @Override
    public final void localeChanged() {
        locale.set(Locale.of(UILocaleManager.getUILocale().getDocumentLanguageTag()));
        registerLocale();
    }

    /**
     * @return The current shown root component
     */
    protected Component component() {
        return rootComponent;
    }
    
    private void registerLocale() {
        // Locale.registerToThread binds to the calling thread, so a call from another thread
        // re-queues itself onto the event dispatch thread. A registration failure is rethrown as
        // IllegalStateException.
        if (SwingUtilities.isEventDispatchThread()) {
            Locale.registerToThread(locale.get(), e -> {
                throw new IllegalStateException(e);
            });
        } else {
            SwingUtilities.invokeLater(this::registerLocale);
        }
    }

    /**
     * Sets the zoom once, then applies the same supplier recursively to every popup menu or
     * tooltip that becomes present and every dialog that is added, so nested surfaces follow as
     * well. The same listener instances are passed to on and off, so detaching removes exactly
     * what was attached.
     */
    private static void applyZoomFactor(final Surface surface,
                                        final DoubleSupplier zoomFactorSupplier) {
        surface.zoomFactor.set(zoomFactorSupplier.getAsDouble());
        final Consumer<OptionalChangeEvent<PopupMenu>> popupMenuListener =
            ev -> {
                if (ev.isNewValuePresent()) {
                    applyZoomFactor(ev.newValue().surface, zoomFactorSupplier);
                }
            };
        final Consumer<OptionalChangeEvent<Tooltip>> tooltipListener =
            ev -> {
                if (ev.isNewValuePresent()) {
                    applyZoomFactor(ev.newValue().surface, zoomFactorSupplier);
                }
            };
        final Consumer<SetChangeEvent<Dialog>> dialogListener =
            ev -> {
                ev.newElements().forEach(dialog -> applyZoomFactor(dialog.surface, zoomFactorSupplier));
            };
        // If content is already projecting when this runs, the listeners are attached right away
        // instead of waiting for a change of projecting.
        if (surface.content.projecting.isTrue()) {
            surface.popupMenu.onWillChange(popupMenuListener);
            surface.tooltip.onWillChange(tooltipListener);
            surface.dialogs.onSetWillChange(dialogListener);
        }
        surface.content.projecting.onChanged(
            ev -> {
                if (ev.isTrue()) {
                    surface.popupMenu.onWillChange(popupMenuListener);
                    surface.tooltip.onWillChange(tooltipListener);
                    surface.dialogs.onSetWillChange(dialogListener);
                } else {
                    surface.popupMenu.offWillChange(popupMenuListener);
                    surface.tooltip.offWillChange(tooltipListener);
                    surface.dialogs.offSetWillChange(dialogListener);
                }
            }
        );
    }
}
