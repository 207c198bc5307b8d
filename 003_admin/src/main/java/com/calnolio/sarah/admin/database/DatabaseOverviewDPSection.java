/*
 * Shows a read-only HTML document about the standard backup password, with a link to change it,
 * above a tab area with two memory tabs. A click on the link reaches the hyperlink handler that
 * initDPSection installs. That handler opens a dialog which checks the old password against the
 * model's "password" value. It then stores the new password in STANDARD encoding in the model and
 * commits it. The constructor fixes the layout, but initDPSection must run afterwards to fill the
 * settings panel and build the tabs' UI. A locale change rebuilds the document so its texts follow
 * the new locale.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.InfoBlock;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.security.EncodedPassword;
import com.calnolio.lisa.security.Password;
import com.calnolio.lisa.security.PasswordEncoding;
import com.calnolio.lisa.security.PasswordUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.AbstractPasswordDialogCreator;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data-panel section overview of config data of the in-memory db
 */
public class DatabaseOverviewDPSection extends NonScrollingDPSection implements Localizable {

    /**
     * Holds the embedded HTML editor; initLayout places it as the first row, above the tabs.
     */
    private final FormPanel settingsPanel;
    /**
     * Carries both the current document and the hyperlink handler; createDocument replaces its
     * document on init and on every locale change.
     */
    private final SimpleMediaDocumentSource documentSource;
    /**
     * CalculatedMemoryTab is passed as the first tab and ActualMemoryTab in the array of further
     * tabs; activation and usability are forwarded to it.
     */
    private final DPSectionTabManager tabManager;

    /**
     * createDocument gives the link this id and the handler acts only on it, so both must use the
     * same constant or clicking the link does nothing.
     */
    private static final String HYPERLINK_ID="__HYPERLINK__";

    // constructor ============================================================

    /**
     * Public constructor
     */
    public DatabaseOverviewDPSection() {
        settingsPanel = new FormPanel((Data)UIText.DE("Allgemein"), true);
        documentSource = new SimpleMediaDocumentSource();
        tabManager = new DPSectionTabManager(new CalculatedMemoryTab(), new DPSectionTab[]{new ActualMemoryTab()});

        // Must run after all three fields are assigned, because it adds settingsPanel and the tab
        // manager's component to the layout.
        initLayout();
    }

    // exposed methods ========================================================

    public Class<? extends DPSectionModel> getDPSectionModelClass() {
        // Names the model type the framework creates for this section; the handler below reads and
        // commits "password" through that model.
        return DatabaseOverviewDPSectionModel.class;
    }

    @Override
    public void initDPSection() {
        super.initDPSection();

        // The handler is installed before the document is set, so the link works as soon as it is
        // shown.
        documentSource.setHyperlinkHandler(
                new MediaDocumentSourceHyperlinkHandler() {
                    @Override
                    public boolean isHyperlinkNavigationAvailable() {
                        return true;
                    }

                    @Override
                    public void handleHyperlink(UIContext context, String hyperlinkID) {
                        // Any other hyperlink id is ignored.
                        if(HYPERLINK_ID.equals(hyperlinkID)) {

                            //  Passwort anfordern
                            final GenericResult<Password> result = DefaultPasswordDialog.requestPassword(context, (EncodedPassword)model.get("password"));

                            //  Dialog abgebrochen
                            if(result.wasDialogCanceled())
                                return;

                            //  neues Kennwort in Model nachtragen, und commiten.
                            model.set("password", PasswordUtil.encodePassword(result.getResult(), PasswordEncoding.STANDARD));
                            // The model's commit shows its own error message and returns false
                            // when the server call fails; that failure then also ends here in an
                            // IllegalStateException.
                            if(!model.commitChanges())
                                throw new IllegalStateException("snh: can't save password!");
                        }
                    }
                });

        // The first document is built only here, after the handler is in place.
        documentSource.setMediaDocument(createDocument());

        // Read-only config, so the text can't be edited and only the hyperlink reacts.
        EmbeddedHTMLEditor htmlEditorPanel = new EmbeddedHTMLEditor(context, documentSource, new ReadOnlyHTMLEditorConfig());
        settingsPanel.add(0, 0, htmlEditorPanel, FormAlignment.HORIZONTAL_FILL);

        // The tab manager is bound to this section before its UI is built, and then its component
        // is filled in the row initLayout reserved.
        tabManager.initDPSection(this);
        tabManager.initUI();

        // Registered as a weak reference, so the locale manager can notify this section through
        // localeChanged without keeping it alive.
        UILocaleManager.getInstance().addLocalizableWeakReference(this);
    }

