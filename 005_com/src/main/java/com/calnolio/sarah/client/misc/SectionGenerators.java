/*
 * Holds two SectionGenerator implementations that turn a SectionClass into a Section. The tree
 * generator loads the tree data model for the section's tree OID through TreeDMG. It then builds
 * an explorer detail section whose explorer shows a sorted view of an ExplorerTreeViewModel and
 * uses that same view model for control and popups. The app generator builds a
 * YouniversalAppSection and replaces any failure during creation with an error section. The
 * sections are returned without further setup.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ErrorMessageSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelController;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.apps.section.YouniversalAppSection;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.attribute.ModelLocaleNameSupport;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;
import com.calnolio.sarah.client.tree.TreeSectionDetailPanelController;
import com.calnolio.sarah.client.tree.TreeSectionPopupController;
import com.calnolio.sarah.client.tree.TreeSectionToolBar;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.app.YouniversalAppSectionClass;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeSectionClass;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_log.Logger;

/**
 * {@link SectionGenerator} creating Sections depending on their {@link SectionClass}
 */
public class SectionGenerators {

    public static class TreeSectionGenerator implements SectionGenerator {

        @Override
        public Section generate(SectionGeneratorConfig config, SectionClass sc) {
            // The cast requires a TreeSectionClass; any other section class throws
            // ClassCastException here.
            long treeOID = ((TreeSectionClass)sc).getTreeOID();
            ObjectDataModelGeneratorParameter factoryParams = new ObjectDataModelGeneratorParameter(TreeDMG.class, treeOID);
            TreeDataModel modell = (TreeDataModel) DataModelAccess.get(TreeDMG.class, factoryParams);
            // A missing tree data model aborts generation with an IllegalStateException naming the
            // section class, its generator and the tree OID.
            if(modell == null) {
                throw wrapException(
                        new IllegalStateException("SNH: TreeDataModel is null. SectionClass Name: "+sc+" SectionGeneratorClassName: "+sc.getSectionGeneratorClassName() + " TreeOID: "+treeOID)
                );

            }

            DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(config, true, true, new ModelLocaleNameSupport(treeOID));
            section.setKey(sc.getKey());
            section.setSymbol(sc.getSymbol());

            // The same view model is wrapped by the sorter for display and also set as control
            // model, so control actions go to the unsorted model.
            ExplorerTreeViewModel tMode = new ExplorerTreeViewModel(modell, section.getExplorerContext());
            SortedExplorerViewModel sorter = new SortedExplorerViewModel(tMode);
            section.getExplorer().setFormatModel( new NodeFormatModel());
            section.getExplorer().setViewModel(sorter);
            section.getExplorer().setControlModel(tMode);
            section.setDetailPanelController(createDetailPanelController(treeOID));
            section.setHelpID(HelpID.create("TreeSection"));
            section.getExplorer().setNavigationController(new ObjectIDNavigationController(section));
            // The tool bar gets its own parameter object for the same tree OID, so it addresses
            // the same tree data model.
            section.setToolBar(createToolBar(section, TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, treeOID)));
            // Set last, once the section's explorer context is fully configured.
            tMode.setUserInteractionController(new TreeSectionPopupController(tMode, section.getExplorerContext(), treeOID));


            return section;
        }

        /**
         * May Be overriden be Subclasses, if u want to use the Techniques provided by this class, but replace the tool bar
         *
         * @param section the Section
         * @param dmg    the DataModelGenerator Class
         * @param dmgParams    the params for dmg
         * @return the Tool bar
         */
        protected ExplorerDetailSectionToolBar createToolBar(DefaultExplorerDetailSection section, Class<? extends DataModelGenerator> dmg, ObjectDataModelGeneratorParameter dmgParams)
        {
            return new TreeSectionToolBar(section, dmg, dmgParams);
        }
        /**
         * Subclass hook, like createToolBar, that supplies the detail panel controller for the
         * tree OID.
         */
        protected DetailPanelController createDetailPanelController(long treeOID)
        {
            return new TreeSectionDetailPanelController(treeOID);
        }

        /**
         * Returns its argument unchanged, so the thrown exception is exactly the one built at the
         * call site.
         */
        private static IllegalStateException wrapException(IllegalStateException ilEx)
        {
            return ilEx;
        }
    }

    public static class YouniversalAppSectionGenerator implements SectionGenerator {

        @Override
        public Section generate(SectionGeneratorConfig config, SectionClass sc) throws InsufficientSectionAccessException {
            try {
                // The cast sits inside the try, so a wrong section class type also ends in the
                // error section.
                YouniversalAppSectionClass yaSec = (YouniversalAppSectionClass) sc;
                return new YouniversalAppSection(config, yaSec);
            } catch (Exception ex) {
                //If an Exception occurs during Generation, an error section is shown instead
                Logger.fatal(ex);
                // The error section reuses the requested section's name and key so it takes that
                // section's place. Because Exception is caught, an
                // InsufficientSectionAccessException thrown while building the app section also
                // ends here instead of reaching the caller.
                ErrorMessageSection errSection = new ErrorMessageSection(config.getXWindow(), sc.getName(), sc.getKey());
                errSection.setMessage((Data) UIText.DE("Beim Laden der Anwendung sind Fehler aufgetreten!"));
                return errSection;
            }
        }
    }
}
