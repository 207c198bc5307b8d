/*
 * User action that opens a section, identified by its URL, in a new application frame. It copies
 * the current frame's properties and persisted view configuration into the new frame, logs the
 * navigator in there, and optionally hides it. It then looks up the section class through the
 * invoking context, creates its generator by reflection, and adds the generated section. The
 * status bar shows a loading message during this, and a finally block resets it to done.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.ApplicationFrameProperties;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.statusbar.StatusBar;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.widgets.mainmenu.WorkspaceNavigationPanel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.SarahClientUIController;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_reflection.ReflectionUtil;

import lombok.SneakyThrows;

public class OpenInNewWindowUserAction extends ClientUserAction {

    private final String sectionUrl;
    private final boolean hideNavigator;

    public OpenInNewWindowUserAction(UIContext uiContext, String sectionUrl, boolean hideNavigator) {
        super(uiContext, UIText.DE("In neuem Fenster öffnen"), Symbol.NEWWINDOW_16);
        // A null URL disables the action; doExecute relies on a non-null URL for the section
        // lookup.
        setEnabled(sectionUrl != null);
        this.sectionUrl = sectionUrl;
        this.hideNavigator = hideNavigator;
    }

    @Override
    @SneakyThrows
    protected void doExecute(ActionEvent e) {
        // May be null; in that case default frame properties and an empty configuration map are
        // used.
        UIContainer tempUIContainer = UIController.getInstance().getCurrentUIContainer();
        ApplicationFrameProperties applicationFrameProperties = new ApplicationFrameProperties();
        Map<String, Object> appFrameViewConfigurationData;
        if (tempUIContainer != null) {
            applicationFrameProperties = tempUIContainer.getApplicationFrameProperties();
            // Stores the current view state first, so the persistent snapshot taken next includes
            // it.
            tempUIContainer.storePropertiesInViewConfiguration();
            appFrameViewConfigurationData = tempUIContainer.getAppFrameViewConfig().storeToPersistent();
        }
        else {
            appFrameViewConfigurationData = new HashMap<>();
        }
        // The callback initializes the new frame with the copied configuration, logs in the
        // navigator with a main-menu section, and aligns the new window's bounds against the old
        // one when an old one exists.
        UIContainer newUIContainer = UIController.getInstance().createUIContainer(
            applicationFrameProperties,
            (UIContainer uiContainer) -> {
                ((SarahClientUIController) UIController.getInstance()).initializeNewApplicationFrameWhileLoggedIn(uiContainer, appFrameViewConfigurationData);
                uiContainer.workspaceNavigatorLogIn((WorkspaceNavigationPanel) ((SarahClientUIController) UIController.getInstance()).createMainMenuSection(uiContainer.createSectionGeneratorConfig()));

                if (tempUIContainer != null) {
                    LNSwingUtilities.ensureCorrectAppFrameBounds(tempUIContainer.getXWindow(), uiContainer.getXWindow());
                }
            }
        );
        // hideNavigator is applied to the view configuration of newUIContainer.
        AppFrameViewConfig appFrameViewConfig = newUIContainer.getAppFrameViewConfig();
        // Only ever hides the navigator; false keeps whatever visibility the copied configuration
        // has.
        if (hideNavigator) {
            appFrameViewConfig.setNavigatorVisible(false);
        }
        StatusBar statusBar = newUIContainer.getStatusBar();
        try {
            // The section class is resolved through the invoking context's section manager, not
            // the new container's. Exceptions here fall outside the inner catch and leave the
            // method after the finally block runs.
            SectionClass sectionClass = getUIContext().getUiContainer().getSectionManager().getSectionClass(sectionUrl);
            statusBar.statusChanged(
                new Status(
                    UIText.textDE("Der Arbeitsbereich '%1' wird geladen...").param("%1", sectionClass.getName()).build(),
                    0,
                    0,
                    Text.NIL
                )
            );
            // The generator is created by reflection with an empty argument array. Any failure
            // while creating it, generating the section or adding it is logged as fatal and
            // swallowed, leaving the new window open without the section.
            try {
                Section section = ((SectionGenerator) ReflectionUtil.newInstanceForClassName(sectionClass.getSectionGeneratorClassName(), new Object[0]))
                    .generate(newUIContainer.createSectionGeneratorConfig(), sectionClass);
                newUIContainer.getSectionManager().addSection(section, true);
            }
            catch (Exception e0) {
                Logger.fatal(
                    Text.safeValueOf(
                        "Exception while generating section (Key = " + sectionClass.getKey() + ", Name = " + DisplayDataFormatContextManager.toDisplayString(sectionClass.getName()) + ", Generator = "
                            + sectionClass.getSectionGeneratorClassName() + ")"),
                    e0);
            }
        }
        finally {
            // Runs on success, on a logged failure and on an escaping exception alike, so the
            // loading message is never left showing.
            statusBar.statusChanged(Status.DONE_NO_ERROR_STATUS);
        }
    }
}
