/*
 * Chooses the detail panel section shown for a selected node of the task-management tree. Root and
 * folder nodes get the section built by their own GUI controller. Each concrete job, connection
 * and execution-group element type maps to a section class of its own. Every section is built from
 * one default model that binds the node to the context's current DOM section. Types are tested
 * with instanceof in a fixed order, so a node that matches several checks gets the section of the
 * first match.
 */
package com.calnolio.sarah.admin.taskmanagement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionFolderElement;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionRootElement;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.common.dom.taskmanagement.elements.DummyJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ExecuteObjectsJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ImdbOptimizationJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupRootElement;
import com.calnolio.common.dom.taskmanagement.elements.JobFolderElement;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.JobMapFolderElement;
import com.calnolio.common.dom.taskmanagement.elements.LNInternalJobElement;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.common.dom.taskmanagement.elements.RestartJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendEMailJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendMessageJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendMyTasksJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendReminderJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ShutdownJobElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.sarah.admin.taskmanagement.dpsections.AutoExecutableDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.BackupJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.ConnectionElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.DelayedExecutionJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.DummyJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.ImdbOptimizationJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.JobExecutionGroupElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.JobMapElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.LNInternalJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.RDBMSExportJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.RestartJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.SendEMailJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.SendInternalEMailsJobElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.SendMessageJobDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.ShutdownJobElementDPSection;

import ln.base_data.i18n.UIText;

/**
 * Admin only[TaskManagement]: custom DOMDPSections for all custom DOM Elements used in TaskManagement
 */
public class TaskManagementDetailPanelController implements DOMDetailPanelController {

    @Override
    public DOMDPSection createDPSection(AbstractDOMNode node, DOMUIContext context, DOMGUIController.Mode mode) {
        // A null node yields no section instead of an exception.
        if (node == null) {
            return null;
        }

        // The model wraps the current DOM section and the node, and every branch below, including
        // the delegating one, receives it.
        final DefaultDOMDPSectionModel model = new DefaultDOMDPSectionModel(context.getCurrentDOMSection(), node);

        // These container nodes are handed to their own GUI controller with true as the third
        // argument and never reach the specific sections below.
        if (node instanceof JobExecutionGroupRootElement
                || node instanceof ConnectionRootElement
                || node instanceof JobMapFolderElement
                || node instanceof JobFolderElement
                || node instanceof ConnectionFolderElement) {
            return node.getGUIController().createDOMDPSection(context, model, true, mode);
        }

        // The first matching instanceof wins. If element types extend one another, a subtype must
        // be tested before its supertype, or it would get the supertype's section.
        if (node instanceof JobMapElement) {
            return new JobMapElementDPSection(context, model, mode);
        } else if (node instanceof ShutdownJobElement) {
            return new ShutdownJobElementDPSection(context, model, mode);
        } else if (node instanceof RestartJobElement) {
            return new RestartJobElementDPSection(context, model, mode);
        } else if (node instanceof  BackupJobElement) {
            return new BackupJobElementDPSection(context, model, mode);
        } else if (node instanceof ExecuteObjectsJobElement) {
            // Execute-objects jobs reuse AutoExecutableDPSection, given an "Objekte:" label and
            // their own help ID, instead of a dedicated section class.
            return new AutoExecutableDPSection(UIText.DE("Objekte:"), context, model, HelpID.create("TaskManagementDPSection.ExecuteObjects"), mode);
        } else if (node instanceof RDBMSExportJobElement) {
            return new RDBMSExportJobElementDPSection(context, model, mode);
        } else if (node instanceof SendMyTasksJobElement
                || node instanceof SendReminderJobElement) {
            return new SendInternalEMailsJobElementDPSection(context, model, mode);
        } else if (node instanceof SendEMailJobElement) {
            return new SendEMailJobElementDPSection(context, model, mode);
        } else if (node instanceof SendMessageJobElement) {
            return new SendMessageJobDPSection(context, model, mode);
        } else if (node instanceof LNInternalJobElement) {
            return new LNInternalJobElementDPSection(context, model, mode);
        } else if (node instanceof DelayedExecutionJobElement) {
            return new DelayedExecutionJobElementDPSection(context, model, mode);
        } else if (node instanceof ConnectionElement) {
            return new ConnectionElementDPSection(context, model, mode);
        } else if (node instanceof JobExecutionGroupElement) {
            // Only this branch passes extra node data to the section, namely the execution group's
            // type read from the cast node.
            return new JobExecutionGroupElementDPSection(context, model, mode, ((JobExecutionGroupElement) node).getType());
        } else if (node instanceof DummyJobElement) {
            return new DummyJobElementDPSection(context, model, mode);
        } else if (node instanceof ImdbOptimizationJobElement) {
            return new ImdbOptimizationJobElementDPSection(context, model, mode);
        }

        // Any node type not handled above ends here, so each new element type needs its own branch
        // or selecting it throws.
        throw new UnsupportedOperationException("snh: unknown node: " + node);
    }
}
