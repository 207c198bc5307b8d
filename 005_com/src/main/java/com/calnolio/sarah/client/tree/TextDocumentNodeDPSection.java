/*
 * Shows a text document node as a name above an HTML editor. The editor's content comes from a
 * PanelModelSarahMediaDocumentSource bound to the model's "mediaDocument" and "name" keys. The
 * name field and a bold label share one grid cell, and setUsableComponents shows the field when
 * editable and the label otherwise. activate and deactivate pass the model to the document source,
 * which tracks the model's changes. Anchors starting with "#" scroll the editor to a reference.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.navigation.AnchorTarget;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.task.widgets.TaskableDetailPanelTitleComponent;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextDocumentNodeDPSection extends NonScrollingDPSection implements AnchorTarget {

    private final FormPanel formPanel = new FormPanel(true);
    /**
     * Created in initDPSection and used by activate and deactivate, so initDPSection must run
     * first.
     */
    private PanelModelSarahMediaDocumentSource documentSource;
    private EditableHTMLEditor htmlEditor;
    private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
    private final PanelLabel nameLabel = new PanelLabel();

    @Override
    public void initDPSection() {
        // The source is created before the editor because the editor's constructor takes it.
        documentSource = new PanelModelSarahMediaDocumentSource("mediaDocument", "name");
        htmlEditor = new EditableHTMLEditor(context, documentSource,
                new DefaultSarahHTMLEditorConfig());

        // The field and the label show the same "name" property.
        nameField.setModelAndKey(model, "name");
        nameLabel.setModelAndKey(model, "name");

        buildLayout();
    }

    @Override
    public void setUsableComponents(boolean usable) {
        // The field and the label fill the same cell, so only one of them is visible at a time.
        nameField.setVisible(usable);
        nameLabel.setVisible(!usable);
        formPanel.setUsable(usable);
    }

    public Class getDPSectionModelClass() {
        return DefaultDPSectionModel.class;
    }

    @Override
    public @NotNull Data getTitle() {
        Object name = model.get("name");
        // Data is returned as is, null gives Text.NIL, and any other object goes through toString.
        // For example, the String "Notes" becomes Text.valueOf("Notes").
        return (name instanceof Data) ? ((Data) name) : (name == null ? Text.NIL : Text.valueOf(name.toString()));
    }

    public @Nullable HelpID getHelpID() {
        return HelpID.create(TextDocumentNodeDPSection.class.getSimpleName());
    }

    @Override
    public void activate() {
        // The source starts listening to the model and loads its current document and title.
        documentSource.activate(model);
    }

    @Override
    public void deactivate() {
        documentSource.deactivate(model);
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[] {
                new TaskableDetailPanelTitleComponent(context, () -> model),
                new ChangeEventDetailPanelTitleComponent(context)
        };
    }

    public void navigateToAnchor(@NotNull String anchor) {
        // For example, "#intro" scrolls to the reference "intro". Anchors without a leading "#"
        // are ignored.
        if (anchor.startsWith("#")) {
            htmlEditor.getHTMLEditor().scrollToReference(anchor.substring(1));
        }
    }

    private void buildLayout() {
        nameLabel.setFont(LookAndFeel.FONT_TITLE_BOLD);
        // The field and the label go into the same cell, column 0, row 1. setUsableComponents
        // decides which one shows.
        formPanel.add(0, 1, nameField, FormPanel.HORIZONTAL_FILL);
        formPanel.add(0, 1, nameLabel, FormPanel.HORIZONTAL_FILL);
        formPanel.add(0, 2, htmlEditor, FormPanel.BOTH_FILL);

        // The editor's column and row take any spare space, and its row is the one the layout
        // shrinks when space runs short.
        formPanel.addColToFillIfSpaceAvailable(htmlEditor);
        formPanel.addRowToFillIfSpaceAvailable(htmlEditor);
        formPanel.setRowToCrunchIfNecessary(htmlEditor, 10);

        VerticalFormFlowLayout vfl = VerticalFormFlowLayout.createForDetailPanel(this);
        vfl.addRow(formPanel);
    }
}
