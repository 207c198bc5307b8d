/*
 * Shows a URL stored under one key of a panel model, either as an editable string field when
 * usable or as a clickable hyperlink when not, with a placeholder label when neither is visible.
 * init stores the UI context and binds the model, which registers a property listener that reloads
 * the value on each change and re-applies the display mode. Clicking the link asks the access
 * bridge for a navigation point for the field's current value and navigates to it through the
 * stored context, so init must have run before any click.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * This InnerFormPanel displays either an hyperlink or text field to the user, depending on Usability.
 * To edit the link, the user has to change Usability of this widget to true (see {@link #setUsable(boolean)}.
 * <p>
 * Clicking on the hyperlink loads a NavigationPoint for the URL from
 * {@link SarahAccessBridge#loadNavigationPoint} and navigates to this NavigationPoint.
 * </p>
 */
@SuppressWarnings("serial")
public class URLEditor extends InnerFormPanel implements Usable {

    private final PanelStringField urlField = new PanelStringField();
    private final LNHyperlink link = new LNHyperlink();
    private final LNLabel emptyLabel = new LNLabel(UIText.DE("(Kein Link gesetzt.)"));
    private boolean usable = true;
    private PanelModel model;
    private String key;
    private UIContext context;

    @SuppressWarnings("unused")
    public URLEditor() {
        this(UIText.NIL);
    }

    public URLEditor(@NotNull UIText label) {
        layoutComponents(label);
    }

    /**
     * Stores the context the link listener navigates with; a click before this has no context to
     * use.
     */
    public void init(UIContext context) {
        this.context = context;
    }

    public void init(UIContext context, PanelModel model, String key) {
        init(context);
        bindModel(model, key);
    }

    /**
     * Reads the bound field rather than the link text, and returns an empty string when the field
     * holds no value.
     */
    public String getURLValue() {
        if (urlField.getValue() == null) {
            return "";
        }
        return urlField.getValue().toString();
    }

    /**
     * Changes only the link text; the field value and display mode are left as they are, and a
     * null url is passed through Text.safeValueOf.
     */
    public void setUrlValue(String url) {
        link.setText(Text.safeValueOf(url));
    }

    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
        applyDisplayMode(usable ? DisplayMode.Field : DisplayMode.Link);
    }

    @Override
    public boolean isUsable() {
        return this.usable;
    }

    // creates the whole inner panel
    private void layoutComponents(@NotNull UIText label) {
        link.setToolTipText(label);
        link.addActionListener(linkListener);
        // Starts in link mode before any model is bound, so the field is hidden and the field's
        // text at this point decides whether the link or the placeholder shows.
        applyDisplayMode(DisplayMode.Link);

        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
        layout.addFillableRow(urlField);
        layout.addFillableRow(link);
        layout.addFillableRow(emptyLabel);
    }

    private void bindModel(PanelModel model, String key) {
        // Unregisters from the previous model first, so its changes no longer reload this editor.
        detachListener();
        this.model = model;
        this.key = key;
        urlField.setModelAndKey(this.model, this.key);
        attachListener();
    }

    private void loadUrl() {
        String url = (String) model.get(key);
        if (url == null) {
            url = "";
        }
        setUrlValue(url);
        // Re-applying the mode after each load matters because link visibility depends on the
        // field text: in link mode an empty value shows the placeholder instead.
        applyDisplayMode(usable ? DisplayMode.Field : DisplayMode.Link);
    }

    private void applyDisplayMode(DisplayMode mode) {
        urlField.setVisible(mode == DisplayMode.Field);
        // For example, with usable false and field text "", both the field and the link are
        // hidden, so the placeholder label below becomes visible.
        link.setVisible(mode == DisplayMode.Link && urlField.getText() != null
                && urlField.getText().length() > 0);

        // display no URL text
        emptyLabel.setVisible(!link.isVisible() && !urlField.isVisible());
    }

    private void attachListener() {
        model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
        // Loads at once so the display matches the model's current value without waiting for a
        // change event.
        loadUrl();
    }

    private void detachListener() {
        if (model == null) {
            return;
        }
        model.getPropertyChangeFacade().removePropertyChangeListener(key, modelListener);
    }

    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private final ActionListener linkListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            String url = getURLValue();
            NavigationPoint naviGoal = getAccessBridge().loadNavigationPoint(context, url);
            context.navigateTo(naviGoal);
        }
    };

    private final PropertyChangeListener modelListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String prop = evt.getPropertyName();
            // The listener is registered only for key, so any other property name raises an
            // IllegalStateException.
            if (prop.equals(key)) {
                loadUrl();
            } else {
                throw new IllegalStateException("snh: unknown key: " + prop);
            }
        }
    };

    private enum DisplayMode {
        Field, Link
    }
}
