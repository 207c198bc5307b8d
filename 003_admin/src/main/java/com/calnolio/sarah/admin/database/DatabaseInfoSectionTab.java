package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for detail panel tabs showing information about the current database that is loadable from a {@link DPSectionModel}.
 * It checks the key "databaseInformation": If it contains text, a {@link MultiLineLabel} 
 * showing that text is displayed, while concrete subclasses provide some body to be displayed else. 
 */
abstract class DatabaseInfoSectionTab extends DPSectionTab
{
    /**
     * Set in initDPSection. activate and deactivate must not run before that.
     */
    private DPSectionModel sectionModel;
    private final FormPanel formPanel = new FormPanel(true);
    private final InnerFormPanel innerFormPanel = new InnerFormPanel();
    private final MultiLineLabel infoLabel = new MultiLineLabel();
    private final PropertyChangeListener propertyListener = evt -> refreshDatabaseInfo();
    
    DatabaseInfoSectionTab(@NotNull final UIText label)
    {
        super(label);
    }

    /** We need the section model for our own access to the database information text. */
    @Override
    protected final void initDPSection(DPSection dpSection)
    {
        this.sectionModel = dpSection.getDPSectionModel();
        this.setInfoVisible(false);
        this.loadModels(dpSection.getDPSectionModel());
    }

    /**
     * Load models obtained from the given {@link DPSectionModel} into this tab's viewers.
     */
    abstract void loadModels(DPSectionModel dpSectionModel);

    @Override
    protected void activate()
    {
        // Also refreshes right away, because changes made while the tab was inactive were not
        // observed.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("databaseInformation", propertyListener);
        refreshDatabaseInfo();
    }

    @Override
    protected void deactivate()
    {
        // Removes the listener registered in activate, so an inactive tab does not react to
        // changes.
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("databaseInformation", propertyListener);
    }

    @Override
    public void setUsable(boolean usable)
    {
        // The tab stays read-only whatever value is passed.
        super.setUsable(false);
    }

    @Override
    protected final void initUI()
    {
        final FormLayout formLayout = FormLayout.createDefault(formPanel);
        formLayout.add(0, 0, infoLabel, FormAlignment.HORIZONTAL_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
        
        final FormLayout formLayoutInnerPanel = FormLayout.createDefault(innerFormPanel);
        final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(innerFormPanel);
        layoutContent(formLayoutInnerPanel);

        // formPanel and scrollPane share cell 0,0. setInfoVisible makes only one of them visible
        // at a time.
        add(0, 0, formPanel, FormAlignment.BOTH_FILL);
        add(0, 0, scrollPane, FormAlignment.BOTH_FILL);

        addColToFillIfSpaceAvailable(0);
        addRowToFillIfSpaceAvailable(0);
    }

    /**
     * Add the body, shown while no database information text is present, to the given {@link FormLayout}.
     */ 
    abstract void layoutContent(final FormLayout formLayout);

    private void setInfoVisible(boolean infoVisible)
    {
        formPanel.setVisible(infoVisible);
        innerFormPanel.setVisible(!infoVisible);
    }

    private void refreshDatabaseInfo()
    {
        // The model must hold a non-null Data under this key. NIL means there is no information
        // text, so the subclass body is shown instead.
        Data databaseInfo = (Data) this.sectionModel.get("databaseInformation");
        boolean showDatabaseInfo = !databaseInfo.isNIL();
        infoLabel.setText(showDatabaseInfo? databaseInfo : Text.NIL);
        this.setInfoVisible(showDatabaseInfo);
    }

}
