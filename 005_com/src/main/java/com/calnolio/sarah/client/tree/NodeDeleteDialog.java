/*
 * Builds and shows a confirmation dialog for deleting a tree node, listing the descendants and,
 * optionally, the linked elements that would be removed with it. The static show method first
 * gathers the affected elements into a NodeDeleteInfo, then loads a path map for the first visible
 * links from the server, and cancels without showing anything if that load fails. The collected
 * data feeds two things: a read-only HTML warning document built by DeleteWarningBuilder, and the
 * label text of the keep/delete radio buttons. After the dialog closes, the radio and checkbox
 * state is packed into a DeleteDialogResult for the caller.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.doc.DefaultMediaDocumentSourceHyperlinkHandler;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog displaying details of the element that is about to be deleted.
 */
final class NodeDeleteDialog {

    /**
     * Max number of visible items in lists showing links & child nodes
     */
    private static final int MAX_VISIBLE_ITEMS = 7;
    /**
     * Width of the empty spacer cell placed between the child column and the link column when both
     * are shown.
     */
    private static final int COLUMN_WIDTH = 20;
    /**
     * Used as the maximum width of the form panel; the maximum height is fixed at 1000.
     */
    private static final int DIALOG_WIDTH = 700;

    /**
     * Created in buildForm, so these widgets are only valid after the constructor has run.
     */
    private LNRadioButton keepRadioButton;
    private LNRadioButton deleteRadioButton;
    private LNCheckBox applyToAllCheckBox;

    private final FormPanel formPanel;
    private final UIContext uiContext;

