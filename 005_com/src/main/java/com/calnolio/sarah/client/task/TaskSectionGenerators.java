/*
 * Builds the explorer sections used for task tracking. Each generator takes a section class and
 * creates an explorer section for it. The project generator and the shared base generator fetch a
 * tree data model through DataModelAccess. They then attach a TaskColumnManager, a
 * TaskExplorerViewModel wrapped in a SortedExplorerViewModel, a format model, navigation and
 * detail controllers, and a TaskSectionToolbar. The project generator keys everything by the tree
 * OID of a TreeSectionClass. The base generator lets subclasses supply the data-model key, the
 * view-model type, the day-marker key and the help ID for per-user lists. In both paths
 * updateRootVisibility and the popup controller come last, after the explorer has its models and
 * toolbar.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ModelLocaleSectionClass;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.attribute.ModelLocaleNameSupport;
import com.calnolio.sarah.shared.communication.datamodel.TaskDayMarkerDelegatingDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.TaskProjectModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.UserIndividualTasksModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.task.TaskDayMarkerDataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.task.TaskUserIndividualDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeSectionClass;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.Map;

/**
 * This class contains {@link SectionGenerator} sectionGenerators for all sections related to task tracking.
 */
public class TaskSectionGenerators {

    /**
     * Builds the section for one task project. The section class must be a TreeSectionClass,
     * because the cast below throws ClassCastException otherwise. Its tree OID feeds the
     * data-model key, the name support, the day-marker key, the column manager and the popup
     * controller.
     */
    public static class TaskProjectGenerator implements SectionGenerator
    {
        @Override
        public Section generate(SectionGeneratorConfig config, SectionClass sectionClass)
        {
            TreeSectionClass treeSectionClass = (TreeSectionClass) sectionClass;

            // The same key object is later handed to TaskSectionToolbar together with
            // TaskProjectModelGenerator.class.
            ObjectDataModelGeneratorParameter dataModelKey = 
                new ObjectDataModelGeneratorParameter(TaskProjectModelGenerator.class, treeSectionClass.getTreeOID());
            // The result is cast to TreeDataModel, so the generator must return a tree model for
            // this key.
            final TreeDataModel dataModel = (TreeDataModel) DataModelAccess.get(TaskProjectModelGenerator.class, dataModelKey);

            // construct explorer section
            DefaultExplorerDetailSection section = 
                new DefaultExplorerDetailSection(config, new ModelLocaleNameSupport(treeSectionClass.getTreeOID()), 1);
            
            section.setKey(sectionClass.getKey());
            section.setSymbol(sectionClass.getSymbol());

            // key for the day markers of this project
            TaskDayMarkerDataModelGeneratorParameter dayMarkerDataModelKey = 
                new TaskDayMarkerDataModelGeneratorParameter(TaskDayMarkerDelegatingDataModelGenerator.class, 
                                                             (byte) 0, 
                                                             treeSectionClass.getTreeOID(), 
                                                             -1L);
            
            // create explorer view model, column/node manager, and toolbar for the section
            ExplorerContext context = section.getExplorerContext();
            // The column manager gets the project's tree OID here. The per-user sections build
            // theirs with -1L instead.
            TaskColumnManager columnManager = new TaskColumnManager(context, treeSectionClass.getTreeOID());
            // View type 0 is passed here. TaskSectionToolbar reads this value back through
            // getViewType to decide whether to add the sort toggles.
            TaskExplorerViewModel taskModel = new TaskExplorerViewModel(dataModel,
                                                                        dayMarkerDataModelKey,
                                                                        context,
                                                                        section.getExplorer(),
                                                                        columnManager,
                                                                        (byte) 0);
            // sorted view on top of the task model
            SortedExplorerViewModel sortedViewModel = new SortedExplorerViewModel(taskModel);
            
            section.getExplorer().setFormatModel(new TaskExplorerNodeFormatModel(columnManager, context));
            // The explorer displays nodes through the sorted wrapper, while its control model is
            // the unwrapped taskModel.
            section.getExplorer().setViewModel(sortedViewModel);
            section.getExplorer().setControlModel(taskModel);

            section.setDetailPanelController(new TaskProjectDetailPanelController());

            section.getExplorer().setNavigationController(new TaskNodeNavigationController(section));

            section.setHelpID(HelpID.create("TaskProject"));

            // setup the toolbar containing filter dialog button and extra toolbar entries
            section.setToolBar(new TaskSectionToolbar(section,
                                                         TaskProjectModelGenerator.class,
                                                         dataModelKey,
                                                         taskModel,
                                                         columnManager));

            // double click/enter does nothing
            section.getExplorer().setDoubleClickAndEnterController(new NoOpDoubleClickController());
            
            // Runs only after the explorer's view, format and control models and the toolbar are
            // in place.
            taskModel.updateRootVisibility();
            
            // The same TaskColumnManager instance is shared by the format model, the toolbar and
            // this popup controller.
            taskModel.setUserInteractionController(new TaskTreeSectionPopupController(taskModel, context, treeSectionClass.getTreeOID(), columnManager));

            return section;
        }
    }

