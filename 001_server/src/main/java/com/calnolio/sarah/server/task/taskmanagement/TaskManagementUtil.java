/*
 * Helpers over task-management DOM trees: type-filtering iterators, lookup of nodes by UUID, and
 * mapping of group elements to job-system execution groups. createDailyJobMapElement reads
 * optional XML config for the wake-up time, mail recipients and backup settings. It then assembles
 * the default daily job map with a fixed sequence of child jobs. The filter methods return null
 * for nodes of other types, and those nodes are left out of the iteration.
 */
package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.LNInternalJobElement;
import com.calnolio.common.dom.taskmanagement.elements.RestartJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendMyTasksJobElement;
import com.calnolio.common.dom.taskmanagement.elements.SendReminderJobElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.elements.config.DailyExecutionConfig;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.jobsystem.JobExecutionGroup;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public final class TaskManagementUtil {
    /**
     * Lazy view over domIter that yields only AbstractJobElement nodes.
     */
    public static Iterator<AbstractJobElement> getJobElements(Iterator<AbstractDOMNode> domIter) {
        return new IteratorUtil.TypeFilterIterator<AbstractJobElement, AbstractDOMNode>(domIter) {

            @Override
            public AbstractJobElement filter(AbstractDOMNode input) {
                return input instanceof AbstractJobElement ? (AbstractJobElement) input : null;
            }
        };
    }

    /**
     * Builds the daily job map. The time comes from wakeUpTime when delay config exists, else
     * 03:30 plus a random 0–59 minutes, e.g. offset 17 gives 03:47. The children are added in this
     * order: send-my-tasks, reminder (license-dependent), delayed execution, internal, backup and
     * restart.
     */
    static JobMapElement createDailyJobMapElement(@Nullable LNElement delayExecutionConfigNode, @Nullable LNElement backupConfigNode,
                                                  TaskManagement taskNode, UUID uuid) {
        // create new job mappe
        TimeOfDay dailyTime;
        if (delayExecutionConfigNode != null) {
            String nodeValue = XMLUtil.getString(delayExecutionConfigNode, "wakeUpTime");
            dailyTime = LisaTimeLegacyUtil.decodeLisaTimeToTimeOfDayData(nodeValue);
        } else {
            int offset = new Random().nextInt(60); // offset in minutes
            dailyTime = (TimeOfDay) TimeOfDay.valueOf(3, 30, 0).add(Time.valueOf(0, offset, 0));
        }

        // Without delay config, mail notification is off and the recipient string is empty.
        boolean emailNotificationEnabled = delayExecutionConfigNode == null ? false : XMLUtil
                .getBoolean(delayExecutionConfigNode, "emailNotificationEnabled", false);
        String recipients = delayExecutionConfigNode == null ? ""
                : XMLUtil.getString(delayExecutionConfigNode, "modelBackupEmailRecipients");
        JobMapElement ret = new JobMapElement(uuid);
        ret.addAttributeMapValue(null, "label", taskNode.getSelectedLanguage().getID(),
                DisplayDataFormatContextManager.toDisplayString(UIText.DE("Tägliche Jobs")));

        // Turn off the "Tägliche Jobs" when they are disabled for development.
        if (DevelopmentServiceUtil.isDailyJobsDisabled()) {
            // With daily jobs disabled for development, the trigger is URL_CALL and the computed
            // daily time is not used.
            ret.setTrigger(null, JobExecutionTrigger.URL_CALL);
        } else {
            ret.setTrigger(null, JobExecutionTrigger.DAILY);
            // The cast expects the config present after setting the DAILY trigger to be a
            // DailyExecutionConfig.
            DailyExecutionConfig config = (DailyExecutionConfig) ret.getConfig();
            config.addTime(dailyTime);
        }
        if (emailNotificationEnabled) {
            // Recipients are split on ';' and trimmed, e.g. "a ; b" gives [a, b]. Trailing empty
            // parts are dropped by split, while inner ones such as in "a;;b" stay as empty
            // strings.
            String[] recps = recipients.split(";");
            List<String> recipientList = new ArrayList<String>();
            for (String rec : recps) {
                recipientList.add(rec.trim());
            }
            ret.setRecipients(null, recipientList);
        }
        SendMyTasksJobElement sendMyTasks = new SendMyTasksJobElement();
        sendMyTasks.addAttributeMapValue(null, "label", taskNode.getSelectedLanguage().getID(),
                DisplayDataFormatContextManager.toDisplayString(SendMyTasksJobElement.ELEMENT_NAME));
        ret.addChild(null, sendMyTasks);

        // The license is read under system IMDB read access. The reminder job is added only for an
        // Adam or CRM-enabled license.
        if (SystemDatabase.ensureReadAccessOnSystemIMDB(() ->  LicenseController.getInstance().getLicense().isAdam() || LicenseController.getInstance().getLicense().isCRMEnabled())) {
            SendReminderJobElement sendReminder = new SendReminderJobElement();
            sendReminder.addAttributeMapValue(null, "label", taskNode.getSelectedLanguage().getID(),
                    DisplayDataFormatContextManager.toDisplayString(SendReminderJobElement.ELEMENT_NAME));
            ret.addChild(null, sendReminder);
        }

        DelayedExecutionJobElement delayedJob = new DelayedExecutionJobElement();
        delayedJob.addAttributeMapValue(null, "label", taskNode.getSelectedLanguage().getID(),
                DisplayDataFormatContextManager.toDisplayString(DelayedExecutionJobElement.ELEMENT_NAME));
        ret.addChild(null, delayedJob);
        LNInternalJobElement lnInternal = new LNInternalJobElement();
        lnInternal.addAttributeMapValue(null, "label", taskNode.getSelectedLanguage().getID(),
                DisplayDataFormatContextManager.toDisplayString(LNInternalJobElement.ELEMENT_NAME));
        ret.addChild(null, lnInternal);
        ret.addChild(null, createBackupJobElement(backupConfigNode, taskNode.getSelectedLanguage().getID()));
        RestartJobElement restartJobElement = new RestartJobElement();
        restartJobElement.addAttributeMapValue(null, "label", taskNode.getSelectedLanguage().getID(),
                DisplayDataFormatContextManager.toDisplayString(UIText.DE("Server neu starten")));
        // The default restart job is set to restart with database reorganization.
        restartJobElement.getEditController().setValue(null, "restartWithDatabaseReorganization", true);
        ret.addChild(null, restartJobElement);
        return ret;
    }

    /**
     * One pass over nodeIt keeps the nodes whose ID is in uuids. If two nodes share an ID, the
     * later one replaces the earlier, and IDs not found are simply absent from the map.
     */
    static Map<UUID, AbstractDOMNode> mapNodesByUuid(final Set<UUID> uuids, Iterator<AbstractDOMNode> nodeIt) {
        IteratorUtil.FilterIterator<AbstractDOMNode> it = new IteratorUtil.FilterIterator<AbstractDOMNode>(nodeIt) {

            @Override
            public boolean accept(AbstractDOMNode node) {
                return uuids.contains(node.getElementID());
            }
        };

        Map<UUID, AbstractDOMNode> result = new HashMap<UUID, AbstractDOMNode>();
        while (it.hasNext()) {
            AbstractDOMNode next = it.next();
            result.put(next.getElementID(), next);
        }
        return result;
    }

    /**
     * Unlike the other filters, this one consumes nodeIt at once and returns a list.
     */
    static List<JobMapElement> jobMapElements(Iterator<AbstractDOMNode> nodeIt) {
        Iterator<JobMapElement> filteredIt = new IteratorUtil.TypeFilterIterator<JobMapElement, AbstractDOMNode>(nodeIt) {
            @Override
            public JobMapElement filter(AbstractDOMNode input) {
                return input instanceof JobMapElement ? (JobMapElement) input : null;
            }
        };
        return IteratorUtil.buildList(filteredIt);
    }

    /**
     * Lazy, so nodeIt is consumed only as the result is iterated.
     */
    static Iterator<ConnectionElement> connectionElements(Iterator<AbstractDOMNode> nodeIt) {
        return new IteratorUtil.TypeFilterIterator<ConnectionElement, AbstractDOMNode>(nodeIt) {

            @Override
            public ConnectionElement filter(AbstractDOMNode input) {
                return input instanceof ConnectionElement ? (ConnectionElement) input : null;
            }
        };
    }

    /**
     * EXCLUSIVE groups all map to the pool's one exclusive group. Other types get a parallel group
     * keyed by the element's ID and named by its display string, and the same ID returns the
     * existing group.
     */
    static JobExecutionGroup createExecutionGroup(JobExecutionGroupElement groupElement) {
        if (groupElement.getType() == JobExecutionGroupType.EXCLUSIVE) {
            return JobSystemControl.getInstance().getExecutionGroupPool().getExclusiveGroup();
        } else {
            return JobSystemControl.getInstance().getExecutionGroupPool().getOrCreateNewParallelJobExecutionGroup(
                    groupElement.getElementID(), groupElement.toString());
        }
    }

    /**
     * With a null config only the label is set. Old-backup deletion is set only when
     * deleteBackupsEnabled is true, and then deleteBackupsAfterInDays is read. A custom directory
     * is used only when the backupDir attribute exists, which also turns off the standard
     * directory.
     */
    private static BackupJobElement createBackupJobElement(LNElement backupConfigNode, String languageID) {
        BackupJobElement result = new BackupJobElement();
        result.addAttributeMapValue(null, "label", languageID,
                DisplayDataFormatContextManager.toDisplayString(UIText.DE("Datensicherung erstellen")));

        if (backupConfigNode != null) {
            if (XMLUtil.getBoolean(backupConfigNode, "deleteBackupsEnabled", false)) {
                int deleteAfterDays = XMLUtil.getInteger(backupConfigNode, "deleteBackupsAfterInDays");
                result.setDeleteOldBackups(null, true);
                result.setDeleteBackupsAfterInDays(null, deleteAfterDays);
            }
            if (XMLUtil.containsAttribute(backupConfigNode, "backupDir")) {
                String dir = XMLUtil.getString(backupConfigNode, "backupDir");
                result.setUseStandardBackupDir(null, false);
                result.setBackupDir(null, dir);
            }
        }

        return result;
    }
}