    /**
     * Returns a cancelled result without opening a dialog when the path map cannot be loaded;
     * otherwise it returns the user's choice. numAfterSelectedNode controls whether the "apply to
     * the following elements" checkbox is shown and how its text reads.
     */
    @NotNull
    static DeleteDialogResult show(@NotNull UIContext uiContext, @NotNull TreeDataNode node, boolean deleteLinkedNodes, int numAfterSelectedNode) {
        // The constructor collects descendants and links and does the server call, so every server
        // access happens before any UI is built.
        NodeDeleteInfo nodeDeleteInfo = new NodeDeleteInfo(uiContext, node, deleteLinkedNodes);
        // loadPathMap has already shown the server error to the user at this point, so this
        // returns quietly.
        if (!nodeDeleteInfo.isMapAvailable()) {
            // don't show the dialog if the map couldn't be loaded
            return DeleteDialogResult.cancelled();
        }

        NodeDeleteDialog dialogForm = new NodeDeleteDialog(uiContext, nodeDeleteInfo, numAfterSelectedNode);
        // The OK ("Weiter") button starts disabled and is only enabled by the selection listener
        // once a radio button is chosen. This forces an explicit choice between keep and delete.
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext).owner(uiContext)
                                              .content(dialogForm.formPanel)
                                              .title(UIText.DE("Element löschen"))
                                              .okayButtonText(UIText.DE("Weiter"))
                                              .okayButtonDisabled()
                                              .create();
        // Runs after create() because each listener needs the dialog in order to enable its OK
        // button and repack it.
        dialogForm.addSelectionListeners(dialog);
        dialog.show();
        // Reads the widget state after show() returns. The delete radio selection goes into the
        // second constructor argument and the checkbox state into the third.
        return new DeleteDialogResult(dialog.isCanceled(), dialogForm.isDeleteSelected(), dialogForm.isApplyToAllSelected());
    }

    private NodeDeleteDialog(@NotNull UIContext uiContext, @NotNull NodeDeleteInfo info, int numAfterSelectedNode) {
        formPanel = new FormPanel();
        this.uiContext = uiContext;
        // Fills the radio button and checkbox fields that isDeleteSelected and
        // isApplyToAllSelected read later.
        buildForm(info, numAfterSelectedNode);
    }

    private boolean isDeleteSelected() {
        return deleteRadioButton.isSelected();
    }

    private boolean isApplyToAllSelected() {
        return applyToAllCheckBox.isSelected();
    }

    /**
     * Lays out four rows in a single column: the warning document in row 0, the question label in
     * row 1, the two radio buttons in row 2, and the checkbox in row 3.
     */
    private void buildForm(@NotNull NodeDeleteInfo nodeDeleteInfo, int numAfterSelectedNode) {
        // Grouping the two buttons makes them mutually exclusive. Neither is selected at first,
        // which matches the initially disabled OK button.
        ButtonGroup buttonGroup = new ButtonGroup();
        keepRadioButton = new LNRadioButton(UIText.textDE("Nein, das Element '%1' nicht löschen")
                                                   .param("%1", nodeDeleteInfo.getName())
                                                   .build());
        buttonGroup.add(keepRadioButton);
        deleteRadioButton = new LNRadioButton(deleteRadioText(nodeDeleteInfo));
        buttonGroup.add(deleteRadioButton);
        // With numAfterSelectedNode = 1 the singular text is used; with 4 it reads "...die
        // nächsten 4 Elemente...".
        applyToAllCheckBox = new LNCheckBox(UIText.iif(numAfterSelectedNode == 1)
                                                        .thenDE("Aktion für das nächste Element übernehmen")
                                                        .otherwise("Aktion für die nächsten %1 Elemente übernehmen")
                                                        .param("%1", numAfterSelectedNode)
                                                        .build());
        // Hidden when no further elements follow, so a zero count never shows a checkbox, although
        // the widget is still added to the panel.
        applyToAllCheckBox.setVisible(numAfterSelectedNode > 0);

        MediaDocumentSource mediaDocumentSource = createDocumentSource(nodeDeleteInfo);
        EmbeddedHTMLEditor htmlEditor = new EmbeddedHTMLEditor(uiContext, mediaDocumentSource, new ReadOnlyHTMLEditorConfig());
        formPanel.add(0, 0, htmlEditor, FormAlignment.WEST);
        formPanel.add(0,1, LNLabel.createText(UIText.textDE("Möchten Sie das Element '%1' wirklich löschen?")
                                                         .param("%1", nodeDeleteInfo.getName())
                                                         .build()));
        formPanel.add(0,2, InnerFormPanel.createWithVerticalRadioButtonsLayout(keepRadioButton, deleteRadioButton));
        formPanel.add(0,3, applyToAllCheckBox);

        // Lets the warning document column take up any spare horizontal space.
        formPanel.addColToFillIfSpaceAvailable(htmlEditor);
        formPanel.setMaximumSize(new Dimension(DIALOG_WIDTH, 1000));
    }

    private MediaDocumentSource createDocumentSource(NodeDeleteInfo nodeDeleteInfo) {
        SimpleMediaDocumentSource mediaDocSource = new SimpleMediaDocumentSource();
        // The document is built once, here. Later changes to the selection do not rebuild it.
        mediaDocSource.setMediaDocument(new DeleteWarningBuilder(nodeDeleteInfo).build2());
        // Makes the link entries created by createLinkContent clickable through their internal
        // URLs.
        mediaDocSource.setHyperlinkHandler(new DefaultMediaDocumentSourceHyperlinkHandler());
        return mediaDocSource;
    }

    @NotNull
    private Data deleteRadioText(NodeDeleteInfo nodeDeleteInfo) {
        // The "untergeordnete" (child) wording is used only when there are children and no links.
        // Every other case uses the "abhängige" (dependent) wording, including the case where
        // there are neither children nor links.
        if(nodeDeleteInfo.hasChildren() && !nodeDeleteInfo.hasLinks()) {
            return UIText.iif(nodeDeleteInfo.getTotalCount() == 1)
                         .thenDE("Ja, das Element '%1' und das untergeordnete Element löschen.")
                         .otherwise("Ja, das Element '%1' und die %2 untergeordneten Elemente löschen.")
                         .param("%1", nodeDeleteInfo.node.toData())
                         .param("%2", nodeDeleteInfo.getTotalCount())
                         .build();
        }
        else {
            // The count is children plus links. For example, 2 descendants and 3 links give
            // "...die 5 abhängige Elemente löschen."; with nothing collected, the count 0 takes
            // the plural branch.
            return UIText.iif(nodeDeleteInfo.getTotalCount() == 1)
                         .thenDE("Ja, das Element '%1' und das abhängige Element löschen.")
                         .otherwise("Ja, das Element '%1' und die %2 abhängige Elemente löschen.")
                         .param("%1", nodeDeleteInfo.node.toData())
                         .param("%2", nodeDeleteInfo.getTotalCount())
                         .build();
        }
    }

    private void addSelectionListeners(XOKCancelDialog dialog) {
        // Each button gets its own listener instance, but every instance restyles both buttons, so
        // the same result follows whichever button fires the event.
        Stream.of(keepRadioButton, deleteRadioButton)
              .forEach(radioButton -> radioButton.getPropertyChangeFacade()
                                                 .addPropertyChangeListener("property/selection",
                                                                            createSelectionListener(dialog)));
    }

    private PropertyChangeListener createSelectionListener(XOKCancelDialog dialog) {
        return evt -> {
            // Bolds whichever option is currently selected and un-bolds the other one.
            keepRadioButton.setFont(deleteRadioButton.isSelected() ? LookAndFeel.FONT_STANDARD : LookAndFeel.FONT_STANDARD_BOLD);
            deleteRadioButton.setFont(deleteRadioButton.isSelected() ? LookAndFeel.FONT_STANDARD_BOLD : LookAndFeel.FONT_STANDARD);
            // Enabled on the first selection change and never disabled again, because the
            // ButtonGroup keeps one option selected from then on.
            dialog.setOKButtonUsable(true);
            // Repacks the dialog because the width of the bold font can change the size the dialog
            // needs.
            dialog.pack();
        };
    }

    /**
     * Collects all descendants of the selected node, stripped so that
     * they don't contain any additional contents.
     *
     * If deleteLinkedNodes is true, the nodes linked directly to the node
     * or to descendants of the node are collected as well.
     */
    private static class NodeDeleteInfo {

        private final UIContext context;
        private final TreeDataNode node;
        private final List<IdentifiableView> linkNodes = new ArrayList<>();
        private final ArrayList<IdentifiableView> childNodes = new ArrayList<>();

        /**
         * Maps object IDs to display paths, holding only the first MAX_VISIBLE_ITEMS links. It is
         * null when the server call failed, which isMapAvailable reports.
         */
        private final Map<Long, String> pathToOIDMap;

        NodeDeleteInfo(UIContext context, @NotNull TreeDataNode node, boolean deleteLinkedNodes) {
            this.context = context;
            this.node = node;
            // Descendants are always collected, whether or not linked nodes are included.
            collectDescendants(node, this.childNodes);
            // Direct links of the node are added unfiltered. Links of descendants are skipped when
            // they are themselves among the collected descendants, so that element is counted as a
            // child and not again as a link.
            if(deleteLinkedNodes) {
                NodeInfoContainer nodeInfoContainer = TreeSectionDetailPanelController.getNodeInfoContainer(node);
                assert nodeInfoContainer != null;
                Set<IdentifiableView> directLinkNodes = nodeInfoContainer.getLinkNodeSet();
                this.linkNodes.addAll(directLinkNodes);
                List<NodeInfoContainer> nodeInfoContainers = TreeSectionDetailPanelController.getNodeInfoContainers(this.childNodes);
                assert nodeInfoContainers != null;
                for (NodeInfoContainer infoContainer : nodeInfoContainers) {
                    Set<IdentifiableView> linkNodeSet = infoContainer.getLinkNodeSet();
                    for (IdentifiableView identifiableView : linkNodeSet) {
                        // contains compares against the stripped views stored in childNodes.
                        if(!this.childNodes.contains(identifiableView)) {
                            this.linkNodes.add(identifiableView);
                        }
                    }
                }
            }
            // Runs last because getFirstLinks reads linkNodes, which must be complete by then.
            this.pathToOIDMap = loadPathMap();
        }

        @NotNull
        NameData getName() {
            return node.getNameData();
        }

        boolean hasChildren() {
            return !childNodes.isEmpty();
        }

        boolean hasLinks() {
            return !linkNodes.isEmpty();
        }

        /**
         * This sum drives the singular/plural choice and the number shown in both the headline and
         * the delete option.
         */
        int getTotalCount() {
            return childNodes.size() + linkNodes.size();
        }

        int getLinkCount() {
            return linkNodes.size();
        }

        public int getChildCount() {
            return childNodes.size();
        }

        @NotNull
        NameData getChildName(int i) {
            return childNodes.get(i).getNameData();
        }

        IdentifiableView  getLink(int i) {
            return linkNodes.get(i);
        }

        /**
         * Returns null for any ID that is not in the map, which includes links beyond the first
         * MAX_VISIBLE_ITEMS.
         */
        String getPath(long objectId) {
            return pathToOIDMap.get(objectId);
        }

        private boolean isMapAvailable() {
            return pathToOIDMap != null;
        }

        /**
         * Requests paths only for the links that will actually be listed, so at most
         * MAX_VISIBLE_ITEMS IDs go to the server.
         */
        private Map<Long, String> loadPathMap() {
            List<IdentifiableView> firstIdentifiables = getFirstLinks();
            try {
                return ServletAccess.get(MiscServlet.class).createPathToOIDMap(firstIdentifiables);
            } catch (ServerAccessException e) {
                // Shows the error here and returns null, which makes show() cancel instead of
                // opening the dialog.
                ServerAccessUIUtil.showErrorMessage(context, e);
                return null;
            }
        }

        private List<IdentifiableView> getFirstLinks() {
            List<IdentifiableView> firstIdentifiables = new ArrayList<>();
            // With 10 links this copies indexes 0 to 6; with 3 links it copies all three.
            for (int i = 0; i < linkNodes.size() && i < MAX_VISIBLE_ITEMS; i++) {
                firstIdentifiables.add(linkNodes.get(i));
            }
            return firstIdentifiables;
        }

        /**
         * Depth-first pre-order: each child is added before its own descendants. For example, A
         * with children B(C) and D yields B, C, D. The recursion depth matches the depth of the
         * tree.
         */
        private void collectDescendants(TreeDataNode n, ArrayList<IdentifiableView> collectedNodes) {
            for (TreeDataNode child : n.getChildren()) {
                // Stores the stripped copy, not the live tree node.
                collectedNodes.add(child.strip());
                collectDescendants(child, collectedNodes);
            }
        }
    }


    /**
     * Builder class that builds the content for the warning message.
     */
    private static class DeleteWarningBuilder {

        private final NodeDeleteInfo info;

        DeleteWarningBuilder(@NotNull NodeDeleteInfo info) {
            this.info = info;
        }

        /**
         * Build the media document that is shown above the selection.
         */
        MediaDocument build2() {
            // The document holds a headline paragraph followed by a table with one row of up to
            // three cells: children, spacer, links.
            MediaDocument document = new MediaDocument();
            document.addBlock(new ParagraphBlock("p_headline_paragraph", new TextContent(createHeadline())));
            TableBlock tableBlock = new TableBlock((byte) 0);

            // Uses alignment value 2 when both the child and link columns are present, otherwise
            // 1.
            tableBlock.setHorizontalAlignment(info.hasChildren() && info.hasLinks() ? (byte) 2 : (byte) 1);
            document.addBlock(tableBlock);

            TableRowBlock tableRowBlock = new TableRowBlock();
            tableBlock.addTableRow(tableRowBlock);

            TableDataBlock childColumn = new TableDataBlock();
            TableDataBlock linkColumn = new TableDataBlock();

            // Both column blocks are always created, but only those for non-empty lists are
            // attached to the row. Content later written into an unattached column does not
            // appear.
            if(info.hasChildren()) {
                tableRowBlock.addTableDataBlock(childColumn);
            }
            if (info.hasChildren() && info.hasLinks()) {
                tableRowBlock.addTableDataBlock(createSpacerColumn());
            }
            if(info.hasLinks()) {
                tableRowBlock.addTableDataBlock(linkColumn);
            }
            // Headers go in before the bullets so that they sit at the top of each column.
            addLinkHeaders(childColumn, linkColumn);
            addListBullets(childColumn, linkColumn);
            // Either list exceeding the limit triggers the notice; addMoreItemsNotice then decides
            // per column.
            boolean showMoreNode = info.getChildCount() > MAX_VISIBLE_ITEMS || info.getLinkCount() > MAX_VISIBLE_ITEMS;
            if (showMoreNode) {
                addMoreItemsNotice(childColumn, linkColumn);
            }
            return document;
        }

        @NotNull
        private UIText createHeadline() {
            // The combined wording is used only when both children and links exist. With neither,
            // NIL is returned, though the headline paragraph is still added.
            if(info.hasLinks() && info.hasChildren()) {
                return UIText.textDE("Das Element '%1' besitzt %2 abhängige Elemente, die ebenfalls gelöscht werden:")
                             .param("%1", info.getName())
                             .param("%2", info.getTotalCount())
                             .build();
            }
            else if(info.hasChildren()) {
                return UIText.iif(info.getTotalCount() == 1)
                             .thenDE("Das Element '%1' besitzt ein untergeordnetes Element, das ebenfalls gelöscht wird:")
                             .otherwise("Das Element '%1' besitzt %2 untergeordnete Elemente, die ebenfalls gelöscht werden:")
                             .param("%1", info.getName())
                             .param("%2", info.getTotalCount())
                             .build();
            }
            else if(info.hasLinks()) {
                return UIText.iif(info.getTotalCount() == 1)
                             .thenDE("Das Element '%1' besitzt eine Verknüpfung, die ebenfalls gelöscht wird:")
                             .otherwise("Das Element '%1' besitzt %2 Verknüpfungen, die ebenfalls gelöscht werden:")
                             .param("%1", info.getName())
                             .param("%2", info.getTotalCount())
                             .build();
            }
            else {
                return UIText.NIL;
            }
        }

        /**
         * A notice is written only into a column whose list was truncated. A truncated column
         * always has entries, so it is attached to the row.
         */
        private void addMoreItemsNotice(TableDataBlock childNodeColumn, TableDataBlock linkColumn) {
            if(info.getChildCount() > MAX_VISIBLE_ITEMS) {
                // With 10 children this shows "3 weitere Elemente"; with exactly 8 it shows the
                // singular "Weiteres Element".
                UIText moreItemsText = UIText.iif(info.getChildCount() - MAX_VISIBLE_ITEMS == 1)
                                             .thenDE("Weiteres Element")
                                             .otherwise("%1 weitere Elemente")
                                             .param("%1", info.getChildCount() - MAX_VISIBLE_ITEMS)
                                             .build();
                childNodeColumn.addBlock(new ParagraphBlock("p_cell_paragraph",
                                                            new TextContent(moreItemsText, MediaDocumentSource.ID_C_NORMAL)));
            }

            if(info.getLinkCount() > MAX_VISIBLE_ITEMS) {
                UIText moreItemsText = UIText.iif(info.getLinkCount() - MAX_VISIBLE_ITEMS == 1)
                                             .thenDE("Weiteres Element")
                                             .otherwise("%1 weitere Elemente")
                                             .param("%1", info.getLinkCount() - MAX_VISIBLE_ITEMS)
                                             .build();
                linkColumn.addBlock(new ParagraphBlock("p_cell_paragraph",
                                                       new TextContent(moreItemsText, MediaDocumentSource.ID_C_NORMAL)));
            }
        }

        /**
         * Child entries are plain names, while link entries are hyperlinks showing the element's
         * path. Both lists stop at MAX_VISIBLE_ITEMS entries.
         */
        private void addListBullets(TableDataBlock childNodeColumn, TableDataBlock linkColumn) {
            if(info.hasChildren()) {
                ListBlock childNodeListBlock = new ListBlock(false);
                for (int i = 0; i < MAX_VISIBLE_ITEMS && i < info.getChildCount(); i++) {
                    childNodeListBlock.addBullet(new ListBulletBlock(info.getChildName(i)));
                }
                childNodeColumn.addBlock(childNodeListBlock);
            }

            if(info.hasLinks()) {
                ListBlock linkListBlock = new ListBlock(false);
                for (int i = 0; i < MAX_VISIBLE_ITEMS && i < info.getLinkCount(); i++) {
                    // Index i stays below MAX_VISIBLE_ITEMS, matching the links whose paths
                    // loadPathMap requested.
                    linkListBlock.addBullet(new ListBulletBlock(new ParagraphBlock("p_cell_paragraph", createLinkContent(i))));
                }
                linkColumn.addBlock(linkListBlock);
            }
        }

        /**
         * Column headers are added only when both columns are shown; a single list relies on the
         * headline alone.
         */
        private void addLinkHeaders(TableDataBlock childNodeColumn, TableDataBlock linkColumn) {
            if(info.hasChildren() && info.hasLinks()) {
                UIText childNodeColumnHeader = UIText.DE("<c_strong>Untergeordnete Elemente</c_strong>");
                UIText linkColumnHeader = UIText.DE("<c_strong>Verknüpfungen</c_strong>");
                childNodeColumn.addBlock(new PhraseTokenizer(childNodeColumnHeader).createParagraphBlock());
                linkColumn.addBlock(new PhraseTokenizer(linkColumnHeader).createParagraphBlock());
            }
        }

        /**
         * An empty paragraph of fixed width that separates the two lists.
         */
        private TableDataBlock createSpacerColumn() {
            TableDataBlock spacerColumn = new TableDataBlock();
            spacerColumn.setColumnWidth(COLUMN_WIDTH);
            spacerColumn.addBlock(new ParagraphBlock(new TextContent("")));
            return spacerColumn;
        }

        private HyperlinkContent createLinkContent(int i) {
            IdentifiableView identifiableView = info.getLink(i);
            // getPath reads the map that was loaded for the first MAX_VISIBLE_ITEMS links, which
            // covers every index addListBullets passes in.
            String path = info.getPath(identifiableView.getObjectID());
            // Falls back to the view's toString() text when the server returned an empty path.
            if (path.isEmpty()) {
                path = identifiableView.toString();
            }
            // The link target is built from the object ID, while the visible text is the path.
            String uri = InternalURL.create(identifiableView.getObjectID()).toString();
            return new HyperlinkContent(path, uri);
        }
    }


    @Deprecated
    static final class DeleteDialogResult extends DialogResult {

        /**
         * Filled in show() with the delete radio selection and the apply-to-all checkbox state, in
         * that order.
         */
        private final boolean deletesChildren;
        private final boolean deletesLinks;

        private DeleteDialogResult(boolean canceled, boolean deletesChildren, boolean deletesLinks) {
            super(canceled);
            this.deletesChildren = deletesChildren;
            this.deletesLinks = deletesLinks;
        }

        /**
         * Marked as canceled, with both flags false.
         */
        private static DeleteDialogResult cancelled() {
            return new DeleteDialogResult(true, false, false);
        }

        /**
         * True only when the dialog was closed with OK and the delete option was selected.
         */
        boolean isConfirmed() {
            return !wasDialogCanceled() && deletesChildren;
        }

        /**
         * Returns the second flag, which show() fills from the apply-to-all checkbox.
         */
        boolean getDeletesLinks() {
            return deletesLinks;
        }
    }
}
