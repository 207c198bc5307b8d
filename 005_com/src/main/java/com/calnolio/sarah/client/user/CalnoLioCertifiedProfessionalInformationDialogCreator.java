/*
 * Shows a modal OK/Cancel dialog that presents the terms of use for the certified professional
 * user type and reports whether the user accepted them. showDialog reads the owner window and UI
 * context from the current UI container, lets the private constructor build a panel around a
 * read-only HTML editor, and hands that panel to the dialog builder. The editor's text comes from
 * buildDocument, which assembles a MediaDocument from a headline, an intro paragraph, a four-item
 * bullet list and an info block. Strings that carry c_strong tags go through a PhraseTokenizer,
 * while plain strings become a single TextContent.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.HTMLEditor;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.InfoBlock;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.user.shared.datamodel.UserType;

import ln.base_data.i18n.UIText;
import ln.ui_data.geom.Size;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Instances are only created inside showDialog, where the instance serves as the holder of the
 * content panel that its constructor builds.
 */
public final class CalnoLioCertifiedProfessionalInformationDialogCreator {
    /**
     * Shows a dialog with some information about the CalnoLio certified professional user type.
     *
     * @return <code>true</code> if the dialog was closed with 'accept'.
     */
    public static boolean showDialog() {
        // Owner window and context are both read from the same current UI container, so the dialog
        // attaches to whichever container is current when showDialog is called.
        XWindow xOwner = UIController.getInstance().getCurrentUIContainer().getXWindowOrNull();
        UIContext ctx = UIController.getInstance().getCurrentUIContainer().getUIContext();

        // The constructor builds contentPanel completely, so this instance must exist before the
        // builder's content call below receives the panel.
        CalnoLioCertifiedProfessionalInformationDialogCreator builder = new CalnoLioCertifiedProfessionalInformationDialogCreator(ctx);

        OKCancelDialogBuilder dlgBuilder = DialogBuilder.forOKCancel(ctx)
                .owner(xOwner)
                .title(UserType.CALNOLIO_CERTIFIED_PROFESSIONAL.getDisplayName())
                .content(builder.contentPanel)
                .minimumSizeFunction(d -> Size.valueOf(700, 500))
                .okayButtonText(UIText.DE("Akzeptieren"))
                .cancelButtonText(UIText.DE("Beenden (DE:Schließen)")); // DE:Schließen

        XDialog dialog = dlgBuilder.create();
        dialog.show();

        // True only when the dialog was not cancelled, that is, when it was closed through the
        // Akzeptieren button rather than Beenden.
        return !dialog.isCanceled();
    }

    /**
     * Root panel handed to the dialog as its content; it is filled once in the constructor and
     * never replaced.
     */
    private final LNPanel contentPanel = new LNPanel();

    private CalnoLioCertifiedProfessionalInformationDialogCreator(@NotNull final UIContext ctx) {
        // The layout is embedded into contentPanel; cell (0,0) gets the scroll pane with
        // BOTH_FILL, and row 0 takes any spare height, so the text area grows with the dialog.
        FormLayout formLayout = FormLayout.createEmbeddedDefault(contentPanel);

        SimpleMediaDocumentSource documentSource = new SimpleMediaDocumentSource(buildDocument());

        // The read-only config makes the editor display the terms without letting the user edit
        // the document.
        HTMLEditor editor = new HTMLEditor(ctx, documentSource, new ReadOnlyHTMLEditorConfig());

        formLayout.add(0, 0, LNScrollPane.create(editor), FormAlignment.BOTH_FILL);
        formLayout.addRowToFillIfSpaceAvailable(0);
    }