    /**
     * Builds a tasks-of-users section. Unlike the project generator, it fetches no data model and
     * sets no view, format or control model itself. It hands the tree OID, the help ID and a
     * UILocaleNameSupport built from the section class name to TasksOfUsersExplorerDetailSection,
     * then adds only the key, the symbol, the detail-panel controller and the no-op double-click
     * controller.
     */
    public static class TasksOfUsersGenerator implements SectionGenerator
    {
        @Override
        public Section generate(SectionGeneratorConfig config, SectionClass sectionClass)
        {
            TreeSectionClass treeSectionClass = (TreeSectionClass) sectionClass;

            // construct explorer section
            TasksOfUsersExplorerDetailSection section = 
                new TasksOfUsersExplorerDetailSection(config, 
                                                      treeSectionClass.getTreeOID(), 
                                                      HelpID.create("TasksOfUsers"), 
                                                      new UILocaleNameSupport(sectionClass.getName()));
            
            section.setKey(sectionClass.getKey());
            section.setSymbol(sectionClass.getSymbol());
            section.setDetailPanelController(new TaskProjectDetailPanelController());
            // double click/enter does nothing
            section.getExplorer().setDoubleClickAndEnterController(new NoOpDoubleClickController());
            
            return section;
        }
    }

    /**
     * Shared assembly for per-user task sections. The section class must be a
     * ModelLocaleSectionClass, because its workspace element OID names the section. generate calls
     * the hooks in this order: data-model key, day-marker key, view-model type, help ID.
     */
    private abstract static class BaseTaskSectionGenerator implements SectionGenerator
    {
        /**
         * Key used to fetch the tree model from UserIndividualTasksModelGenerator.
         */
        protected abstract TaskUserIndividualDataModelGeneratorParameter getDataModelKey();

        /**
         * Passed to TaskExplorerViewModel and read back by TaskSectionToolbar. Any value other
         * than 0 keeps the sort toggles off the toolbar.
         */
        protected abstract byte getExplorerViewModelType();

        /**
         * Key handed to TaskExplorerViewModel for its day markers.
         */
        protected abstract TaskDayMarkerDataModelGeneratorParameter getTaskDayMarkerDataModelKey();

        protected abstract HelpID getHelpID();
        
        @Override
        public Section generate(SectionGeneratorConfig config, SectionClass sectionClass)
        {
            // construct explorer section
            DefaultExplorerDetailSection section = 
                new DefaultExplorerDetailSection(config, 
                                                 new ModelLocaleNameSupport(((ModelLocaleSectionClass) sectionClass).getWorkspaceElementOID()), 
                                                 1);
            section.setKey(sectionClass.getKey());
            section.setSymbol(sectionClass.getSymbol());

            // generate the data model for the current user and assign it to the explorer
            TaskUserIndividualDataModelGeneratorParameter dataModelKey = getDataModelKey();
            final TreeDataModel dataModel = 
                (TreeDataModel) DataModelAccess.get(UserIndividualTasksModelGenerator.class, dataModelKey);

            // create explorer view model, column/node manager, and toolbar for the section
            ExplorerContext context = section.getExplorerContext();
            // No tree OID exists for these sections, so -1L is passed where the project section
            // passes its tree OID. The popup controller below also gets -1L.
            TaskColumnManager columnManager = new TaskColumnManager(context, -1L);

            // add root node to the list of expanded nodes on startup to make dataModel visible
            Map propertyMap = context.getAppFrameViewConfig().getSectionProperties(sectionClass.getKey());
            // When no properties are stored for this section key, the block is skipped and the
            // expanded-node list is left untouched.
            if (propertyMap != null)
            {
                // The stored map is expected to hold a List under "expandedNodes". That list is
                // changed in place, so the root ID ends up in the stored section properties
                // themselves.
                List expandedNodes = 
                    (List) propertyMap.get("expandedNodes");

                Long rootNodeOID = dataModel.getRoot().getObjectID();
                // The root ID is boxed to Long before it is compared. The contains check stops the
                // root from being added twice when the section is generated again.
                if (!expandedNodes.contains(rootNodeOID))
                {
                    expandedNodes.add(rootNodeOID);
                }
            }

            final TaskDayMarkerDataModelGeneratorParameter dayMarkerDataModelKey = getTaskDayMarkerDataModelKey();
            final TaskExplorerViewModel taskModel = 
                new TaskExplorerViewModel(dataModel, dayMarkerDataModelKey, context, section.getExplorer(), columnManager, getExplorerViewModelType());
            
            // sorted view on top of the task model
            SortedExplorerViewModel sortedViewModel = new SortedExplorerViewModel(taskModel);

            section.getExplorer().setFormatModel(new TaskExplorerNodeFormatModel(columnManager, context));
            // As in the project section, display goes through the sorted wrapper and control goes
            // to the unwrapped taskModel.
            section.getExplorer().setViewModel(sortedViewModel);
            section.getExplorer().setControlModel(taskModel);

            section.setHelpID(getHelpID());
            section.setDetailPanelController(new TaskProjectDetailPanelController());

            section.getExplorer().setNavigationController(new TaskNodeNavigationController(section));
            
            // setup the toolbar containing filter dialog button and extra toolbar entries
            section.setToolBar(new TaskSectionToolbar(section, null, null, taskModel, columnManager));
            
            // double click/enter does nothing
            section.getExplorer().setDoubleClickAndEnterController(new NoOpDoubleClickController());
            
            // Runs after the models and toolbar are attached, as in the project generator.
            taskModel.updateRootVisibility();
            
            taskModel.setUserInteractionController(new TaskTreeSectionPopupController(taskModel, context, -1L, columnManager));

            return section;
        }
    }
    

