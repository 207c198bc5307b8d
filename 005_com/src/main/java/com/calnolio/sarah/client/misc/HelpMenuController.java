/*
 * Builds the help menu: one entry per help topic root when help is available, then a customer
 * homepage link if enabled, a separator, and a license info entry. The help roots are read with
 * the license's preview-features flag. A HelpNotAvailableException while reading them is ignored,
 * so the rest of the menu is still built.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.help.HelpNotAvailableException;
import com.calnolio.lisa.help.HelpTopicRootImpl;
import com.calnolio.lisa.help.ShowHelpTopicRootUserAction;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseInfoDialogCreator;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.menu.LNMenuController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.jetbrains.annotations.Nullable;

public class HelpMenuController implements LNMenuController {

  private UIContainer container;
  /**
   * Taken from the isTestVersion constructor argument and controls only the homepage entry.
   */
  private boolean showCustomerHomepage;
  /**
   * May be null and is passed straight to the info action.
   */
  private final LicenseInfoDialogCreator.AdditionalPanelProvider additionalPanelProvider;

  public HelpMenuController(UIContainer uiContainer, boolean isTestVersion, @Nullable LicenseInfoDialogCreator.AdditionalPanelProvider additionalPanelProvider) {
    container = uiContainer;
    this.showCustomerHomepage = isTestVersion;
    this.additionalPanelProvider = additionalPanelProvider;
  }

  public UserActionList getUserActionList() {
    UserActionList list = new UserActionList();
    if (HelpManager.getInstance().isHelpAvailable()) {
      try {
        // The license's preview flag decides which topic roots are read; the returned array must
        // have the runtime type HelpTopicRootImpl[] for this cast to succeed.
        HelpTopicRootImpl[] helpTopicRoots = (HelpTopicRootImpl[]) HelpManager.getInstance().readHelpTopicRoots(SarahAccessBridge.getInstance().getLicense().isPreviewFeaturesEnabled());
        for (HelpTopicRootImpl helpTopicRoot : helpTopicRoots) {
          list.add(new ShowHelpTopicRootUserAction(container.getUIContext(), helpTopicRoot));
        }
      } catch (HelpNotAvailableException ex) {
        //do nothing
      }
    }
    try {
      if (showCustomerHomepage) {
        list.add(new CustomerHomepageHyperlinkUserAction(container));
      }
    } catch (HelpNotAvailableException ex) {
      // unwrapHelpException returns its argument, so the original exception is rethrown unchanged.
      throw unwrapHelpException(ex);
    }

    list.addSeparator();

    list.add(createLicenseInfoAction());

    return list;
  }

  private UserAction createLicenseInfoAction() {
    // License and licensing state are read each time the menu is built, each time through the
    // privileged bridge lookup.
    License license = getAccessBridge().getLicense();
    LicensingState licensingState = getAccessBridge().getVirtualSocket().readLicensingState();
    return new LisaUserActions.InfoUserAction(container.getUIContext(), license, licensingState, additionalPanelProvider);
  }

  private static SarahAccessBridge getAccessBridge() {
    // Runs the singleton lookup with this class's own permissions when a security manager is
    // active.
    return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>() {
      @Override
      public SarahAccessBridge run() {
        return SarahAccessBridge.getInstance();
      }
    });
  }

  private static HelpNotAvailableException unwrapHelpException(HelpNotAvailableException ex) {
    return ex;
  }

}
