/*
 * Builds the apps explorer-and-detail section. generate takes the shared TreeDataModel and wraps
 * it in a view model whose child queries go through a FilterTreeViewModel, so only nodes accepted
 * by AppsUtils.showBlueprintClass appear. It then wires that view model into a sorted explorer
 * view, a popup controller, navigation, toolbar search and a detail panel controller. One
 * FilteredExplorerTreeViewModel instance is the sorted view's source, the explorer's control model
 * and the popup controller's model, so all three work on the same filtered tree.
 */
package com.calnolio.sarah.client.sections.apps.sectiongenerator;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.applicationframe.section.ModelLocaleSectionClass;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.apps.AppsUtils;
import com.calnolio.sarah.client.apps.controllers.AppsDetailPanelController;
import com.calnolio.sarah.client.apps.controllers.AppsPopupController;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.misc.SectionSearchProvider;
import com.calnolio.sarah.client.sections.attribute.ModelLocaleNameSupport;
import com.calnolio.sarah.client.tree.ObjectIDNavigationController;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.client.view.FilterTreeViewModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.app.AppsDataModelGenerator;

public class AppsSectionGenerator implements SectionGenerator
{
   /**
    * Only the four tree-structure queries go to the filter. Any other behaviour inherited from
    * ExplorerTreeViewModel still runs against the model passed to super.
    */
   private static class FilteredExplorerTreeViewModel extends ExplorerTreeViewModel
   {
      private final FilterTreeViewModel filterModel;

      public FilteredExplorerTreeViewModel(TreeDataModel filteredModel, ExplorerContext context, FilterTreeViewModel.NodeFilter filter)
      {
         super(filteredModel, context);
         // The filter wraps the same data model that super receives, so the filtered and inherited
         // views handle the same node objects.
         filterModel = new FilterTreeViewModel(filteredModel, filter);
      }

      @Override
      public Object getChild(Object parent, int index)
      {
         return this.filterModel.getChild(parent, index);
      }

      @Override
      public int getChildCount(Object parent)
      {
         return this.filterModel.getChildCount(parent);
      }

      @Override
      public int getIndexOfChild(Object parent, Object child)
      {
         return this.filterModel.getIndexOfChild(parent, child);
      }

      @Override
      public boolean isLeaf(Object node)
      {
         return this.filterModel.isLeaf(node);
      }
   }

   @Override
   public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) throws InsufficientSectionAccessException
   {
      // The cast requires sectionClass to be a ModelLocaleSectionClass. Any other SectionClass
      // fails here with ClassCastException before anything is built.
      DefaultExplorerDetailSection appsSection = new DefaultExplorerDetailSection(config,
            new ModelLocaleNameSupport(((ModelLocaleSectionClass) sectionClass).getWorkspaceElementOID()));

      appsSection.setKey(sectionClass.getKey());

      TreeDataModel dataModel = (TreeDataModel) DataModelAccess.get(AppsDataModelGenerator.class);

      // A node's children are shown only where the predicate accepts them. The lambda passes each
      // node straight to AppsUtils.showBlueprintClass.
      ExplorerTreeViewModel treeViewModel = new FilteredExplorerTreeViewModel(dataModel, appsSection.getExplorerContext(),
            (node) -> AppsUtils.showBlueprintClass(node));

      appsSection.setExplorerViewModel(new SortedExplorerViewModel(treeViewModel));

      appsSection.getExplorer().setFormatModel(new NodeFormatModel());
      // The unsorted filtered model is the control model, while the sorted wrapper from the
      // previous step is the view model.
      appsSection.getExplorer().setControlModel(treeViewModel);
      appsSection.getExplorer().setRootVisible(true);

      // The popup controller gets the same view model used as the explorer's control model, so its
      // actions see the filtered nodes.
      treeViewModel.setUserInteractionController(new AppsPopupController(appsSection.getExplorerContext(),
            ((ModelLocaleSectionClass) sectionClass).getWorkspaceElementOID(), treeViewModel));

      appsSection.getExplorer().setNavigationController(new ObjectIDNavigationController(appsSection));

      appsSection.setHelpID(HelpID.create("ProgrammlibrarySection"));

      appsSection.setToolBar(new ExplorerDetailSectionToolBar(appsSection,
            new SectionSearchProvider(appsSection, new SectionSearchProvider.OIDSearchParameterProvider(5100L))));

      appsSection.setDetailPanelController(new AppsDetailPanelController());

      appsSection.setSymbol(sectionClass.getSymbol());

      return appsSection;
   }
}
