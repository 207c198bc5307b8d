/*
 * Extends the generic UI controller with behaviour that depends on a server session reached
 * through the access bridge. It shows password-expiry and license-expiry dialogs, offers shortcut
 * creation, fills status bars and print footers with the session user, and answers desktop About
 * and Quit events. doToggleLoginState drives login changes: on login it warns about the license
 * first, then calls the subclass's toggleLoginState, then swaps the workspace navigator of every
 * open container. The bridge is looked up on each use through a privileged action rather than
 * stored in a field.
 */
package com.calnolio.sarah.client;

import com.calnolio.lib.platform.ApplicationListener;
import com.calnolio.lisa.application.viewconfig.UserViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.log.httpmonitor.HTTPRequestResponseProvider;
import com.calnolio.lisa.qftest.QFTestUtil;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.util.UncaughtExceptionHandlers;
import com.calnolio.lisa.util.print.DefaultHeaderFooterPart;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.mainmenu.WorkspaceNavigationPanel;
import com.calnolio.lisa.widgets.menutree.MenuNode;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.misc.UserPasswordDialogCreator;
import com.calnolio.sarah.client.sections.attribute.ModelLocaleStatusBarButtonPanelModel;
import com.calnolio.sarah.client.visuals.ClientVisualApplication;
import com.calnolio.sarah.shared.actor.viewer.StageLogSource;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.SessionInformation;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import ln.application.Application;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.period.Days;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_log.LogSource;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;
import ln.ui_node.UIApplication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SarahClientUIController extends UIController {

  /**
   * Created once per controller and handed out unchanged by getUIApplication.
   */
  private final ClientVisualApplication visualApplication = new ClientVisualApplication();
  /**
   * Set only by the constructor and read only by handleStatusBar, which adds the model-locale
   * button to a logged-in container's status bar when it is true.
   */
  private boolean showModelLocale;

  /**
   * The cast throws ClassCastException if the registered instance is a UIController of another
   * kind.
   */
  public static SarahClientUIController getSarahClientUIController() {
    return (SarahClientUIController) getInstance();
  }

  public SarahClientUIController(UserViewConfig userViewConfig, boolean showModelLocale) {
    super(userViewConfig);
    this.showModelLocale = showModelLocale;
  }

  public HTTPRequestResponseProvider getHttpRequestResponseProvider() {
    return getSarahAccessBridge().getVirtualSocket();
  }

  /**
   * Does nothing while QFTestUtil reports activation or when no session is logged in; otherwise
   * reads the session user from the server and opens the expired-password dialog if an expiry date
   * is set and lies on or before today.
   */
  public void checkPasswordExpired() {
    if (QFTestUtil.isActivated())
      return;
    boolean loggedIn = getSarahAccessBridge().loggedIn();
    if (loggedIn) {
      SessionInformation sessionInformation = getSarahAccessBridge().getVirtualSocket().readSessionInformation();
      // A NIL expiry date means the password never expires; compareTo returning 0 (expires today)
      // already counts as expired, e.g. expiry equal to today gives 0 and shows the dialog.
      if (!sessionInformation.getSessionUser().getPasswordExpirationDate().isNIL() &&
          sessionInformation.getSessionUser().getPasswordExpirationDate().compareTo(Date.today()) <= 0) {
        // Always uses the first container, so at least one container must exist when this runs.
        UIContainer container = getUIContainers()[0];
        String username = sessionInformation.getSessionUser().getUserName().stringValue();
        UserPasswordDialogCreator.showDialog(container.getUIContext(), UserPasswordDialogCreator.DialogMode.EXPIRED_PASSWORD_MODE, sessionInformation.getSessionUser(), username);
      }
    }
  }

  /**
   * Runs the shortcut action only when logged in, the config allows link creation, the config
   * still asks for it and the action reports itself available.
   */
  void offerShortcutCreation() {
    boolean loggedIn = getSarahAccessBridge().loggedIn();
    if (loggedIn && SarahClientConfig.getSarahClientConfigInstance().isLinkCreationAllowed() && SarahClientConfig.getSarahClientConfigInstance().askForLinkFileCreation()
        && SarahUserActions.CreateShortcutsUserAction.isAvailable()) {
      new SarahUserActions.CreateShortcutsUserAction(getCurrentUIContainer().getUIContext(), true).executeNow(null);
      // Cleared only after the action ran, so later calls skip the offer while the config keeps
      // the flag false; if executeNow throws, the flag stays set.
      SarahClientConfig.getSarahClientConfigInstance().setAskForLinkCreation(false);
    }
  }

  /**
   * Order matters: the license warning is shown before the subclass switches state, and the
   * containers are updated last so they see the state the subclass established.
   */
  public final void doToggleLoginState(boolean loggedIn) {
    if (loggedIn) {
      showLicenseWarning();
    }

    toggleLoginState(loggedIn);

    for (UIContainer container : getUIContainers()) {
      if ( loggedIn ) {
        // The cast requires createMainMenuSection to return a WorkspaceNavigationPanel; any other
        // Section type fails here with ClassCastException.
        container.workspaceNavigatorLogIn((WorkspaceNavigationPanel) createMainMenuSection(container.createSectionGeneratorConfig()));
      }
      else {
        container.workspaceNavigatorLogOff();
      }
    }
  }

  @Override
  public boolean isAutoRemovableSection( String sectionName ) {
    // These two section names must stay in step with createMenuNodeForNonRemovableSection, which
    // builds the fixed menu nodes for exactly the same names.
    if (Util.equals(sectionName, "taskProjectMyTasks") || Util.equals(sectionName, "taskProjectMyWatches"))
      return false;
    else
      return super.isAutoRemovableSection(sectionName);
  }

  public abstract Section createMainMenuSection( SectionGeneratorConfig sectionGeneratorConfig );

  public abstract void toggleLoginState( boolean loggedIn );

  public abstract void initializeNewApplicationFrameWhileLoggedIn( UIContainer uiContainer, Map<String, Object> property );

  public abstract void initializeNewApplicationFrameWhileLoggedOff( UIContainer uiContainer );

  @Override
  public MenuNode createMenuNodeForNonRemovableSection( String sectionName ) {
    // Returns a fixed menu node for each of the two non-removable task sections and null for any
    // other name.
    if (Util.equals("taskProjectMyTasks", sectionName)) {
      return new MenuNode(UIName.DE("Meine Aufgaben"), Symbol.TASK_MYTASKS_16, new MenuNode.Key(sectionName), sectionName, null, false);
    }
    else if (Util.equals("taskProjectMyWatches", sectionName)) {
      return new MenuNode(UIName.DE("Meine Überwachungen"), Symbol.TASK_MYWATCHLIST_16, new MenuNode.Key(sectionName), sectionName, null, false);
    }
    return null;
  }

  @Override
  public HeaderFooter getDefaultFooter() {
    // Adjusts the footer the superclass builds, replacing only its left part with the user and
    // model information.
    final HeaderFooter defaultFooter = super.getDefaultFooter();
    defaultFooter.setLeftComponent(new UserInfoFooterPart());
    return defaultFooter;
  }

  @Override
  @NotNull
  public Symbol getApplicationFrameSymbol() {
    return Symbol.LOGO_CALNOLIO_16;
  }

  @Override
  protected ApplicationListener createApplicationListener() {
    return new ApplicationEventHandler();
  }

  @Override
  protected void handleStatusBar(UIContainer container, boolean loggedIn) {
    // When logged in, shows the bridge's user name and the configured goto URI; when logged off,
    // both are reset to NIL.
    if (loggedIn) {
      final String gotoUri = SarahClientConfig.getSarahClientConfigInstance().createGotoUri().toString();
      container.setLoginInformation(Name.valueOf(getSarahAccessBridge().getUserName()), Text.valueOf(gotoUri), true);
      if (showModelLocale) {
        container.getStatusBar().setModelLocaleButtonModel(new ModelLocaleStatusBarButtonPanelModel(container.getUIContext()));
      }
    }
    else {
      container.setLoginInformation(Name.NIL, Text.NIL, true);
    }
  }

  public void storeUserViewConfig() {
    // Failures are not rethrown: the error is shown with no parent component and then logged as
    // fatal, so callers continue as if the store had run.
    try {
      getSarahAccessBridge().storeUserViewConfig();
    }
    catch (ServerAccessException serverAccessException) {
      ServerAccessUIUtil.showErrorMessage(null, serverAccessException);
      Logger.fatal(serverAccessException);
    }
  }

  protected void initExceptionHandler() {
    UncaughtExceptionHandlers.OOM_HANDLER.install();
  }

  @Override
  public UIApplication getUIApplication() {
    return visualApplication;
  }

  @Nullable
  public LogSource getLocalStageLogSource() {
    return StageLogSource.createLocal();
  }

  protected boolean hasServerConnection() {
    // The checks short-circuit left to right, so the bridge instance is only asked about its login
    // after SarahAccessBridge.isAvailable() returned true and the application is not marked
    // DISCONNECTED.
    return !Application.hasExtendedState(SarahClientExtendedState.DISCONNECTED) && SarahAccessBridge.isAvailable() && getSarahAccessBridge().loggedIn();
  }

  private static SarahAccessBridge getSarahAccessBridge() {
    // Fetches the singleton inside AccessController.doPrivileged, so the lookup runs with this
    // class's own permissions rather than those of its callers.
    return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>() {
      @Override
      public SarahAccessBridge run() {
        return SarahAccessBridge.getInstance();
      }
    });
  }

  /**
   * Both handlers do nothing when there is no current container.
   */
  private class ApplicationEventHandler implements ApplicationListener {
    @Override
    public void handleAbout(AboutEvent e) {
      UIContainer frame = getCurrentUIContainer();
      if (frame != null) {
        License license = getSarahAccessBridge().getLicense();
        // The About dialog receives both the license object and the licensing state read freshly
        // from the server.
        LicensingState licensingState = getSarahAccessBridge().getVirtualSocket().readLicensingState();
        new LisaUserActions.InfoUserAction(frame.getUIContext(), license, licensingState, null).actionPerformed(null);
      }
    }

    @Override
    public void handleQuitRequestWith(final QuitEvent e, final QuitResponse response) {
      UIContainer frame = getCurrentUIContainer();
      if (frame != null) {
        // Quit is handled by running the close action on the current frame instead of exiting
        // directly.
        new LisaUserActions.CloseApplicationFrameUserAction(frame).actionPerformed(null);
      }
    }
  }

  /**
   * Shows at most one warning, only when the license has a valid-to time, is not yet expired and
   * has fewer than 31 calendar days left; the text depends on license type (test, employee, any
   * other) and on whether zero, one or more days remain.
   */
  private void showLicenseWarning() {
    final License license = getSarahAccessBridge().getLicense();
    final DateTime validTo = license.getValidTo().toLocalDateTime();
    final Date validToDate = validTo.getDate();
    // The time of day is formatted as hours and minutes and appears in every message variant.
    final Text validToTime = TimeFormats.HH_MM.format(validTo.getTimeOfDay());

    // Counts whole calendar days between today and the valid-to date, ignoring the time of day: a
    // license ending today at 18:00 gives 0 and the "today" text, one ending 10 days later gives
    // 10 and the text with day count, date and time.
    final Days daysRemaining = (Days) Date.today().timeUntil(validTo.getDate());
    // The limit of 31 means a license with 30 days left still warns while one with 31 days does
    // not.
    if (!validTo.isNIL() && !license.isExpired() && daysRemaining.getPeriodLength() < 31) {
      // Test versions get a short message about the trial period ending.
      if (license.getLicenseType() == LicenseType.TEST_VERSION) {
        if (daysRemaining.getPeriodLength() == 0) {
          LNOptionPane.showWarningMessage(getCurrentUIContainer().getXWindow(), UIText.DE("Lizenz-Information"), UIText.textDE("Der Testzeitraum läuft heute um %1 Uhr ab!").param("%1", validToTime).build());
        }
        else if (daysRemaining.getPeriodLength() == 1) {
          LNOptionPane.showWarningMessage(getCurrentUIContainer().getXWindow(), UIText.DE("Lizenz-Information"), UIText.textDE("Der Testzeitraum läuft morgen um %1 Uhr ab!").param("%1", validToTime).build());
        }
        else {
          LNOptionPane.showWarningMessage(getCurrentUIContainer().getXWindow(), UIText.DE("Lizenz-Information"), UIText.textDE("Der Testzeitraum läuft in %1 Tagen am %2 um %3 Uhr ab!").param("%1", daysRemaining.getPeriodLength()).param("%2", validToDate).param("%3", validToTime).build());
        }
      }
      else if (license.getLicenseType() == LicenseType.EMPLOYEE_VERSION) {
        // Employee licenses use informal wording and ask the user to request an extension of the
        // activation period from the team lead.
        if (daysRemaining.getPeriodLength() == 0) {
          LNOptionPane.showWarningMessage(
              getCurrentUIContainer().getXWindow(),
              UIText.DE("Lizenz-Information"),
              UITextBlock.textDE("Die Lizenz ist nur noch bis heute um %1 Uhr gültig.\nBitte fordere eine Verlängerung deines Aktivierungszeitraums bei deinem Teamleiter an, um auch weiterhin mit Acmeplan arbeiten zu können!")
                  .param("%1", validToTime).build());
        }
        else if (daysRemaining.getPeriodLength() == 1) {
          LNOptionPane.showWarningMessage(
              getCurrentUIContainer().getXWindow(),
              UIText.DE("Lizenz-Information"),
              UITextBlock.textDE("Die Lizenz ist nur noch bis morgen um %1 Uhr gültig.\nBitte fordere eine Verlängerung deines Aktivierungszeitraums bei deinem Teamleiter an, um auch weiterhin mit Acmeplan arbeiten zu können!")
                  .param("%1", validToTime).build());
        }
        else {
          LNOptionPane.showWarningMessage(
              getCurrentUIContainer().getXWindow(),
              UIText.DE("Lizenz-Information"),
              UITextBlock.textDE("Die Lizenz ist noch %1 Tage bis zum %2 um %3 Uhr gültig.\nBitte fordere rechtzeitig eine Verlängerung deines Aktivierungszeitraums bei deinem Teamleiter an, um auch nach dem %2 mit Acmeplan arbeiten zu können!")
                  .param("%1", daysRemaining.getPeriodLength()).param("%2", validToDate).param("%3", validToTime).build());
        }
      }
      else {
        // All remaining license types use formal wording and point to the sales department for an
        // extension.
        if (daysRemaining.getPeriodLength() == 0) {
          LNOptionPane.showWarningMessage(
              getCurrentUIContainer().getXWindow(),
              UIText.DE("Lizenz-Information"),
              UITextBlock.textDE("Die Lizenz ist nur noch bis heute um %1 Uhr gültig.\nBitte fordern Sie eine Verlängerung Ihres Aktivierungszeitraums beim Acmeplan-Vertrieb an, um weiterhin mit Acmeplan arbeiten zu können!")
                  .param("%1", validToTime).build());
        }
        else if (daysRemaining.getPeriodLength() == 1) {
          LNOptionPane.showWarningMessage(
              getCurrentUIContainer().getXWindow(),
              UIText.DE("Lizenz-Information"),
              UITextBlock.textDE("Die Lizenz ist nur noch bis morgen um %1 Uhr gültig.\nBitte fordern Sie eine Verlängerung Ihres Aktivierungszeitraums beim Acmeplan-Vertrieb an, um weiterhin mit Acmeplan arbeiten zu können!")
                  .param("%1", validToTime).build());
        }
        else {
          LNOptionPane.showWarningMessage(
              getCurrentUIContainer().getXWindow(),
              UIText.DE("Lizenz-Information"),
              UITextBlock.textDE("Die Lizenz ist noch %1 Tage bis zum %2 um %3 Uhr gültig.\nBitte fordern Sie rechtzeitig eine Verlängerung Ihres Aktivierungszeitraums beim Acmeplan-Vertrieb an, um auch nach dem %2 mit Acmeplan arbeiten zu können!")
                  .param("%1", daysRemaining.getPeriodLength()).param("%2", validToDate).param("%3", validToTime).build());
        }
      }
    }
  }

  /**
   * Prints the logged-in user, and the model key when one is set, in front of the default footer
   * text.
   */
  private static class UserInfoFooterPart extends DefaultHeaderFooterPart {
    private UserInfoFooterPart() {
      super(2, true, false);
    }

    @Override
    protected String createString(PrintContext context) {
      // The default text is always built first; when logged off it is returned unchanged,
      // otherwise it is prefixed as "<user> <<modelKey>> - <default>" or, with a null model key,
      // "<user> - <default>".
      final String defaultText = super.createString(context);
      if (getSarahAccessBridge().loggedIn()) {
        final String userName = getSarahAccessBridge().getUserName();
        final ModelKey modelKey = getSarahAccessBridge().getModelKey();
        if (modelKey != null) {
          return userName + " <" + modelKey + "> - " + defaultText;
        }
        else
          return userName + " - " + defaultText;
      }
      else
        return defaultText;
    }
  }
}
