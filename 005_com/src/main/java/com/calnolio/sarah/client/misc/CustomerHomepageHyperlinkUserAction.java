/*
 * Opens the system browser at a fixed customer login page, with the current user's e-mail address
 * appended after "?user=". The address is found by scanning every user in the user data model for
 * a name equal, ignoring case, to the access bridge's user name. An IOException from the browser
 * call shows an error dialog. A URISyntaxException is only logged as fatal, so the user sees
 * nothing.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.user.UserTreeDataModel;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;

public class CustomerHomepageHyperlinkUserAction extends ClientUserAction {

  private static final String LOGIN_URL = "https://customer.vendor.example/de/login";
  
  public CustomerHomepageHyperlinkUserAction(UIContainer uiContainer) {
    super(uiContainer.getUIContext(), UIText.DE("Kundenbereich der Examplesoft-Homepage"), Symbol.LOGO_CALNOLIO_16);
  }

  private static final String USER_QUERY_PARAM = "?user=";
  @Override
  protected void doExecute(ActionEvent actionEvent) {
  
    String email = getUserEmail();
    try {
      // The URL is the login page, then "?user=", then the e-mail exactly as returned by
      // getUserEmail.
      Desktop.getDesktop().browse(new URI(buildLoginUrl(email)));
    } catch(IOException e) {
      LNOptionPane.showErrorMessage(UIController.getInstance().getCurrentUIContainer(), UIText.DE("Fehler"), UIText.DE("Fehler beim Öffnen des Browsers!"));
    } catch(URISyntaxException e) {
      // A malformed URI is logged, not shown to the user.
      Logger.fatal(Text.valueOf("snh"), e);
    }

  }

  private String getUserEmail() {
    UserTreeDataModel model = DataModelAccess.get(UserDataModelGenerator.class);
    IteratorUtil.FilterIterator iter = model.getAllUsersIterator(true);
    SarahAccessBridge accessBridge = getAccessBridge();
    String curTreeUserName = accessBridge.getUserName();
    
    // The first user whose name matches wins; later duplicates are ignored.
    while (iter.hasNext()) {
      UserTreeDataNode uNode = (UserTreeDataNode) iter.next();
      if (StringUtil.equalsIgnoreCase(curTreeUserName, Name.valueOf(uNode.getNameData()).stringValue()))
        return uNode.getEmail();
    }
    // With no matching user the URL ends in "?user=" with an empty value.
    return "";
  }
  
  private String buildLoginUrl(String userEmail) {
    StringBuilder sb = new StringBuilder(LOGIN_URL);
    sb.append(USER_QUERY_PARAM);
    sb.append(userEmail);
    return sb.toString();
  }
  
  private static SarahAccessBridge getAccessBridge() {
    // The access bridge is fetched inside doPrivileged, so the lookup runs with this code's own
    // permissions.
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }

}
