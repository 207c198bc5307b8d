/*
 * Shows the certified-professional terms in a read-only HTML editor inside an OK/Cancel dialog.
 * Only when the user confirms with "Fortfahren" does it read the password-security configuration
 * and the external-authentication email requirement from the server, then open the new-user dialog
 * for the given folder. The terms are built as a MediaDocument of paragraphs, a bulleted list and
 * an info block, shown in the order they are added. doExecute is reached through
 * ClientUserAction.execute, which times and reports each run.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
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
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AuthenticationServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserType;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.ui_data.geom.Size;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Action that creates a new certified professional account.
 */
class CreateCertifiedProfessionalAction extends ClientUserAction {

	/**
	 * Target folder, kept only to be handed on to NewUserDialogCreator once the user confirms the
	 * terms.
	 */
	private final FolderTreeDataNode folderNode;
	
	/**
	 * Creates a new action to create a new user account in the folder of the specified node.
	 * @param uiContext The current UI context.
	 * @param folderNode The folder where the user should be created.
	 */
	CreateCertifiedProfessionalAction(UIContext uiContext, FolderTreeDataNode folderNode) {
		// The action's display name is the same user-type display name used as the terms dialog
		// title, so the menu entry and the dialog read alike.
		super(uiContext, UserType.CALNOLIO_CERTIFIED_PROFESSIONAL.getDisplayName());

		this.folderNode = folderNode;

		// Combines the generic user symbol with the certified-professional symbol into one
		// cascading icon.
		setSymbol(Symbol.createCascadingSymbol(Symbol.USER_MAIN, Symbol.CERTIFIED_PROFESSIONAL));
	}

	@Override
	protected void doExecute(ActionEvent evt) {
	    // showTermsDialog returns true when the dialog was canceled, so the negation lets creation
	    // continue only after the okay button.
	    if (!showTermsDialog(getUIContext())) {
            // Boxed Boolean so that null can stand for "not read". Both values stay null if the
            // first server call fails, and only the email flag stays null if the second one fails.
            Boolean requiresEmailForExternalUser = null;
            PasswordSecurityConfiguration passwordSecurityConfig = null;
            try {
                // The password configuration is read before the email requirement, and a failure
                // in the first call skips the second.
                passwordSecurityConfig = ServletAccess.get(UserServlet.class).readPasswordSecurityConfiguration();
                requiresEmailForExternalUser = ServletAccess.get(AuthenticationServlet.class).executeReadExternalAuthenticationRequiresEmail();
            } catch (ServerAccessException saEx) {
                // A server failure is only reported in an error dialog, and execution then falls
                // through to the new-user dialog with whatever values were read.
                LNExceptionDialogCreator.newDialog(getUIContext())
                        .withTitle(UIText.DE("Neuen Acmesoft.Certified Professional anlegen"))
                        .withMessage(saEx.getMessageData()).withThrowable(saEx).show();
            }
            // Passes the folder, both server values (possibly null) and the localized display
            // string of "neu" as the last argument.
            NewUserDialogCreator.showCertifiedProfessionalDialog(getUIContext(), folderNode,
                    requiresEmailForExternalUser, passwordSecurityConfig,
                    DisplayDataFormatContextManager.toDisplayString(UIText.DE("neu")));
	    }
	}

