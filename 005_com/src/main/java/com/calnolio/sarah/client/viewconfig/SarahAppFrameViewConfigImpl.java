/*
 * Configures the Sarah app frame view in two ways: its taxonomy configuration entry gets a
 * validator that drops keys of objects no longer on the server before persisting, and the user's
 * current UI language and formatting can be sent to the server. Copies are built through the
 * constructor, so each copy registers the same validator.
 */
package com.calnolio.sarah.client.viewconfig;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfigImpl;
import com.calnolio.lisa.application.viewconfig.ViewConfig;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIText;

/**
 * Implementation of the {@link SarahAppFrameViewConfig} interface.
 */
public class SarahAppFrameViewConfigImpl extends AppFrameViewConfigImpl implements SarahAppFrameViewConfig
{
  public SarahAppFrameViewConfigImpl()
  {
    super();
    registerValidators();
  }

  @Override
  protected ViewConfig newInstanceForCreateCopy()
  {
    return new SarahAppFrameViewConfigImpl();
  }

  public void saveUILanguageAndFormattingOnUser()
  {
    UIContext uiContext = UIController.getInstance().getCurrentUIContainer().getUIContext();
    try
    {
      // The user is fetched once, before the server call, with the SarahAccessBridge lookup run in
      // a privileged block; the lambda only captures the resulting node.
      final UserTreeDataNode user =
          AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance)
              .getUser();
      ServerAccessRunnable run = () -> {
        // The locale map is read when the runnable executes, not when it is built, so it reflects
        // the settings at the moment of the server call.
        ServletAccess.get(UserServlet.class).updateUILanguageAndFormatting(user.getObjectID(),
            UILocaleManager.getInstance().getUILanguageAndFormattingAsMap());
      };

      // Runs the call in the current UI context while a please-wait dialog titled with a UI text
      // is shown.
      ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(uiContext, UIText.DE("Sprache der Benutzeroberfl\u00e4che"), run);
    }
    catch (ServerAccessException e)
    {
      // TODO anything to do here?
    }
  }

  private void registerValidators()
  {
    setValidator("taxonomyConfigurationViewConfig", 
        new SarahAppFrameViewConfigValidators.TaxonomyConfigurationViewConfigValidiator());
  }
}
