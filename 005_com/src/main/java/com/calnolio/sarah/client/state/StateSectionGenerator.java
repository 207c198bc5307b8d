/*
 * Builds the explorer-and-detail section that shows database state for a given set of state types.
 * One StateViewModel serves as the explorer's view model, control model and current-node
 * delegator, and it also gets the empty popup controller. The detail panel comes from
 * StateDetailPanelController, and the key and symbol are taken from the section class.
 */
package com.calnolio.sarah.client.state;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.shared.state.StateTypeInterface;

import java.util.Arrays;

public final class StateSectionGenerator implements SectionGenerator {

    private final StateTypeInterface[] stateTypes;

    public StateSectionGenerator(StateTypeInterface[] stateKeys) {
        // Copied so later changes to the caller's array do not alter the types shown.
        this.stateTypes = Arrays.copyOf(stateKeys, stateKeys.length);
    }

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) {
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config, new UILocaleNameSupport(sectionClass.getName()));
        section.setKey(sectionClass.getKey());

        final StateViewModel viewModel = new StateViewModel(section.getExplorerContext(), stateTypes);
        section.getExplorer().setFormatModel(new NodeFormatModel());
        section.getExplorer().setViewModel(viewModel);
        section.getExplorer().setControlModel(viewModel);
        section.getExplorer().setCurrentExplorerNodeDelegator(viewModel);
        // The popup controller wraps the same view model that drives the explorer.
        viewModel.setUserInteractionController(new StatePopupController(viewModel, section.getUIContext()));

        section.setHelpID(HelpID.create("StateSection"));
        section.setToolBar(new ExplorerDetailSectionToolBar(section));
        section.setDetailPanelController(new StateDetailPanelController());
        section.setSymbol(sectionClass.getSymbol());
        return section;
    }

}
