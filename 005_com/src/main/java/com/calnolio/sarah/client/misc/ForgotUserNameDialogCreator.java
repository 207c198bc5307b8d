/*
 * Builds and shows the "forgot user name" dialog. The reset request goes out in the private
 * constructor, so it is sent when showDialog is called, before the dialog even appears and
 * whatever the user does in it. The dialog then shows the e-mail address read-only together with
 * an info text, and its cancel button is hidden. showDialog returns the dialog's canceled flag.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.awt.Color;
import java.awt.Dimension;

import ln.base_data.i18n.UIText;
import ln.ui_data.ColorStore;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

public final class ForgotUserNameDialogCreator {

  private final LNLabel captionLabel = LNLabel.createCaption(UIText.DE("E-Mail-Adresse:"));

  private final StringField emailField  = new StringField();
  private final MultiLineLabel infoLabel;
  private final String requestUser;
  private final LNPanel contentPanel   = new LNPanel();
  
  public static boolean showDialog(UIContext context, String accountName, String email) {
    // The account name becomes requestUser, which is passed with the e-mail to the request.
    ForgotUserNameDialogCreator dialogCreator = new ForgotUserNameDialogCreator(accountName, email);
    
    XOKCancelDialog dlg = DialogBuilder.forOKCancel(context).
    owner(context).
    title(UIText.DE("Benutzername vergessen")).
    content(dialogCreator.contentPanel).
    cancelButtonHidden().
    create();
    
    dlg.show();
    return dlg.isCanceled();
  }
  
  private ForgotUserNameDialogCreator(String userName, String email) {
    this.requestUser = userName;
    this.infoLabel = new MultiLineLabel(UIText.DE("Sollte für einen Benutzer die angegebene E-Mail-Adresse hinterlegt sein, erhalten Sie umgehend eine E-Mail mit der angeforderten Information. Sollten Sie keine E-Mail erhalten, kontrollieren Sie bitte Ihre Angaben und schauen in Ihrem Spam-Ordner nach, ob die Nachricht ggf. herausgefiltert wurde. Bei technischen Problemen wenden Sie sich bitte an Ihren Administrator."));
    // The request is sent before the layout is built, so it is already out before the user sees
    // anything.
    sendRequest(email);
    buildLayout(email);
  }
  
  private void sendRequest(String email) {
    // The response that comes back is closed at once; only this dialog's info text is
    // shown.
    com.calnolio.http.client.Response confirmDlg = ForgotCredentialsDialog.sendRequest(ForgotCredentialsDialog.ForgotRequestType.FORGOT_USERNAME, requestUser, email, null, null);
    // The response is not inspected, so the dialog looks the same whether or not the request
    // succeeded.
    confirmDlg.close();
  }
  
  private void buildLayout(String email) {
    contentPanel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));
    InnerFormPanel formPanel = new InnerFormPanel();
    FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);
    formLayout.add(0, 1, captionLabel, FormLayout.LABEL_WEST);
    formLayout.add(1, 1, emailField, FormLayout.HORIZONTAL_FILL);
    formLayout.add(0, 2, 2, 1, infoLabel, FormLayout.HORIZONTAL_FILL);
    // The 350-pixel minimum width keeps the long info text from shrinking to a narrow column.
    infoLabel.setMinimumSize(new Dimension(350, 0));
    
    FormPanel formOuterPanel = new FormPanel(true);
    VerticalFormFlowLayout vscrollLayout = VerticalFormFlowLayout.createDefault(contentPanel);
    vscrollLayout.addCrunchableAndFillableRow(formOuterPanel, 0);
    formOuterPanel.add(0, 0, formPanel, FormAlignment.HORIZONTAL_FILL);
    formOuterPanel.addColToFillIfSpaceAvailable(0);
    
    // fill fields
    emailField.setEditable(false);
    emailField.setValue(email);
  }
}
