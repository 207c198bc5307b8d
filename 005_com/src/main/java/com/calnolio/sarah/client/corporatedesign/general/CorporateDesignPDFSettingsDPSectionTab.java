/*
 * Binds a tab to the section model, where a checkbox under "useOwnFonts" decides whether a list of
 * fonts under "selectedFonts" is edited and kept. The list editor edits that list directly, using
 * a font-only tree selection field as the cell editor for each row. A listener on "useOwnFonts"
 * bolds the checkbox and shows the list editor and explanation only while the flag is true. When
 * the flag turns false, the stored list is emptied in place and the change is fired. The
 * explanatory text tells users that fonts are tried in list order for each character.
 */
package com.calnolio.sarah.client.corporatedesign.general;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Detail panel tab used to configure the fonts which are used while PDF generating.
 */
public class CorporateDesignPDFSettingsDPSectionTab extends DPSectionTab {

    /**
     * Shows and edits the "selectedFonts" list; visible only while "useOwnFonts" is true.
     */
    private final ListEditor fontListEditor = new ListEditor();

    /**
     * Not bound to a model key; it serves only as the cell editor of the list rows.
     */
    private final CorporateDesignResourceTreeSelectionField fontSelectionField = new CorporateDesignResourceTreeSelectionField();

    private final MultiLineLabel descriptionLabel = new MultiLineLabel(
            (Data) UIText.DE("Geben Sie hier die Schriftart bzw. Schriftarten an, die bei der Erzeugung von PDF-Dokumenten verwendet werden sollen. "
            + "Sie k\u00f6nnen zum Beispiel eine Schriftart f\u00fcr lateinische Schriftzeichen und weitere f\u00fcr chinesische oder japanische Schriftzeichen "
            + "angeben. F\u00fcr jedes Zeichen, das in ein PDF-Dokument eingef\u00fcgt werden soll, werden die Schriftarten in der hier definierten Reihenfolge "
            + "durchsucht, bis eine Schriftart gefunden wurde, die dieses Zeichen unterst\u00fctzt."));

    private final PanelCheckBox ownFontsCheckBox = new PanelCheckBox((Data) UIText.DE("Schriftarten festlegen"));

    /**
     * Set in initDPSection before the listener is registered, since the listener reads it.
     */
    private DPSectionModel model;

    private final PropertyChangeListener fontPropertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("useOwnFonts".equals(evt.getPropertyName())) {
                // Unboxed from the model, so "useOwnFonts" must hold a non-null Boolean.
                boolean enabled = (boolean) CorporateDesignPDFSettingsDPSectionTab.this.model
                        .get("useOwnFonts");
                CorporateDesignPDFSettingsDPSectionTab.this.ownFontsCheckBox
                        .setFont(enabled ? LookAndFeel.FONT_STANDARD_BOLD : LookAndFeel.FONT_STANDARD);

                CorporateDesignPDFSettingsDPSectionTab.this.descriptionLabel.setVisible(enabled);
                CorporateDesignPDFSettingsDPSectionTab.this.fontListEditor.setVisible(enabled);

                // The list is cleared in place rather than replaced, so "selectedFonts" must hold
                // a mutable List when the flag goes false. A null value would throw a
                // NullPointerException, and an unmodifiable list an UnsupportedOperationException.
                // The fire lets the list editor and other listeners see the emptied list.
                if (!enabled) {
                    ((List) CorporateDesignPDFSettingsDPSectionTab.this.model.get("selectedFonts")).clear();
                    CorporateDesignPDFSettingsDPSectionTab.this.model
                            .firePropertyChange("selectedFonts");
                }

            }
        }
    };

    public CorporateDesignPDFSettingsDPSectionTab() {
        super((Data) UIText.DE("Schriftarten"));
    }

    protected void initDPSection(DPSection dpSection) {
        this.model = dpSection.getDPSectionModel();

        // The cell editor is set on the format returned by cloneFormat, not on the
        // FORMAT_TRAVERSABLE_LEFT constant itself.
        LNCellFormat fontSelectionFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        this.fontSelectionField.initTreeSelectionField(CorporateDesignResourceTreeSelectionFieldConfig.FONTS_ONLY);
        fontSelectionFormat.setCellEditor(this.fontSelectionField);

        // Rows are the elements of the model's "selectedFonts" list, shown under the column title
        // "Schriftart" with the cell type "font".
        SimplePanelModelListEditorModel fontListEditorModel = new SimplePanelModelListEditorModel(this.model,
                "selectedFonts", (Data) UIText.DE("Schriftart"), fontSelectionFormat,
                new LNTableCellType("font"));
        this.fontListEditor.setModel(fontListEditorModel);

        this.ownFontsCheckBox.setModelAndKey(this.model, "useOwnFonts");
        this.model.getPropertyChangeFacade().addPropertyChangeListener("useOwnFonts",
                this.fontPropertyListener);
        // Fired once after registration so the font, the visibility and, when the flag is false,
        // the emptied list match the loaded model.
        this.model.firePropertyChange("useOwnFonts");
    }

    /**
     * No activation work; the font field is used only as a cell editor.
     */
    protected void activate() {
    }

    protected void deactivate() {
    }

    protected void initUI() {
        FormLayout formLayout = this.getFormLayout();
        // Three rows in one column: checkbox, list editor, then explanation, with column 0 taking
        // any spare width.
        formLayout.add(0, 0, this.ownFontsCheckBox);
        formLayout.add(0, 1, this.fontListEditor);
        formLayout.add(0, 2, this.descriptionLabel, FormLayout.HORIZONTAL_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
    }
}