    @Override
    public void activate() {
        super.activate();
        // Tabs are activated only after the section itself.
        tabManager.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        tabManager.deactivate();
    }

    @Override
    public void setUsableComponents(boolean usable)	{
        super.setUsableComponents(usable);
        tabManager.setUsable(false);

        // The settings panel, and with it the link, follows the usable flag.
        settingsPanel.setUsable(usable);
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("MemoryDPSection");
    }

    // create title components ================================================

    public DetailPanelTitleComponent[] getTitleComponents() {
        ChangeEventDetailPanelTitleComponent changeEventDpTitleComponent = new AdminClientChangeEventDetailPanelTitleComponent(context);
        // Enables the change-event protocol on the title component's tree node before the
        // component is returned.
        changeEventDpTitleComponent.getTreeDataNode().setShowChangeEventProtocolEnabled();
        return new DetailPanelTitleComponent[]{changeEventDpTitleComponent};
    }

    // exposed methods ========================================================

    public void localeChanged()	{
        // Rebuilds the whole document, because its UIText parts are created per build and so
        // render in the locale that is current at that time.
        documentSource.setMediaDocument(createDocument());
    }

	// private methods ========================================================

    private void initLayout() {

        // Rows are stacked top to bottom: settings panel first, then the tab area.
        VerticalFormFlowLayout actualLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        actualLayout.addRow(settingsPanel);
        actualLayout.addRow(tabManager.getUIComponent());
    }

    private MediaDocument createDocument() {

        // Explains that a backup made without an individual password is encrypted with this
        // standard password, and that backups run by job control always use it.
        ParagraphBlock textParagraph = new ParagraphBlock(new TextContent((Data)UIText.DE("Sofern bei der Durchführung einer Datensicherung kein individuelles Kennwort angegeben wird, " +
                "wird die Datensicherung mit dem hier hinterlegten Standardkennwort verschlüsselt. Datensicherungen, die im Rahmen der " +
                "Job-Steuerung durchgeführt werden, werden immer mit diesem Kennwort verschlüsselt.")));

        // Link text and its third argument are the same German caption; HYPERLINK_ID ties a click
        // on it to the handler.
        final HyperlinkContent passwordHyperlink = new HyperlinkContent((Data)UIText.DE("Standardkennwort für Datensicherungen ändern"),
                                                                        HYPERLINK_ID,
                                                                        (Data)UIText.DE("Standardkennwort für Datensicherungen ändern"));

        // A notes box with a headline paragraph and a bullet list warning that a backup can't be
        // imported without the password it was encrypted with.
        InfoBlock notesInfoBlock = new InfoBlock((byte)3);
        notesInfoBlock.addBlock(new ParagraphBlock("p_headline_paragraph", new TextContent((Data)UIText.DE("Bitte beachten Sie:"))));

        ListBlock notesBulletListBlock = new ListBlock(false);
        notesBulletListBlock.addBullet(new ListBulletBlock(UIText.DE("Es ist technisch nicht möglich, eine Datensicherung zu importieren, " +
                                                                     "wenn das Kennwort, mit dem die Datensicherung verschlüsselt wurde, "+
                                                                     "nicht bekannt ist.")));
        notesBulletListBlock.addBullet(new ListBulletBlock(UIText.DE("Damit Sie Datensicherungen auch in Zukunft jederzeit importieren "+
                                                                     "können, stellen Sie sicher, dass die für die Verschlüsselung der " +
                                                                     "Datensicherungen verwandten Kennwörter dauerhaft nicht verloren gehen.")));
        notesInfoBlock.addBlock(notesBulletListBlock);

        // Block order sets the display order: explanation, then link, then notes.
        MediaDocument mediaDocument = new MediaDocument();
        mediaDocument.addBlock(textParagraph);
        mediaDocument.addBlock(new ParagraphBlock(passwordHyperlink));
        mediaDocument.addBlock(notesInfoBlock);

        return mediaDocument;
    }

    /**
     * Password dialog that adds an "old password" row to the inherited new-password and re-enter
     * fields. It accepts only when the old password matches the stored one.
     */
    private static final class DefaultPasswordDialog extends AbstractPasswordDialogCreator {
        private LNPasswordField oldPasswordField = new LNPasswordField();
        private final EncodedPassword originalPassword;

