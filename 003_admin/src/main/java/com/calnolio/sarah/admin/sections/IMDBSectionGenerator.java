/*
 * Builds the explorer/detail section that shows the databases tree. The tree data model from
 * DatabasesDataModelGenerator feeds a DatabaseViewModel. That view model serves as the control
 * model, receives the popup controller, and is wrapped in a sorting view model for display. The
 * section also gets its format model, toolbar, detail panel controller and help ID, plus the key
 * and symbol of the given section class.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.sarah.admin.ModelToolBar;
import com.calnolio.sarah.admin.SarahAdminClientDetailPanelController;
import com.calnolio.sarah.admin.database.DatabaseFormatModel;
import com.calnolio.sarah.admin.database.DatabasePopupController;
import com.calnolio.sarah.admin.database.DatabaseViewModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.DatabasesDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

public class IMDBSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) {
        DefaultExplorerDetailSection section =
                new DefaultExplorerDetailSection(config, new UILocaleNameSupport(sectionClass.getName()));

        TreeDataModel treeDataModel = DataModelAccess.get(DatabasesDataModelGenerator.class);
        ExplorerTreeViewModel viewModel = new DatabaseViewModel(treeDataModel, section.getExplorerContext());

        section.getExplorer().setFormatModel(new DatabaseFormatModel());
        section.getExplorer().setControlModel(viewModel);

        // The sorting wrapper clears its cache after each deactivation, so nothing it cached
        // survives while the section is inactive.
        section.getExplorer().setViewModel(new SortedExplorerViewModel(viewModel) {
            @Override
            public void deactivate() {
                super.deactivate();
                cacheClear();
            }
        });

        section.getExplorer().setRootVisible(true);
        viewModel.setUserInteractionController(new DatabasePopupController(viewModel, section.getUIContext()));
        // Expands every path, so the whole database tree is open beneath the visible root.
        section.getExplorer().expandPathes(new LNTreeTableExpansionController.ExpandAll());

        section.setHelpID(HelpID.create("ModelSection.Explorer"));
        section.setToolBar(new ModelToolBar(section));
        section.setDetailPanelController(new SarahAdminClientDetailPanelController());
        // Sets the initial position of the divider between explorer and detail panel to 250.
        section.setDividerLocation(250);
        // Key and symbol are copied from the section class that requested the section.
        section.setKey(sectionClass.getKey());
        section.setSymbol(sectionClass.getSymbol());
        return section;
    }
}
