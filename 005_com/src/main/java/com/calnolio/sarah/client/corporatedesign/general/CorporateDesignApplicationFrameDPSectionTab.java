/*
 * Binds a tab of three image-only selection fields and four checkboxes to the detail section
 * model, and keeps visibility and stored values consistent through one shared listener. The
 * "showLogoPanel" flag shows or hides the three alignment checkboxes and the height hint.
 * Switching that flag off sets the three "...IsEnabled" flags to false and fires them, which
 * re-enters the same listener to hide each logo field and set its logo property to null.
 * initDPSection must run before any model event arrives, because the listener works through the
 * model field it sets. activate and deactivate pass on to the three logo fields only.
 */
package com.calnolio.sarah.client.corporatedesign.general;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Detail panel tab used to configure the logos shown in the application frame.
 */
public class CorporateDesignApplicationFrameDPSectionTab extends DPSectionTab {

    /**
     * One selection field per position; once initDPSection binds it, each writes its choice to its
     * own model key: "leftLogo", "centerLogo" or "rightLogo".
     */
    private final CorporateDesignResourceTreeSelectionField leftLogoField = new CorporateDesignResourceTreeSelectionField();
    private final CorporateDesignResourceTreeSelectionField centerLogoField = new CorporateDesignResourceTreeSelectionField();
    private final CorporateDesignResourceTreeSelectionField rightLogoField = new CorporateDesignResourceTreeSelectionField();

    /**
     * Bound to "showLogoPanel" and drawn in bold while that flag is true.
     */
    private final PanelCheckBox showLogoCheckBox = new PanelCheckBox((Data) UIText.DE("Logo am oberen Rand des Anwendungsfensters anzeigen"));
    /**
     * Each alignment checkbox is bound to the matching "...IsEnabled" key and decides whether the
     * logo field in its row is visible.
     */
    private final PanelCheckBox leftAlignCheckBox = new PanelCheckBox((Data) UIText.DE("Linksb\u00fcndig"));
    private final PanelCheckBox centerAlignCheckBox = new PanelCheckBox((Data) UIText.DE("Zentriert"));
    private final PanelCheckBox rightAlignCheckBox = new PanelCheckBox((Data) UIText.DE("Rechtsb\u00fcndig"));

    /**
     * Hint about the height available at the top of the window; visible only while "showLogoPanel"
     * is true.
     */
    private final MultiLineLabel logoHintLabel = new MultiLineLabel(
            (Data) UIText.DE("F\u00fcr die Anzeige am oberen Rand des Anwendungsfensters steht maximal eine H\u00f6he von 200 Pixel zur Verf\u00fcgung."));

    /**
     * Taken from the section in initDPSection before any listener is registered, since the
     * listener reads and writes through it.
     */
    private DPSectionModel model;