        /**
         * Returns the dialog's result, which is either cancelled or holds the new plain Password.
         */
        static GenericResult<Password> requestPassword(UIContext context, EncodedPassword originalPassword) {
            return showDialog(context, new DefaultPasswordDialog(context, originalPassword));
        }

        private DefaultPasswordDialog(UIContext context, EncodedPassword originalPassword) {
            super(context, (Data)UIText.DE("Standardkennwort für Datensicherungen ändern"), true);
            // Assigned before buildForm, although only checkOldPassword reads it.
            this.originalPassword = originalPassword;

            buildForm();
        }

        private void buildForm() {
            InnerFormPanel innerFormPanel = new InnerFormPanel();
            FormLayout layout = FormLayout.createEmbeddedDefault(innerFormPanel);
            // Column 1 holds the fields and takes spare width; column 0 holds the labels.
            layout.addColumnToFillIfSpaceAvailable(1);
            layout.add(0, 0, LNLabel.createCaption((Data)UIText.DE("Altes Kennwort:")), FormAlignment.LABEL_WEST);
            layout.add(1, 0, oldPasswordField, FormAlignment.HORIZONTAL_FILL);
            layout.add(0, 1, LNLabel.createCaption((Data)UIText.DE("Neues Kennwort:")), FormAlignment.LABEL_WEST);
            layout.add(1, 1, passwordField, FormAlignment.HORIZONTAL_FILL);
            layout.add(0, 2, reenterPasswordLabel, FormAlignment.LABEL_WEST);
            layout.add(1, 2, reenterPasswordField, FormAlignment.HORIZONTAL_FILL);

            // The inner grid fills the inherited form panel, whose only column may shrink down to
            // 400 when space is short.
            formPanel.add(0, 0, innerFormPanel, FormAlignment.BOTH_FILL);
            formPanel.addColToFillIfSpaceAvailable(0);
            formPanel.setColToCrunchIfNecessary(0, 400);
        }

        /**
         * Checks run in this order: first that both new entries match, then the old password. Each
         * failed check shows its own error and returns false. Only when both pass is the new
         * password stored and a confirmation shown.
         */
        protected boolean handleOK() throws WrongCharacterException {
            //  prüfen
            if(!checkNewPassword(passwordField.getCompatiblePassword(), reenterPasswordField.getCompatiblePassword(), formPanel.getXWindow()))
                return false;

            //  alte kennwort prüfen
            if(!checkOldPassword())
                return false;

            //  ok
            setPassword(PasswordUtil.createPassword(passwordField.getCompatiblePassword()));
            LNOptionPane.showInformationMessage(formPanel, (Data)UIText.DE("Kennwort ändern"), (Data)UIText.DE("Ihr Kennwort wurde erfolgreich geändert!"));
            return true;
        }

        private boolean checkOldPassword() throws WrongCharacterException  {
            //  check oldpwd
            final EncodedPassword oldPassword = PasswordUtil.encodeChars(oldPasswordField.getCompatiblePassword(), PasswordEncoding.STANDARD);
            // Both sides use STANDARD encoding, the same one the handler uses when it saves, so
            // typing the current password gives an equal value. If no password is stored (null),
            // equals is false and the error is shown.
            if(oldPassword.equals(originalPassword))
                return true;

            //  altes Kennwort fehlerhaft
            LNOptionPane.showErrorMessage(formPanel.getXWindow(), (Data)UIName.DE("Fehler"), (Data)UIText.DE("Das alte Kennwort ist nicht korrekt!"));
            // Rejects the OK button so the user can correct the old password.
            return false;
        }

        private static String toCharString(final char[] chars) {
            // Turns the array into a String so the contents are compared, not the array
            // references.
            return String.valueOf(chars);
        }

        public static boolean checkNewPassword(@NotNull final char[] newTextPwdA, @NotNull final char[] newTextPwdB, final XWindow parentWindow) {
            //  check pwd
            if(!toCharString(newTextPwdA).equals(toCharString(newTextPwdB))) {
                LNOptionPane.showErrorMessage(parentWindow, (Data)UIName.DE("Fehler"), (Data)UIText.DE("Die Kennwörter stimmen nicht überein!"));
                return false;
            }

            //  ok
            return true;
        }
    }
}
