/*
 * Deletes a list of views one element at a time. Elements whose objects report reasons against
 * deletion are collected and left in place, not deleted. A media document then explains those
 * refusals: a lead paragraph followed by a two-column table with at most ten detail rows and a
 * trailing count row for the rest. Objects that can no longer be found are skipped silently.
 * Workspace elements are deleted only with the workspace manager permission, which is signalled
 * through a transaction context flag that is cleared after each element.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.shared.misc.DeleteUserActionResponseContainer;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MiscServletHelper {
    public MiscServletHelper(){}

    public DeleteUserActionResponseContainer deleteAndGetNotDeletableViews(@NotNull List<? extends IdentifiableView> views,
                                                                    @Nullable StatusListener statusListener)
    {
        // Sized to the input list. Because it is a HashMap, the table rows follow hash order, not
        // the order of views.
        Map<IdentifiableView, List<MediaBlock>> rejectReasons = new HashMap<>(views.size());
        for (IdentifiableView view : views) {
            // Progress is reported before each lookup, so elements that are later skipped or
            // rejected are still announced.
            if (statusListener != null) statusListener.statusChanged(new Status("delete",
                    UIText.textDE("Das Element '%1' wird gelöscht...").param("%1", view.getNameData()).build(),
                    (byte) 3));
            // A view whose object is gone is neither deleted nor listed in the rejection document.
            try {
                Identifiable identifiable = IdentifiableManager.current().getIdentifiable(view.getObjectID());
                Optional<List<MediaBlock>> deleteRejectReason = identifiable.getKillRejectingReasons();
                // A present Optional means the object refuses deletion; the reasons are stored and
                // the object is left alone, without throwing.
                if (deleteRejectReason.isPresent()) {
                    rejectReasons.put(view, deleteRejectReason.get());
                } else {
                    if (identifiable instanceof WorkspaceElement) {
                        if (com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager)) {
                            // Sets the workspaceEdit flag on the current transaction before
                            // deleting. Without the permission an IllegalUserActionException
                            // leaves the loop and this method, so the remaining views are not
                            // processed.
                            Transaction.current().setContext(Transaction.current(), "workspaceEdit", true);
                        } else {
                            throw new IllegalUserActionException(((DefaultIdentifiable)identifiable).getKillPermissionErrorMessage(), "Permission");
                        }
                    }
                    identifiable.deleteOnUserActionRequest();
                }
            } catch (IdentifiableNotFoundException ex) {
                // ignore
            } finally {
                // Runs for every element, including non-workspace elements and when an exception
                // escapes, so the flag never carries over to the next element.
                Transaction.current().removeContext(Transaction.current(), "workspaceEdit");
            }
        }
        MediaDocument rejectionDocument = buildRejectionTableDocument(rejectReasons);

        // With no rejections the document still holds the plural lead paragraph and a table with
        // only the header row.
        return new DeleteUserActionResponseContainer(rejectionDocument, rejectReasons.keySet());
    }

    private MediaDocument buildRejectionTableDocument(Map<IdentifiableView, List<MediaBlock>> rejectionData) {
        // The summary paragraph comes first; the table is appended after it at the end.
        MediaDocument result = buildRejectionSummaryDocument(rejectionData.keySet());

        //Build rejection document as table
        TableBlock table = new TableBlock((byte) 2);
        table.setHorizontalFill(true);

        // Header row with one cell for the element and one for the details.
        TableRowBlock headerRow = new TableRowBlock();
        TableDataBlock elementHeader = new TableDataBlock(new ParagraphBlock(new TextContent(UIText.DE("Element"))));
        elementHeader.setHeader(true);
        elementHeader.setHorizontalAlignment((byte) 2);

        TableDataBlock detailsHeader = new TableDataBlock(new ParagraphBlock(new TextContent(UIText.DE("Details"))));
        detailsHeader.setHeader(true);
        detailsHeader.setHorizontalAlignment((byte) 2);

        headerRow.addTableDataBlock(elementHeader);
        headerRow.addTableDataBlock(detailsHeader);

        table.addTableRow(headerRow);

        //Add all to table with a maximum of 10 detailed data rows
        final int MAX_DETAIL_ELEMENTS = 10;
        int rows = MAX_DETAIL_ELEMENTS;
        for (Map.Entry<IdentifiableView, List<MediaBlock>> entry : rejectionData.entrySet()) {
            // The post-decrement lets entries through while rows runs from 10 down to 1, so the
            // eleventh entry sees 0 and stops the loop.
            if (rows-- == 0) break;

            TableRowBlock row = new TableRowBlock();
            TableDataBlock cellSub = new TableDataBlock();
            // All reason blocks of one element go into a single details cell.
            for (MediaBlock mediaBlock : entry.getValue()) {
                cellSub.addBlock(mediaBlock);
            }

            // The element cell is a hyperlink whose text is the view's toString and whose target
            // is an internal URL built from its object ID.
            row.addTableDataBlock(new TableDataBlock(new ParagraphBlock(new HyperlinkContent(
                    entry.getKey().toString(),
                    InternalURL.create(entry.getKey().getObjectID()).toString()
            ))));
            row.addTableDataBlock(cellSub);

            table.addTableRow(row);
        }
        // Example: 13 rejected elements give 10 detail rows and a remainder of 3, which gets one
        // summary row; 10 or fewer give no such row.
        int rejectedElementsAboveMax = rejectionData.size() - MAX_DETAIL_ELEMENTS;
        if(rejectedElementsAboveMax > 0) {
            // The count of 1 selects the singular text; larger counts fill the count into the
            // plural text.
            UIText aboveMaxMsg = UIText.iif(rejectedElementsAboveMax == 1)
                    .thenDE("<c_strong>Ein weiteres Element</c_strong>")
                    .otherwise("<c_strong>%1 weitere Elemente</c_strong>")
                    .param("%1", rejectedElementsAboveMax).build();
            TableDataBlock cellTitle = new TableDataBlock(new PhraseTokenizer(aboveMaxMsg).createParagraphBlock());
            TableDataBlock cellDetails = new TableDataBlock("");    //Empty cell

            TableRowBlock row = new TableRowBlock();
            row.addTableDataBlock(cellTitle);
            row.addTableDataBlock(cellDetails);

            table.addTableRow(row);
        }

        result.addBlock(table);
        return result;
    }

    private MediaDocument buildRejectionSummaryDocument(Set<IdentifiableView> rejectedViews) {
        final MediaDocument rejectionDocument = new MediaDocument();
        //Build rejection summary block
        if (rejectedViews.size() == 1) {
            IdentifiableView single = rejectedViews.iterator().next();
            UIText firstRejectionMessage = UIText
                    .textDE("Das Element <c_strong>%1</c_strong> konnte nicht gelöscht werden:")
                    .param("%1", (single.getObjectID() > 0) ? single.getNameData() : single.getNameData())
                    .build();
            rejectionDocument.addBlock(new PhraseTokenizer(firstRejectionMessage).createParagraphBlock());
        } else {
            rejectionDocument.addBlock(new ParagraphBlock(new TextContent(UIText.DE("Die folgenden Elemente konnten nicht gelöscht werden:"))));
        }
        return rejectionDocument;
    }
}