    /**
     * Builds a new document on each call; blocks appear in the order they are added here.
     */
    private static MediaDocument buildDocument() {
        MediaDocument document = new MediaDocument();

        // The headline is one TextContent with the c_headline style, added without a tokenizer
        // because the string has no tags.
        document.newParagraph()
                .addContent(new TextContent(UIText.DE("Sie nutzen ein CalnoLio.Certified Professional-Benutzerkonto."), "c_headline")); // DE:Benutzerkonto

        // An empty paragraph with the p_cell_paragraph style and no content sits between the
        // headline and the intro; the info block uses the same empty paragraph between its two
        // texts.
        document.newParagraph("p_cell_paragraph");
        // The text contains c_strong tags, and throughout this method strings with tags are fed
        // through PhraseTokenizer, while tag-free strings are wrapped in a plain TextContent.
        document.newParagraph().fill(new PhraseTokenizer(UIText
                .DE("Der Zugriff auf diese Datenbank im Rahmen eines CalnoLio.<c_strong>Certified Professional</c_strong>-Benutzerkontos ist Ihnen nur dann gestattet, wenn Sie die folgenden Nutzungsbedingungen akzeptieren:")));

        // Each of the four bullets is one ParagraphBlock wrapped in a ListBulletBlock; the list is
        // appended to the document only after all four are added. The false argument is passed as
        // is.
        ListBlock list = new ListBlock(false);
        ParagraphBlock authorizationParagraph = new ParagraphBlock();
        authorizationParagraph.addContent(
                new TextContent(UIText.DE("Sie sind vom Lizenznehmer dieser Datenbank dazu ermächtigt, auf diese Datenbank zuzugreifen."))); // DE:ermächtigt
        list.addBullet(new ListBulletBlock(authorizationParagraph));

        ParagraphBlock certificationParagraph = new ParagraphBlock();
        certificationParagraph.fill(new PhraseTokenizer(UIText
                .DE("Sie besitzen eine gültige Zertifizierung als CalnoLio.<c_strong>Certified Professional</c_strong>, die sich auf das Software-Release dieser Datenbank erstreckt.")));    // DE:gültige
        list.addBullet(new ListBulletBlock(certificationParagraph));

        ParagraphBlock modulesParagraph = new ParagraphBlock();
        modulesParagraph.addContent(
                new TextContent(UIText.DE("Sie erbringen ausschließlich Dienstleistungen für Module, die inhaltlich von Ihrer Zertifizierung abgedeckt sind.")));    // DE:Zertifizierung
        list.addBullet(new ListBulletBlock(modulesParagraph));

        ParagraphBlock servicesParagraph = new ParagraphBlock();
        servicesParagraph.fill(new PhraseTokenizer(UIText
                .DE("Die Dienstleistungen erstrecken sich ausschließlich auf die Bereiche <c_strong>(Erst-)Einrichtung</c_strong>, <c_strong>Schulung</c_strong> und <c_strong>Support im Problemfall</c_strong>.")));      // DE:Dienstleistungen
        list.addBullet(new ListBulletBlock(servicesParagraph));
        document.addBlock(list);

        // The info block groups the notice and the violation text, with an empty p_cell_paragraph
        // between them; its byte argument is passed as is.
        InfoBlock infoBlock = new InfoBlock((byte) 2);
        ParagraphBlock noticeParagraph = new ParagraphBlock();
        noticeParagraph.addContent(
                new TextContent(UIText.DE("Bitte haben Sie Verständnis dafür, dass der Zugriff auf diese Datenbank für die Erbringung aller anderen Arten von Dienstleistungen - insbesondere auch eine dem Verwendungszweck der Datenbank entsprechende regelmäßige oder unregelmäßige, laufende oder einmalige Nutzung - stets über ein kostenpflichtiges persönliches Benutzerkonto erfolgen muss."))); // DE:Verständnis, DE:Verwendungszweck
        infoBlock.addBlock(noticeParagraph);
        infoBlock.addBlock(new ParagraphBlock("p_cell_paragraph"));
        ParagraphBlock violationParagraph = new ParagraphBlock();
        violationParagraph.fill(new PhraseTokenizer(UIText
                .DE("Sollten Sie gegen diese Nutzungsbedingungen verstoßen, behält CalnoLio sich vor, dem Lizenznehmer eine zusätzliche Nutzungslizenz zu berechnen und Ihnen die Zertifizierung als CalnoLio.<c_strong>Certified Professional</c_strong> zu entziehen.")));
        infoBlock.addBlock(violationParagraph);

        document.addBlock(infoBlock);

        return document;
    }
}