    /**
     * Uses byte 1 in the data-model key, as the view-model type and in the day-marker key. The
     * data-model key also carries the object ID of the user that the access bridge returns.
     */
    public static class MyTasksGenerator extends BaseTaskSectionGenerator
    {
        @Override
        protected TaskUserIndividualDataModelGeneratorParameter getDataModelKey()
        {
            // The user ID is read through getAccessBridge on each call, so each generated section
            // is keyed to the user current at that moment.
            return new TaskUserIndividualDataModelGeneratorParameter(UserIndividualTasksModelGenerator.class, 
                                                                     getAccessBridge().getUser().getObjectID(),
                                                                     (byte) 1);
        }

        @Override
        protected byte getExplorerViewModelType()
        {
            return 1;
        }

        @Override
        protected TaskDayMarkerDataModelGeneratorParameter getTaskDayMarkerDataModelKey()
        {
            // Passes -1L for both IDs, where the project section passes its tree OID as the first
            // ID.
            return new TaskDayMarkerDataModelGeneratorParameter(TaskDayMarkerDelegatingDataModelGenerator.class, 
                                                                (byte) 1, -1L, -1L);
        }

        @Override
        protected HelpID getHelpID()
        {
            return HelpID.create("MyTasks");
        }
    }

    /**
     * Same as MyTasksGenerator but with byte 2 in all three places. It reuses the "MyTasks" help
     * ID.
     */
    public static class MyTaskWatchesGenerator extends BaseTaskSectionGenerator
    {
        @Override
        protected TaskUserIndividualDataModelGeneratorParameter getDataModelKey()
        {
            return new TaskUserIndividualDataModelGeneratorParameter(UserIndividualTasksModelGenerator.class, 
                                                                     getAccessBridge().getUser().getObjectID(),
                                                                     (byte) 2);
        }

        @Override
        protected byte getExplorerViewModelType()
        {
            return 2;
        }

        @Override
        protected TaskDayMarkerDataModelGeneratorParameter getTaskDayMarkerDataModelKey()
        {
            return new TaskDayMarkerDataModelGeneratorParameter(TaskDayMarkerDelegatingDataModelGenerator.class, 
                                                                (byte) 2, -1L, -1L);
        }

        @Override
        protected HelpID getHelpID()
        {
            return HelpID.create("MyTasks");
        }
    }


    
    /**
     * Every section built by these generators installs this controller, so double-click and Enter
     * trigger no action in their explorers.
     */
    private static class NoOpDoubleClickController implements Explorer.DoubleClickAndEnterController
    {
        @Override
        public void actionPerformed(LNTreeTableUserInteractionEvent actionEvent)
        {
            // override default double-click/enter implementation to do nothing
        }
    }

    /**
     * Looks up the SarahAccessBridge instance inside AccessController.doPrivileged, so the lookup
     * runs with this class's permissions rather than being limited by its callers on the stack.
     */
    private static SarahAccessBridge getAccessBridge()
    {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
