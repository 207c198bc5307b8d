package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;

import java.awt.Color;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_util.StringUtil;

/**
 * Detail panel section for description and configuration of the reboot job element.
 */
public class RestartJobElementDPSection extends AbstractJobElementDPSection {
  /**
   * Initializes the detail panel section with the given UI context and data model.
   */
  public RestartJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    super(uiContext, model, HelpID.create("TaskManagementDPSection.Restart"), mode, options);
    if (mode.isDPSection()) {
      // The configuration tab goes in at index 0 so it comes first, and only in detail-panel mode.
      insertTab(0, new RestartConfigurationTab());
    }
  }

  /**
   * Retrieves the update server URL using a synchronous servlet call.
   *
   * @return the update server URL
   */
  private String retrieveUpdateServerUrl() {
    // If the call fails, the error is shown here and the caller gets an empty string, never null.
    String url = "";
    try {
      url = ServletAccess.get(TaskManagementPlainServlet.class).executeRetrievingUpdateServerUrl();
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(getUiContext(), e);
    }
    return url;
  }

  /**
   * Configuration dialog tab for restarting the system and performing the update.
   */
  private class RestartConfigurationTab extends AbstractJobConfigurationTab {
    private final InnerFormPanel mainPanel = new InnerFormPanel();
    private final InnerFormPanel serverPanel = new InnerFormPanel();
    private final InnerFormPanel nonLtsPanel = new InnerFormPanel();
    private final InnerFormPanel serverNamePanel = new InnerFormPanel();

    private final UIText databaseReorgText = UIText.DE("Datenbanken reorganisieren");
    private final UIText softwareUpdateText = UIText.DE("Software-Aktualisierung");
    private final UIText latestVersionText = UIText
        .DE("Auf die neueste Version im aktuellen Release-Train aktualisieren");
    private final UIText nextReleaseTrainText = UIText
        .DE("Einmalig von LTS-Release auf den nächsten Release-Train aktualisieren");
    private final UIText nonLtsText = UIText.DE("Aktualisierung auf ein Nicht-LTS-Release zulassen");
    private final UITextBlock nonLtsWarningText = UITextBlock
        .DE("Achtung: Mit dieser Option entscheiden Sie sich für monatliche Software-Releases innerhalb des " +
            "Release-Trains. Diese Software-Releases gehen monatlich End-of-Life und werden danach nicht mehr " +
            "gewartet. Sie müssen monatlich aktualisieren, um immer ein gewartetes Release zu verwenden. " +
            "Weitere Informationen zur Release-Policy finden Sie unter www.vendor.example/release-policy.");

    private final PanelCheckBox databaseReorgCheckBox = new PanelCheckBox(databaseReorgText);
    private final LNLabel softwareUpdateLabel = LNLabel.createMenuLabel(softwareUpdateText, true);

    private final PanelCheckBox restartWithUpdateCheckBox = new PanelCheckBox(latestVersionText);
    private final PanelCheckBox nextReleaseTrainCheckBox = new PanelCheckBox(nextReleaseTrainText);
    private final PanelCheckBox nonLtsCheckBox = new PanelCheckBox(nonLtsText);

    private final MultiLineLabel nonLtsWarningLabel = new MultiLineLabel(nonLtsWarningText);

    private final PanelRadioButtonModel defaultServerModel = new PanelRadioButtonModel();
    private final PanelRadioButtonModel otherServerModel = new PanelRadioButtonModel();
    private final PanelStringField otherServerNameField = new PanelStringField();
    private final LNHyperlink testConnectionLink = new LNHyperlink(UIText.DE("Verbindung testen"));

    /**
     * Constructs the configuration tab.
     */
    private RestartConfigurationTab() {
      // Order matters: buildLayout binds the widgets and sets their initial state,
      // initConfigurationTab then takes the finished main panel, and listeners are added only
      // after the initial state has been applied.
      buildLayout();

      initConfigurationTab(mainPanel);

      addListeners();
    }

    @Override
    public void setUsable(boolean usable) {
      super.setUsable(usable);
      SoftwareVersion softwareVersion = VersionService.getSoftwareVersion();

      // Database reorganization is usable only when neither update option is selected, the same
      // rule setServerPanelVisible applies.
      databaseReorgCheckBox.setUsable(usable &&
          !restartWithUpdateCheckBox.isSelected() &&
          !nextReleaseTrainCheckBox.isSelected());
      // The one-time switch to the next release train is offered only while the running software
      // is an LTS release.
      nextReleaseTrainCheckBox.setUsable(usable && softwareVersion.isLTSRelease());

      // The server name is editable only when the "other server" radio button is selected.
      otherServerNameField.setUsable(usable && otherServerModel.isSelected());
    }

    /**
     * Create the layout of the dialog. Assumes that {@link #initConfigurationTab(InnerFormPanel)}
     * is called subsequently.
     */
    private void buildLayout() {
      // These property keys must match the names used in addListeners and by the model; renaming
      // one side alone breaks the binding.
      databaseReorgCheckBox.setModelAndKey(getDPSectionModel(), "restartWithDatabaseReorganization");
      restartWithUpdateCheckBox.setModelAndKey(getDPSectionModel(), "restartWithUpdate");
      nextReleaseTrainCheckBox.setModelAndKey(getDPSectionModel(), "softwareUpdateToNextReleaseTrain");
      nonLtsCheckBox.setModelAndKey(getDPSectionModel(), "softwareUpdateToNonLTS");
      // Both radio models share one boolean key. This one stands for TRUE and the other for FALSE,
      // so the model holds one value for the pair.
      defaultServerModel.setModelAndKey(getDPSectionModel(),
          "defaultUpdateServerSelected", Boolean.TRUE);
      otherServerModel.setModelAndKey(getDPSectionModel(),
          "defaultUpdateServerSelected", Boolean.FALSE);
      otherServerNameField.setModelAndKey(getDPSectionModel(), "otherUpdateServerName");

      Color warningColor = LookAndFeel.COLOR_FOREGROUND_RED;
      nonLtsWarningLabel.setForeground(warningColor);

      LNRadioButton defaultServerRadio = new LNRadioButton(UIText.DE("Standard-Update-Server verwenden"));
      LNRadioButton otherServerRadio = new LNRadioButton(UIText.DE("Individuell"));
      defaultServerRadio.setModel(defaultServerModel);
      otherServerRadio.setModel(otherServerModel);

      // The button group makes the two server choices mutually exclusive.
      ButtonGroup serverGroup = new ButtonGroup();
      defaultServerModel.setGroup(serverGroup);
      otherServerModel.setGroup(serverGroup);

      FormLayout mainLayout = FormLayout.createEmbeddedDefault(mainPanel);
      mainLayout.add(0, 0, databaseReorgCheckBox);
      mainLayout.add(0, 1, softwareUpdateLabel);
      mainLayout.add(0, 2, restartWithUpdateCheckBox);

      FormLayout serverLayout = FormLayout.createEmbeddedDefault(serverPanel);
      serverLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Update-Server:")));
      serverLayout.add(1, 0, defaultServerRadio, FormAlignment.WEST);
      serverLayout.add(1, 1, otherServerRadio);

      // This panel holds the caption and field for a custom server name and is placed as row 2 of
      // the server panel.
      FormLayout defaultServerLayout = FormLayout.createEmbeddedDefault(serverNamePanel);
      defaultServerLayout.add(1, 2, LNLabel.createCaption(UIText.DE("Server:")));
      defaultServerLayout.add(2, 2, otherServerNameField, FormAlignment.HORIZONTAL_FILL);

      serverLayout.add(1, 2, serverNamePanel);
      serverLayout.add(1, 3, testConnectionLink);

      serverLayout.setVerticalGapBefore(otherServerRadio, FormGap.NO_GAP);
      serverLayout.addColumnToFillIfSpaceAvailable(1);
      serverLayout.setColumnToCrunchIfNecessary(1, 50);

      FormLayout nonLtsLayout = FormLayout.createEmbeddedDefault(nonLtsPanel);
      nonLtsLayout.add(0, 0, nonLtsCheckBox, FormAlignment.HORIZONTAL_FILL);
      nonLtsLayout.add(0, 1, nonLtsWarningLabel, FormAlignment.BOTH_FILL);
      nonLtsLayout.setLastColumnToFillIfSpaceAvailable(1d);

      nonLtsLayout.setHorizontalGapBefore(nonLtsCheckBox, FormGap.GAP_BETWEEN_COLUMNS);

      // Row order comes from the indices, not from call order, so these rows can be added after
      // the sub-panels are built.
      mainLayout.add(0, 3, nextReleaseTrainCheckBox);
      mainLayout.add(0, 4, nonLtsPanel, FormAlignment.HORIZONTAL_FILL);
      mainLayout.add(0, 5, serverPanel, FormAlignment.BOTH_FILL);

      mainLayout.addColumnToFillIfSpaceAvailable(0);
      mainLayout.setColumnToCrunchIfNecessary(0, 50);

      // initialize the layout elements with their respective initial state
      setServerPanelVisible(restartWithUpdateCheckBox.isSelected() ||
          nextReleaseTrainCheckBox.isSelected());
      // This also recomputes server panel visibility and shows or hides the non-LTS checkbox.
      onNextReleaseTrainChanged(nextReleaseTrainCheckBox.isSelected());
      setNonLtsWarningVisible(nonLtsCheckBox.isSelected());
      // If the default server is selected, this makes a synchronous server call during
      // construction and writes its URL into the model.
      onDefaultServerSelectionChanged(defaultServerModel.isSelected());
    }

    private void addListeners() {
      // listen for a new value for "Update",
      // perhaps the update-server-settings must be displayed
      getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("restartWithUpdate",
          event -> setServerPanelVisible((boolean) event.getNewValue() || nextReleaseTrainCheckBox.isSelected()));

      // listen for a new selection for "Update to next release train",
      // perhaps certain GUI elements must be visible now
      getDPSectionModel().getPropertyChangeFacade()
          .addPropertyChangeListener("softwareUpdateToNextReleaseTrain",
              event -> onNextReleaseTrainChanged((boolean) event.getNewValue()));

      // listen for a new value for "Update to non LTS release",
      // perhaps the warning must be displayed
      getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("softwareUpdateToNonLTS",
          event -> setNonLtsWarningVisible((boolean) event.getNewValue()));

      // listen for an according radio button to be selected,
      // perhaps the server-name-field has to be updated or changed
      getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("defaultUpdateServerSelected",
          event -> onDefaultServerSelectionChanged((boolean) event.getNewValue()));

      // add action listener to the "test connection" hyperlink
      testConnectionLink.addActionListener(event -> testUpdateServerConnection());
    }

    /**
     * Changes the visibility of the server-panel used for changing the update server.
     *
     * @param visible - whether the panel shall be visible or not
     */
    private void setServerPanelVisible(boolean visible) {
      serverPanel.setVisible(visible);
      // While the server panel is visible, meaning an update option is selected, database
      // reorganization is disabled.
      databaseReorgCheckBox.setUsable(!visible);
    }

    private void onNextReleaseTrainChanged(boolean newValue) {
      // Each update listener checks the other checkbox, so the panel stays visible while either
      // option is selected.
      setServerPanelVisible(newValue || restartWithUpdateCheckBox.isSelected());
      // The non-LTS option appears only with the next-release-train option. Hiding it also hides
      // the warning but leaves the model value as it is.
      nonLtsCheckBox.setVisible(newValue);
      if (!newValue) {
        nonLtsWarningLabel.setVisible(false);
      }
    }

    /**
     * Changes the visibility of the warning label informing that "Update to non LTS release"
     * is as of now enabled.
     *
     * @param visible - whether the warning shall be visible or not
     */
    private void setNonLtsWarningVisible(boolean visible) {
      nonLtsWarningLabel.setVisible(visible);
    }

    /**
     * Performs what is necessary when the "default server" radio button was selected or deselected.
     *
     * @param newValue - whether the default server is now selected or not selected
     */
    private void onDefaultServerSelectionChanged(boolean newValue) {
      // the text field should only be editable, if there is no default server
      otherServerNameField.setUsable(!newValue);

      // when the default server is selected, set the default-server's name in the server-name-field
      if (newValue) {
        // This overwrites any custom name with the default server URL. After a server error it
        // becomes an empty string.
        getDPSectionModel().set("otherUpdateServerName", retrieveUpdateServerUrl());
      }
    }

    /**
     * Tries to connect to the update server. Shows a message in both cases (success and failure).
     */
    private void testUpdateServerConnection() {
      // check if a server name is given
      UIText title = UIText.DE("Verbindung testen");
      // An empty name blocks the test only for a custom server. The default server is tested
      // without a name check.
      if (otherServerModel.isSelected() && StringUtil.isEmpty(otherServerNameField.getText())) {
        LNOptionPane.showErrorMessage(this, title, UIText.DE("Bitte geben Sie einen Update-Server an."));
        return;
      }

      Boolean connectionResult;
      Throwable throwable = null;
      // Both the default flag and the field text are sent, so the server decides which address to
      // test.
      Callable<Boolean> callable = () ->
          ServletAccess.get(TaskManagementPlainServlet.class).executeUpdateServerConnectionTest(
              defaultServerModel.isSelected(), otherServerNameField.getText());

      try {
        // Failures inside the callable come back as an ExecutionException whose cause is shown in
        // the exception dialog.
        connectionResult = PleaseWaitFactory.showIfNecessary(getUiContext(),
            UIText.DE("Es wird nach verfügbaren Software-Updates gesucht..."), callable);
        assert connectionResult != null;
      } catch (ExecutionException e) {
        // Forcing false sends the flow to the exception branch below.
        connectionResult = false;
        throwable = e.getCause();
      }

      // There are three outcomes: success, failure with a cause shown in an exception dialog, or a
      // false result with no exception shown as a plain error.
      if (connectionResult) {
        LNOptionPane.showInformationMessage(this, title,
            UIText.DE("Die Verbindung zum Update-Server konnte erfolgreich hergestellt werden!"));
      } else if (throwable != null) {
        LNExceptionDialogCreator.newDialog(getUiContext())
            .withTitle(title)
            .withMessage(UIText.DE("Die Verbindung zum Update-Server konnte nicht hergestellt werden!"))
            .withThrowable(throwable).show();
      } else {
        LNOptionPane.showErrorMessage(this, title, UIText.DE("Die Verbindung zum Update-Server konnte nicht hergestellt werden!"));
      }
    }
  }
}
