/*
 * Supplies the task-management section of the admin explorer. It provides the section name,
 * creates an empty TaskManagement document for a new file, and sets the lntask file extension and
 * the XML stream handler used to read and write documents. The explorer view model gets a default
 * user-interaction controller with the default node list builder and the job-execution-group
 * validator. Detail panels come from TaskManagementDetailPanelController, and no menu controllers
 * are contributed. Section properties combine a left divider location with the base class
 * properties.
 */
package com.calnolio.sarah.admin.taskmanagement;

import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.AbstractDOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMExplorerViewModel;
import com.calnolio.common.dom.base.section.DefaultDOMUserInteractionController;
import com.calnolio.common.dom.taskmanagement.TaskManagementEditorUserActions;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.Nullable;

/**
 * Admin only[TaskManagement]: the config creates the sections in the explorer and initializes all needed controllers and helpers
 */
public class TaskManagementSectionConfig extends AbstractDOMSectionConfig {

    public TaskManagementSectionConfig() {
        super("Application");
    }

    @Override
    public NameData getDOMSectionName() {
        return UIName.DE("Job-Steuerung");
    }

    @Override
    public AbstractDOMRootNode createNewDOM() {
        return new TaskManagement();
    }

    @Override
    public String getFileExtension() {
        return "lntask";
    }

    @Override
    public DOMXMLStreamHandler createDOMXMLStreamHandler() {
        return new TaskManagementXMLStreamHandler();
    }

    @Override
    public DialogBoundsConfig.Type getDialogType() {
        return DialogBoundsConfig.Type.TaskManagementDialog;
    }

    @Override
    public List<DOMMenuController> createMenuControllerList(final DOMExplorerDetailSection domSection) {
        return Collections.emptyList();
    }

    @Override
    public DOMExplorerViewModel createDOMExplorerViewModel(final DOMUIContext context, final AbstractDOMRootNode root, final DOMExplorerConfig domExplorerConfig) {
        // The interaction controller is bound to the context's current DOM section at the moment
        // the view model is created.
        return new DOMExplorerViewModel(context, root, domExplorerConfig, new DefaultDOMUserInteractionController(context.getCurrentDOMSection(), DefaultDOMUserInteractionController.DEFAULT_NODE_LIST_BUILDER, TaskManagementEditorUserActions.JOB_EXECUTION_GROUP_VALIDATOR));
    }

    @Override
    public DOMDetailPanelController createDetailPanelController() {
        return new TaskManagementDetailPanelController();
    }

    @Nullable
    @Override
    public HelpID getHelpID() {
        // Uses the same help ID string as TaskManagementDPSection.
        return HelpID.create("TaskManagementDPSection");
    }

    @Override
    public Map<String, Object> getSectionProperties(UIContext uiContext) {
        Map<String, Object> sectionProperties = new HashMap<>();
        // The default divider location is put into the map before the base class properties are
        // copied in. If the base class also supplies leftDividerLocation, its value replaces the
        // 400 set here.
        sectionProperties.put("leftDividerLocation", 400);

        sectionProperties.putAll(super.getSectionProperties(uiContext));
        return sectionProperties;
    }
}
