/*
 * Shows a detail-panel section where the IMDB database directory is either the server's standard
 * directory or an individual path, entered by hand or picked with a directory chooser. The
 * constructor builds the widgets and initComponents lays them out. initDPSection then binds them
 * to the model keys imdbDir and standardIMDBDirEnabled and registers the listener, so it must run
 * after a model exists. updateEnabledState recomputes which widgets are usable from three inputs:
 * the form's own usability, the radio choice, and the server's database count. Once the server
 * reports any databases, the whole choice is locked.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IMDBDirectoryDPSection extends NonScrollingDPSection
{
    private final FormPanel formPanel;
    private final LNLabel directoryLabel;
    private final LNLabel warningLabel;
    private final LNRadioButton standardRadioButton;
    private final LNRadioButton individualRadioButton;
    private final PanelStringField directoryField;
    private final PanelRadioButtonModel standardModel;
    private final PanelRadioButtonModel individualModel;
    private final DirectoryButtonPanel directoryChooserPanel;

    /**
     * Switching to the standard option copies the server-supplied standardIMDBDir into imdbDir, so
     * the field shows the path that will actually be used. Any property change, including edits to
     * the path itself, re-runs updateEnabledState.
     */
    private PropertyChangeListener propertyListener = event -> {
        if (event.getPropertyName().equals(IMDBDirectoryDPSectionModel.standardImdbDirEnabledKey) && (Boolean) event.getNewValue())
        {
            model.set("imdbDir", model.get("standardIMDBDir"));
        }
        updateEnabledState();
    };

    public IMDBDirectoryDPSection()
    {
        this.formPanel = new FormPanel();
        this.directoryLabel = LNLabel.createCaption(UIText.DE("Verzeichnis:"));
        this.warningLabel = LNLabel.createCaption(UIText.DE("Das Datenbanken-Verzeichnis kann nicht geändert werden, da bereits Datenbanken auf dem Server vorhanden sind."));
        this.standardRadioButton = new LNRadioButton(UIText.DE("Standardverzeichnis verwenden"));
        this.individualRadioButton = new LNRadioButton(UIText.DE("Individuell"));
        this.directoryField = new PanelStringField();
        this.standardModel = new PanelRadioButtonModel();
        this.individualModel = new PanelRadioButtonModel();
        // The chooser button is wrapped in a panel that swaps it for an equally tall placeholder
        // when unusable, so the form row keeps its height.
        this.directoryChooserPanel = new DirectoryButtonPanel(LNButtonFactory.createButtonSelection(UIText.DE("Verzeichnis wählen (nur auf dem Server verfügbar)")));

        initComponents();
    }

    @Override
    public Class getDPSectionModelClass()
    {
        return IMDBDirectoryDPSectionModel.class;
    }

    @Override
    public void initDPSection()
    {
        super.initDPSection();

        // Both radio models bind to the same boolean key with opposite values. The standard button
        // is selected exactly when standardIMDBDirEnabled is TRUE.
        directoryField.setModelAndKey(model, "imdbDir");
        standardModel.setModelAndKey(model, IMDBDirectoryDPSectionModel.standardImdbDirEnabledKey, Boolean.TRUE);
        individualModel.setModelAndKey(model, IMDBDirectoryDPSectionModel.standardImdbDirEnabledKey, Boolean.FALSE);

        individualRadioButton.setModel(individualModel);
        standardRadioButton.setModel(standardModel);
        // Registered only here, so model changes are tracked only after initDPSection has run.
        model.getPropertyChangeFacade().addPropertyChangeListener(propertyListener);

        // The initial state must be computed once the model is bound, because updateEnabledState
        // reads standardIMDBDirEnabled from it.
        updateEnabledState();
    }

    @Override
    public void activate()
    {
        super.activate();

        updateEnabledState();
    }

    @Override
    public void setUsableComponents(boolean usable)
    {
        super.setUsableComponents(usable);

        formPanel.setUsable(usable);
        updateEnabledState();

        // The warning explaining the lock is shown only while the section is usable and the server
        // reports a nonzero database count. If the count query fails, databasesExist returns false
        // and the warning stays hidden.
        if (databasesExist() && usable)
        {
            warningLabel.setVisible(true);
        }
        else
        {
            warningLabel.setVisible(false);
        }
    }

    @Nullable
    public HelpID getHelpID()
    {
        return HelpID.create("IMDBDirectoryDPSection");
    }

    /**
     * When unusable, the button is hidden rather than merely disabled, and the placeholder takes
     * its place.
     */
    private static final class DirectoryButtonPanel extends InnerFormPanel
    {
        private final InnerFormPanel placeholderPanel;
        private final LNButton button;

        private DirectoryButtonPanel(LNButton button)
        {
            this.placeholderPanel = new InnerFormPanel();
            this.button = button;

            // Zero width but the button's preferred height, so hiding the button does not collapse
            // the row vertically.
            placeholderPanel.setMinimumSize(new Dimension(0, button.getPreferredSize().height));

            HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
            layout.addColumn(this.button);
            layout.addColumn(placeholderPanel);
        }

        public void addActionListener(ActionListener listener)
        {
            button.addActionListener(listener);
        }

        @Override
        public void setUsable(boolean usable)
        {
            button.setUsable(usable);
            button.setVisible(usable);
            placeholderPanel.setVisible(!usable);
        }
    }

    public DetailPanelTitleComponent[] getTitleComponents()
    {
        ChangeEventDetailPanelTitleComponent changeEventDP = new AdminClientChangeEventDetailPanelTitleComponent(context);
        // Enables the change-event protocol on the title component's tree node before it is handed
        // to the detail panel.
        changeEventDP.getTreeDataNode().setShowChangeEventProtocolEnabled();

        return new DetailPanelTitleComponent[]
                {
                        changeEventDP
                };
    }

    @Override
    @NotNull
    public Data getTitle()
    {
        return UIText.DE("Datenbankverzeichnis");
    }

    private void initComponents()
    {
        directoryChooserPanel.addActionListener(chooseDirectoryListener);

        ButtonGroup group = new ButtonGroup();
        group.add(standardRadioButton);
        group.add(individualRadioButton);
        // The radio models also get the group, so selecting one through its model deselects the
        // other.
        standardModel.setGroup(group);
        individualModel.setGroup(group);

        formPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
        formPanel.add(0, 0, directoryLabel, FormLayout.LABEL_WEST);
        formPanel.add(1, 0, standardRadioButton);
        // Grid positions are column then row. Labels sit in column 0, and the radio buttons, path
        // field and warning stack in column 1 over rows 0 to 3. The chooser panel sits beside the
        // field in column 2.
        formPanel.add(1, 1, individualRadioButton);
        formPanel.add(1, 2, directoryField, FormLayout.HORIZONTAL_FILL);
        formPanel.add(2, 2, directoryChooserPanel);
        formPanel.add(1, 3, warningLabel);

        formPanel.addColToFillIfSpaceAvailable(1);
        formPanel.setVerticalGapBefore(individualRadioButton, FormGap.MINOR_GAP);

        VerticalFormFlowLayout.createForDetailPanel(this).addRow(formPanel);
    }

    private void updateEnabledState()
    {
        // This queries the server on every call, and a server error reports false, which unlocks
        // the widgets.
        boolean noDatabases = !databasesExist();

        standardRadioButton.setUsable(formPanel.isUsable() && noDatabases);
        individualRadioButton.setUsable(formPanel.isUsable() && noDatabases);
        directoryField.setUsable(formPanel.isUsable() && noDatabases);
        directoryChooserPanel.setUsable(formPanel.isUsable() && noDatabases);

        // The unboxing assumes the enabled key already holds a Boolean, which loadData sets.
        boolean usableDir = !(Boolean) model.get(IMDBDirectoryDPSectionModel.standardImdbDirEnabledKey);
        // These two calls replace the values just set for the chooser and field, adding the rule
        // that individual mode must be selected. For example, usable form, no databases and
        // standard selected leave the radios usable but the field and chooser not.
        directoryChooserPanel.setUsable(formPanel.isUsable() && usableDir && noDatabases);
        directoryField.setUsable(formPanel.isUsable() && usableDir && noDatabases);
    }

    private final ActionListener chooseDirectoryListener = event -> {
        // A file dialog only browses the client's disk, so when the server runs remotely outside a
        // development environment the user is told to type a path the server can reach, and no
        // dialog opens.
        if (!DevelopmentServiceUtil.isDevelopmentEnvironment() && SarahClientConfig.getSarahClientConfigInstance().isServerRunningRemotely())
        {
            LNOptionPane.showInformationMessage(this, UIText.DE("Hinweis"),
                    UITextBlock.textDE("Der Server (%1) läuft nicht auf diesem Computer.\n" +
                            "Sie können daher das Verzeichnis nicht über den Dateiauswahl-Dialog wählen, sondern müssen es manuell eingeben.\n" +
                            "Bitte stellen Sie dabei sicher, dass dieses Verzeichnis auch vom Server aus angesprochen werden kann!")
                            .param("%1", Text.safeValueOf(SarahClientConfig.getSarahClientConfigInstance().getHttpHost().getHost()))
                            .build()
            );
            return;
        }

        // A null result, which the code treats as a cancelled dialog, leaves imdbDir unchanged.
        // Otherwise the absolute path is stored, and the registered listener reacts to the change.
        File directory = LisaFileSupport.displayOpenDirectoryChooser(UIText.DE("IMDB-Datenbanken-Verzeichnis wählen"), getXWindow());
        if (directory != null)
        {
            model.set("imdbDir", directory.getAbsolutePath());
        }
    };

    private boolean databasesExist()
    {
        try
        {
            IMDBPanelPlainServlet servlet = ServletAccess.get(IMDBPanelPlainServlet.class);
            // Any count other than zero counts as existing databases, including a negative value.
            return (servlet.executeGetDatabaseCount() != 0);
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(context, e);
            // After showing the error, the section acts as if no databases existed.
            return false;
        }
    }
}
