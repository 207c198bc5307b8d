/*
 * Detail-panel tab titled "Warnung" that shows, read-only, the HTML media document stored under
 * "validationMediaDocument" in the section model, and hides itself when that document is empty.
 * initDPSection must run first, because it creates the model reference, document source and editor
 * that activate, deactivate and initUI use. On activate, the document source is bound to the
 * section model and visibility is recomputed; deactivate unbinds it.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.doc.editor.HTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.tree.PanelModelSarahMediaDocumentSource;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Shows validation warnings in an additional tab, hidden when there is nothing to show.
 */
public class ValidationTab extends DPSectionTab {
    private PanelModelSarahMediaDocumentSource documentSource;
    private HTMLEditor editor;
    private DPSectionModel sectionModel;

    /**
     * Constructor calls super class constructor and the warning will be shown with warning symbol via {@link #getSymbol()}
     */
    public ValidationTab() {
        super(UIText.DE("Warnung"));
    }

    @Override
    protected void initDPSection(DPSection detailPanel) {
        sectionModel = detailPanel.getDPSectionModel();
        // The key must match the one read in updateVisibility, so the tab hides exactly when the
        // displayed document is empty.
        documentSource = new PanelModelSarahMediaDocumentSource("validationMediaDocument", "name");
        editor = new HTMLEditor(detailPanel.getDetailPanelContext(), documentSource, new ReadOnlyHTMLEditorConfig());
    }

    @Override
    protected void activate() {
        documentSource.activate(sectionModel);
        updateVisibility();
    }

    @Override
    protected void deactivate() {
        documentSource.deactivate(sectionModel);
    }

    @Override
    protected void initUI() {
        add(0, 0, editor, FormAlignment.BOTH_FILL);
        addRowToFillIfSpaceAvailable(0);
        addColToFillIfSpaceAvailable(0);
    }

    @Override
    @NotNull
    protected Symbol getSymbol() {
        return Symbol.WARNING_16;
    }

    private void updateVisibility() {
        // Only activate calls this in the shown class, so the tab's visibility is recomputed each
        // time the tab is activated.
        final MediaDocument document = (MediaDocument) sectionModel.get("validationMediaDocument");
        setShow(!document.isEmpty());
    }
}