    /**
     * Registered under four property names and branches on the event's name. Each flag is read
     * back from the model and unboxed, so the model must hold a non-null Boolean for it, or the
     * cast throws a NullPointerException.
     */
    private final PropertyChangeListener logoPropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("showLogoPanel".equals(evt.getPropertyName())) {
                boolean showLogoPanel = (boolean) CorporateDesignApplicationFrameDPSectionTab.this.model
                        .get("showLogoPanel");
                CorporateDesignApplicationFrameDPSectionTab.this.showLogoCheckBox
                        .setFont(showLogoPanel ? LookAndFeel.FONT_STANDARD_BOLD : LookAndFeel.FONT_STANDARD);

                CorporateDesignApplicationFrameDPSectionTab.this.leftAlignCheckBox.setVisible(showLogoPanel);
                CorporateDesignApplicationFrameDPSectionTab.this.centerAlignCheckBox.setVisible(showLogoPanel);
                CorporateDesignApplicationFrameDPSectionTab.this.rightAlignCheckBox.setVisible(showLogoPanel);
                CorporateDesignApplicationFrameDPSectionTab.this.logoHintLabel.setVisible(showLogoPanel);

                // Example: unchecking the main box sets all three enabled flags to false and fires
                // each one. Every fire re-enters this listener in the matching branch below, which
                // hides that field, stores null for its logo and fires the logo key, so no logo
                // stays selected while the panel is off.
                if (!showLogoPanel) {
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .set("leftLogoIsEnabled", showLogoPanel);
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .set("centerLogoIsEnabled", showLogoPanel);
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .set("rightLogoIsEnabled", showLogoPanel);
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .firePropertyChange("leftLogoIsEnabled");
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .firePropertyChange("centerLogoIsEnabled");
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .firePropertyChange("rightLogoIsEnabled");
                }
            } else if ("leftLogoIsEnabled".equals(evt.getPropertyName())) {
                // Turning a position off clears its stored logo and fires the change, so the bound
                // field and other listeners see null. Turning it on only shows the field and keeps
                // whatever logo the model holds.
                boolean enabled = (boolean) CorporateDesignApplicationFrameDPSectionTab.this.model
                        .get("leftLogoIsEnabled");
                CorporateDesignApplicationFrameDPSectionTab.this.leftLogoField.setVisible(enabled);
                if (!enabled) {
                    CorporateDesignApplicationFrameDPSectionTab.this.model.set("leftLogo", null);
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .firePropertyChange("leftLogo");
                }
            } else if ("centerLogoIsEnabled".equals(evt.getPropertyName())) {
                boolean enabled = (boolean) CorporateDesignApplicationFrameDPSectionTab.this.model
                        .get("centerLogoIsEnabled");
                CorporateDesignApplicationFrameDPSectionTab.this.centerLogoField.setVisible(enabled);
                if (!enabled) {
                    CorporateDesignApplicationFrameDPSectionTab.this.model.set("centerLogo", null);
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .firePropertyChange("centerLogo");
                }
            } else if ("rightLogoIsEnabled".equals(evt.getPropertyName())) {
                boolean enabled = (boolean) CorporateDesignApplicationFrameDPSectionTab.this.model
                        .get("rightLogoIsEnabled");
                CorporateDesignApplicationFrameDPSectionTab.this.rightLogoField.setVisible(enabled);
                if (!enabled) {
                    CorporateDesignApplicationFrameDPSectionTab.this.model.set("rightLogo", null);
                    CorporateDesignApplicationFrameDPSectionTab.this.model
                            .firePropertyChange("rightLogo");
                }
            }
        }
    };

    public CorporateDesignApplicationFrameDPSectionTab() {
        super((Data) UIText.DE("Logo"));
    }

    protected void initDPSection(DPSection dpSection) {
        // The model is stored first because the listener registered below reads it.
        this.model = dpSection.getDPSectionModel();
        // Each field gets its own tree model bound to one logo key and accepts images only.
        this.leftLogoField.initTreeSelectionField(this.model, "leftLogo",
                CorporateDesignResourceTreeSelectionFieldConfig.IMAGES_ONLY);
        this.centerLogoField.initTreeSelectionField(this.model, "centerLogo",
                CorporateDesignResourceTreeSelectionFieldConfig.IMAGES_ONLY);
        this.rightLogoField.initTreeSelectionField(this.model, "rightLogo",
                CorporateDesignResourceTreeSelectionFieldConfig.IMAGES_ONLY);

        this.showLogoCheckBox.setModelAndKey(this.model, "showLogoPanel");
        this.model.getPropertyChangeFacade().addPropertyChangeListener("showLogoPanel",
                this.logoPropertyListener);
        // Fired once right after registration so the checkbox font and the dependent widgets match
        // the value already loaded in the model. At this point the listener is registered only for
        // "showLogoPanel", so if that flag is false, the forced "...IsEnabled" events do not reach
        // it yet; the three fires below catch up on them.
        this.model.firePropertyChange("showLogoPanel");

        this.leftAlignCheckBox.setModelAndKey(this.model, "leftLogoIsEnabled");
        this.model.getPropertyChangeFacade().addPropertyChangeListener("leftLogoIsEnabled",
                this.logoPropertyListener);
        // Same pattern for each position: bind, register, then fire, so the field's visibility
        // and, when the flag is false, its cleared logo match the model.
        this.model.firePropertyChange("leftLogoIsEnabled");

        this.centerAlignCheckBox.setModelAndKey(this.model, "centerLogoIsEnabled");
        this.model.getPropertyChangeFacade().addPropertyChangeListener("centerLogoIsEnabled",
                this.logoPropertyListener);
        this.model.firePropertyChange("centerLogoIsEnabled");

        this.rightAlignCheckBox.setModelAndKey(this.model, "rightLogoIsEnabled");
        this.model.getPropertyChangeFacade().addPropertyChangeListener("rightLogoIsEnabled",
                this.logoPropertyListener);
        this.model.firePropertyChange("rightLogoIsEnabled");
    }

    protected void activate() {
        // Only the three selection fields take part in activation; the checkboxes and the label
        // have nothing to start or stop.
        this.leftLogoField.activate();
        this.centerLogoField.activate();
        this.rightLogoField.activate();

    }

    protected void deactivate() {
        this.leftLogoField.deactivate();
        this.centerLogoField.deactivate();
        this.rightLogoField.deactivate();

    }

    protected void initUI() {
        FormLayout formLayout = this.getFormLayout();
        // Row 0: the main checkbox spans all three columns.
        formLayout.add(0, 0, 3, 1, this.showLogoCheckBox, FormLayout.BOTH_FILL);

        // Rows 1 to 3 each hold an alignment checkbox in column 0 and its logo field stretched
        // across column 1.
        formLayout.add(0, 1, this.leftAlignCheckBox);
        formLayout.add(1, 1, this.leftLogoField, FormLayout.HORIZONTAL_FILL);

        formLayout.add(0, 2, this.centerAlignCheckBox);
        formLayout.add(1, 2, this.centerLogoField, FormLayout.HORIZONTAL_FILL);

        formLayout.add(0, 3, this.rightAlignCheckBox);
        formLayout.add(1, 3, this.rightLogoField, FormLayout.HORIZONTAL_FILL);
        // An empty inner panel sits in column 2, the column that receives any spare width.
        formLayout.add(2, 3, new InnerFormPanel());

        // Row 4: the hint spans all three columns.
        formLayout.add(0, 4, 3, 1, this.logoHintLabel, FormLayout.HORIZONTAL_FILL);

        formLayout.addColumnToFillIfSpaceAvailable(2);
    }

    @Override
    public void uiScaleContextChanged(UIScaleContext scaleContext) {
        super.uiScaleContextChanged(scaleContext);

        // keep minimum heights equal in case fonts are scaled
        this.leftAlignCheckBox.setMinimumHeightLike(this.leftLogoField);
        this.centerAlignCheckBox.setMinimumHeightLike(this.centerLogoField);
        this.rightAlignCheckBox.setMinimumHeightLike(this.rightLogoField);
    }
}