    /**
     * Builds a panel whose single cell holds a scrolling read-only editor over the terms document,
     * shows it and returns true when the user canceled.
     */
    private static boolean showTermsDialog(UIContext uiContext) {
        LNPanel panel = new LNPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        final SimpleMediaDocumentSource doc = new SimpleMediaDocumentSource(createTermsDocument());
        // ReadOnlyHTMLEditorConfig keeps the terms text non-editable.
        final HTMLEditor htmlEditor = new HTMLEditor(uiContext, doc, new ReadOnlyHTMLEditorConfig());
        LNScrollPane scrollPane = LNScrollPane.create(htmlEditor);
        // The scroll pane takes cell (0,0) and fills it in both directions, and row 0 is then
        // marked to absorb extra height so the text grows with the dialog.
        layout.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        layout.addRowToFillIfSpaceAvailable(0);
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext)
                .content(panel)
                .owner(uiContext.getXWindow())
                .title(UserType.CALNOLIO_CERTIFIED_PROFESSIONAL.getDisplayName())
                .okayButtonText(UIText.DE("Fortfahren"))
                .minimumSizeFunction(xDialog -> Size.valueOf(700,505))
                .create();
        dialog.show();
        // Read after show returns, so it reflects how the user closed the dialog.
        return dialog.isCanceled();
    }

    /**
     * @return A new media document with the terms and conditions.
     */
    private static MediaDocument createTermsDocument() {
        // Paragraphs made with document.newParagraph are appended to the document at once. Blocks
        // made with new (list bullets, info text) appear only once added through addBlock, which
        // fixes the order seen on screen.
        MediaDocument document = new MediaDocument();

        //
        // First Block
        //

        // Title
        ParagraphBlock titleBlock = document.newParagraph();
        // The whole heading is one TextContent with the "c_strong" style, so it is emphasized
        // throughout.
        titleBlock.addContent(new TextContent(UIText.DE("Ihre Zufriedenheit steht im Mittelpunkt unseres Handelns."), "c_strong"));

        // spacer line
        document.newParagraph("p_cell_paragraph");

        //
        // Second block
        //

        // Text 1
        ParagraphBlock firstBlock = document.newParagraph();
        // Texts containing inline c_strong tags go through fill with a PhraseTokenizer, while
        // plain texts such as condition 2 and the info notice are added as a single TextContent.
        UIText firstBlockText = UIText.DE("Die Acmesoft.<c_strong>Certified Professional</c_strong>-Benutzerkonten sind dafür "
                + "gedacht, dass Ihr Acmesoft-Partner Sie unkompliziert bei der (Erst-)Einrichtung Ihrer Datenbank durch Rat und Tat "
                +"unterstützen kann und Sie ihm für Schulungszwecke sowie im Problemfall einen Zugriff auf Ihre Datenbank gewähren "
                +"können, ohne dass Ihnen dafür zusätzliche Lizenzierungskosten entstehen.");
        firstBlock.fill(new PhraseTokenizer(firstBlockText));

        // spacer line
        document.newParagraph("p_cell_paragraph");
        
        //
        // Third Block
        //
        
        // Text
        ParagraphBlock secondBlock = document.newParagraph();
        UIText secondBlockText = UIText.DE("Die Nutzung eines Acmesoft.<c_strong>Certified Professional</c_strong>-Benutzerkontos "
                + "ist nur Personen gestattet, die beim Login die folgenden Nutzungsbedingungen akzeptieren:");
        secondBlock.fill(new PhraseTokenizer(secondBlockText));
        
        ListBlock listBlock = new ListBlock(false);
        // condition 1
        ParagraphBlock condition1Block = new ParagraphBlock();
        UIText condition1BlockText = UIText.DE("Die Person besitzt eine gültige Zertifizierung als "
                + "Acmesoft.<c_strong>Certified Professional</c_strong>, die sich auf das Software-Release dieser Datenbank erstreckt.");
        condition1Block.fill(new PhraseTokenizer(condition1BlockText));
        // Bullets show in the order addBullet is called: certification, covered modules, then
        // service areas.
        listBlock.addBullet(new ListBulletBlock(condition1Block));
        
        // condition 2
        ParagraphBlock condition2Block = new ParagraphBlock();
        condition2Block.addContent(new TextContent(UIText.DE("Es werden ausschließlich Dienstleistungen für Module erbracht, "
                + "die inhaltlich durch die Zertifizierung abgedeckt sind.")));
        listBlock.addBullet(new ListBulletBlock(condition2Block));
        
        // condition 3
        ParagraphBlock condition3Block = new ParagraphBlock();
        UIText condition3BlockText = UIText.DE("Die Dienstleistungen erstrecken sich ausschließlich auf die Bereiche "
                + "<c_strong>(Erst-)Einrichtung</c_strong>, <c_strong>Schulung</c_strong> und <c_strong>Support im Problemfall</c_strong>.");
        condition3Block.fill(new PhraseTokenizer(condition3BlockText));
        listBlock.addBullet(new ListBulletBlock(condition3Block));
        
        // The list is appended only after all three bullets are added, which places it below the
        // second block's introduction.
        document.addBlock(listBlock);
        
        //
        // Forth Block
        //
        
        InfoBlock infoBlock = new InfoBlock((byte) 2);

        // Text
        ParagraphBlock forthBlock = new ParagraphBlock();
        forthBlock.addContent(new TextContent(UIText.DE("Bitte haben Sie Verständnis dafür, dass der Zugriff auf diese Datenbank für "
                + "die Erbringung aller anderen Arten von Dienstleistungen - insbesondere auch eine dem Verwendungszweck der Datenbank "
                + "entsprechende regelmäßige oder unregelmäßige, laufende oder einmalige Nutzung - stets über ein kostenpflichtiges "
                + "persönliches Benutzerkonto erfolgen muss.")));
        // The notice paragraph lives inside the info block rather than directly in the document.
        infoBlock.addBlock(forthBlock);
        
        // Added after the list, so the notice follows the conditions and comes before the fifth
        // paragraph created next.
        document.addBlock(infoBlock);

        //
        // Fifth Block
        //

        // Text
        ParagraphBlock fifthBlock = document.newParagraph();
        UIText fifthBlockText = UIText.DE("Das Acmesoft.<c_strong>Certified Professional</c_strong>-Benutzerkonto ist "
                + "ein freiwilliges Angebot von Acmesoft. Wir behalten uns vor, dieses Angebot in Zukunft im Allgemeinen oder im "
                + "Einzelfall zu ändern, einzuschränken oder einzustellen.");
        fifthBlock.fill(new PhraseTokenizer(fifthBlockText));
        
        // A new document is built on each call, so every showing of the terms dialog gets its own
        // instance.
        return document;
    }
}
