package com.calnolio.sarah.database.model.task;

import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.embedded.MediaDocumentSymbol;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ObjectContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.mail.MediaDocumentMessage;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.NodeFilter;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.util.SarahModelFileProvider;
import com.calnolio.sarah.database.task.EMailNotificationHandler;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode.TaskMilestoneTreeDataNode;
import com.calnolio.user.database.model.PermissionHolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserGroup;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;
import ln.imdb.DatabaseAccess;
import ln.mail.MailMessage;

import org.jetbrains.annotations.NotNull;

public class MyTaskEMailNotificationHandler implements EMailNotificationHandler
{
    /**
     * A specific comparator for tasks.
     */
    private static Comparator<TaskTreeDataNode> taskOrder = (o1, o2) ->
    {
        // Orders by due day first, then by object ID, so each table lists its rows by date and the
        // same tasks always come out in the same order.
        int compare = o1.getDueDay().compareTo(o2.getDueDay());
        if (compare != 0)
        {
            return compare;
        }
        compare = (int) (o1.getObjectID() - o2.getObjectID());
        // Equal due day and equal object ID mean several milestones of the same task. They fall
        // back to their own ordering so each keeps its own entry, because a TreeSet built on this
        // comparator keeps only one of any two elements that compare as 0.
        if (compare == 0 && o1 instanceof TaskMilestoneTreeDataNode && o2 instanceof TaskMilestoneTreeDataNode)
        {
            return o1.compareTo(o2);
        }
        else
        {
            return compare;
        }
    };

    /**
     * The day.
     */
    private final Date today;

    /**
     * Creates a new {@link MyTaskEMailNotificationHandler}.
     */
    public MyTaskEMailNotificationHandler()
    {
        // Fixed once at construction, so every section and the subject use the same day even if
        // mail creation runs past midnight. A long-lived instance keeps the day it was created on.
        today = Date.today();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MailMessage createMailForUser(ProcessLogger logger, User user)
    {
        // Deactivated users and users without a mail recipient get no mail. Null means nothing to
        // send.
        if (!user.isActivated())
        {
            // user is deactivated
            return null;
        }
        if (user.getMailRecipient() == null)
        {
            // user does not get mails
            return null;
        }

        Map<TaskTreeDataNode, String> tasksWithPath = findTasksForUser(user);
        if (tasksWithPath.isEmpty())
        {
            // An abort raised while logging is swallowed. It yields no mail, just like the
            // empty-task case.
            try
            {
                logger
                    .logInfo(UIText.textDE("Keine Aufgaben vorhanden für Benutzer '%1'.").param("%1", user.getNameData()).build());
                return null;
            }
            catch (UserAbortedException e)
            {
                return null;
            }
        }

        MediaDocumentMessage mediaDocumentMessage = buildMessage(user, tasksWithPath);
        // The footer shows this server's name, and the model file provider is set before the mail
        // is built from the document.
        mediaDocumentMessage.setDisplayFooter(true, ServerConfig.getInstance().getServerName());
        mediaDocumentMessage.setModelFileProvider(new SarahModelFileProvider());
        return mediaDocumentMessage.createMailMessage(user.buildDataFormatContext());
    }

    /**
     * Builds the media document message that will be sent as mail.
     * 
     * @param user the recipient of the mail.
     * @param tasksWithPath the tasks with their paths.
     * @return the media document message that will be sent as mail.
     */
    private MediaDocumentMessage buildMessage(User user, Map<TaskTreeDataNode, String> tasksWithPath)
    {
        UITextBlockGlobalBuilder subject = UITextBlockGlobalBuilder.create();
        subject.append(UIText.textDE("Ihre fälligen Aufgaben am %1").param("%1", today).build());
        subject.append(" (");
        // Picks singular or plural. For example, 1 gives "1 Aufgabe" and 3 gives "3 Aufgaben".
        subject.append(UIText.iif(tasksWithPath.size() == 1).thenDE("1 Aufgabe").otherwise("%1 Aufgaben").param("%1", tasksWithPath.size())
            .build());
        subject.append(")");

        final DataFormatContext dataFormatContext = user.buildDataFormatContext();

        MediaDocument document = new MediaDocument();
        // Salutation
        document.addBlock(new ParagraphBlock(new TextContent(user.getTranslatedEMailSalutation() + ", ")));
        UIText info = UIText.DE("Sie haben folgende fällige Aufgaben:");
        document.addBlock(new ParagraphBlock(new TextContent(info, dataFormatContext)));

        Set<TaskTreeDataNode> overdueLastWeek = tasksOverdueLastWeek(tasksWithPath.keySet());
        Set<TaskTreeDataNode> overdueThisWeek = tasksOverdueThisWeek(tasksWithPath.keySet());

        // Überfällige Aufgaben von früher
        addSection(document, tasksOverdueEarlier(tasksWithPath.keySet()), tasksWithPath,
            overdueLastWeek.isEmpty() && overdueThisWeek.isEmpty() ? UIText.DE("Überfällig") : UIText.DE("Überfällig - früher"), true,
            dataFormatContext);

        // Überfällige Aufgaben der letzten Woche
        addSection(document, overdueLastWeek, tasksWithPath, UIText.DE("Überfällig - letzte Woche"), true, dataFormatContext);

        // Überfällige Aufgaben der aktuellen Woche
        addSection(document, overdueThisWeek, tasksWithPath, UIText.DE("Überfällig - diese Woche"), true, dataFormatContext);

        // Aufgaben, die gestern fällig wurden
        addSection(document, tasksDueYesterday(tasksWithPath.keySet()), tasksWithPath, UIText.DE("Gestern"), true, dataFormatContext);

        // Aufgaben, die heute fällig sind
        addSection(document, tasksDueToday(tasksWithPath.keySet()), tasksWithPath, UIText.DE("Heute"), false, dataFormatContext);

        // Aufgaben, die morgen fällig sind
        addSection(document, tasksDueTomorrow(tasksWithPath.keySet()), tasksWithPath, UIText.DE("Morgen"), false, dataFormatContext);

        // Aufgaben, die für den Rest dieser Woche fällig sind
        addSection(document, tasksDueLaterThisWeek(tasksWithPath.keySet()), tasksWithPath, UIText.DE("Diese Woche"), false, dataFormatContext);

        // Aufgaben, die für Nächste Woche fällig sind
        addSection(document, tasksDueNextWeek(tasksWithPath.keySet()), tasksWithPath, UIText.DE("Nächste Woche"), false, dataFormatContext);

        // Aufgaben ohne Fälligkeit
        addSection(document, tasksWithoutDueDate(tasksWithPath.keySet()), tasksWithPath, UIText.DE("Aufgaben ohne Fälligkeit"), false,
            dataFormatContext);

        return new MediaDocumentMessage(subject.toUITextBlock(), dataFormatContext, document, user.getMailRecipient());
    }

    /**
     * Finds all assigned tasks for the given user and format their path to the needed string.
     * 
     * @param user the assignee of the tasks.
     * @return the assigned tasks for the given user and their paths.
     */
    private Map<TaskTreeDataNode, String> findTasksForUser(User user)
    {
        Map<TaskTreeDataNode, String> tasksWithPath = new HashMap<>();
        List<TaskProjectModel> taskProjectModels = ModelRoot.current().getWorkspaceManager().getAllTaskProjectModels();
        AssignedNodeFilter assignedNodeFilter = new AssignedNodeFilter(user);
        for (TaskProjectModel taskProjectModel : taskProjectModels)
        {
            Iterator<TaskNode> iterator = (Iterator) taskProjectModel.getIterator(assignedNodeFilter);
            while (iterator.hasNext())
            {
                TaskNode taskNode = iterator.next();
                // A task whose state byte is 2 is skipped as a whole, so none of its milestones
                // reach the mail.
                if (taskNode.getState().byteValue() == 2)
                {
                    continue;
                }

                // The map keys are milestone nodes (the task itself when it has no due range), so
                // one task can give several rows. Each gets the same path string.
                TaskTreeDataNode taskTreeDataNode = (TaskTreeDataNode) taskNode.createTreeDataNode();
                Set<TaskTreeDataNode> taskMilestoneTreeDataNodes = taskTreeDataNode.createTaskMilestoneTreeDataNodes();
                for (TaskTreeDataNode tmtdn : taskMilestoneTreeDataNodes)
                {
                    // Anything past the end of the week containing today plus 7 is dropped here.
                    // No section could show it, and it would still inflate the count in the
                    // subject.
                    if (effectiveDate(tmtdn).isAfter(endOfNextWeek()))
                    {
                        // too far in the future
                        continue;
                    }
                    String pathToRoot = buildPathString(taskNode.getPathToRoot(), user.buildDataFormatContext());
                    tasksWithPath.put(tmtdn, pathToRoot);
                }
            }
        }
        return tasksWithPath;
    }

    /**
     * Builds the path as needed by the mail to display in the table.
     * 
     * @param elements the hierarchy elements
     * @param dataFormatContext the data format context for the given user
     * @return the path
     */
    private String buildPathString(HierarchyElement[] elements, DataFormatContext dataFormatContext)
    {
        StringBuilder sb = new StringBuilder();
        // The last element is left out and " -> " goes only between the remaining ones. For
        // example, [A, B, C] gives "A -> B". One element or none gives an empty string.
        for (int i = 0; i < elements.length - 1; ++i)
        {
            HierarchyElement hierarchyElement = elements[i];
            String pathElement = DisplayDataFormatContextManager.toDisplayString(hierarchyElement.getNameData(), dataFormatContext);
            sb.append(pathElement);
            // append '->' exept for the root element
            if (i != (elements.length - 2))
            {
                sb.append(" -> ");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the effective date of a task(milestone).
     * 
     * @param taskTreeDataNode the task(milestone).
     * @return the effective date, either the current day if there is no maturity day range, or the due date.
     */
    private Date effectiveDate(TaskTreeDataNode taskTreeDataNode)
    {
        // Note that tasks without a maturity day (= no due date) have it set to the current day.
        return taskTreeDataNode.getMaturityDayRange().isNIL() ? today : taskTreeDataNode.getDueDay();
    }

    /**
     * Returns the end of the next week, based on {@link TimeUtil#createDateIntervalOfCurrentWeek(Date)}.
     * 
     * @return the end of the next week.
     */
    private Date endOfNextWeek()
    {
        // The week containing today plus 7 is next week, whatever weekday today is. Its end is the
        // latest due day that still gets a row.
        DateInterval dateInterval = TimeUtil.createDateIntervalOfCurrentWeek(today.add(Days.valueOf(7)));
        return dateInterval.getEnd();
    }

    /**
     * Returns the tasks that were overdue last week. This is determined by {@link TimeUtil#createDateIntervalOfCurrentWeek(Date)} with a
     * date seven days in the past.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that were overdue last week.
     */
    private SortedSet<TaskTreeDataNode> tasksOverdueLastWeek(Set<TaskTreeDataNode> tasks)
    {
        // The week containing today minus 7 is the previous week. Yesterday has its own section, so
        // this range ends two days back at the latest.
        DateInterval lastWeek = TimeUtil.createDateIntervalOfCurrentWeek(today.add(Days.valueOf(-7)));
        Date end = lastWeek.getEnd();
        Date dayBeforeYesterday = today.add(Days.valueOf(-2));
        if (end.isAfter(dayBeforeYesterday))
        {
            end = dayBeforeYesterday;
        }
        return filterByInterval(tasks, DateInterval.valueOf(lastWeek.getStart(), end));
    }

    /**
     * Returns the tasks that are overdue this week, starting at the beginning of the week using
     * {@link TimeUtil#createDateIntervalOfCurrentWeek(Date)} up to two days in the past. If today is within the first two days of the week
     * ({@link TimeUtil#createDateIntervalOfCurrentWeek(Date)}) - meaning the current week starts after previous two days - this method
     * yields no results.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that are overdue this week.
     */
    private SortedSet<TaskTreeDataNode> tasksOverdueThisWeek(Set<TaskTreeDataNode> tasks)
    {
        Date start = TimeUtil.createDateIntervalOfCurrentWeek(today).getStart();
        // Yesterday and today have their own sections, so this range ends two days back. If today
        // is the first or second day of the week, today minus 2 falls before the week start and
        // the section is empty.
        Date end = today.add(Days.valueOf(-2));
        if (end.isBefore(start))
        {
            // if two days ago is actually in the last week, no tasks get returned
            return new TreeSet<>();
        }
        return filterByInterval(tasks, DateInterval.valueOf(start, end));
    }

    /**
     * Returns the tasks that are overdue before last week using {@link TimeUtil#createDateIntervalOfCurrentWeek(Date)} with two weeks in
     * the past.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that are overdue before last week.
     */
    private SortedSet<TaskTreeDataNode> tasksOverdueEarlier(Set<TaskTreeDataNode> tasks)
    {
        return filterByInterval(tasks,
            DateInterval.valueOf(Date.FIRST, TimeUtil.createDateIntervalOfCurrentWeek(today.add(Days.valueOf(-14))).getEnd()));
    }

    /**
     * Returns the tasks that were due yesterday.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that were due yesterday.
     */
    private SortedSet<TaskTreeDataNode> tasksDueYesterday(Set<TaskTreeDataNode> tasks)
    {
        return filterByInterval(tasks, DateInterval.valueOf(today.add(Days.valueOf(-1))));
    }

    /**
     * Returns the tasks that are due today.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that are due today.
     */
    private SortedSet<TaskTreeDataNode> tasksDueToday(Set<TaskTreeDataNode> tasks)
    {
        return filterByInterval(tasks, DateInterval.valueOf(today));
    }

    /**
     * Returns the tasks that are due tomorrow.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that are due tomorrow.
     */
    private SortedSet<TaskTreeDataNode> tasksDueTomorrow(Set<TaskTreeDataNode> tasks)
    {
        return filterByInterval(tasks, DateInterval.valueOf(today.add(Days.valueOf(1))));
    }

    /**
     * Returns the tasks that are due later this week using {@link TimeUtil#createDateIntervalOfCurrentWeek(Date)} starting two days after
     * today.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that are due later this week.
     */
    private SortedSet<TaskTreeDataNode> tasksDueLaterThisWeek(Set<TaskTreeDataNode> tasks)
    {
        Date end = TimeUtil.createDateIntervalOfCurrentWeek(today).getEnd();
        // Tomorrow has its own section, so this range starts two days ahead. If today is one of
        // the last two days of the week, the start is past the week end and the section is empty.
        Date start = today.add(Days.valueOf(2));
        if (start.isAfter(end))
        {
            // if two days in future is actually in the next week, no tasks get returned
            return new TreeSet<>();
        }
        return filterByInterval(tasks, DateInterval.valueOf(start, end));
    }

    /**
     * Returns the tasks that are due next week using {@link TimeUtil#createDateIntervalOfCurrentWeek(Date)} with seven days in the future.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that are due next week.
     */
    private SortedSet<TaskTreeDataNode> tasksDueNextWeek(Set<TaskTreeDataNode> tasks)
    {
        DateInterval dateInterval = TimeUtil.createDateIntervalOfCurrentWeek(today.add(Days.valueOf(7)));
        // Tomorrow has its own section, so this range starts two days ahead at the earliest.
        Date start = dateInterval.getStart();
        Date dayAfterTomorrow = today.add(Days.valueOf(2));
        if (start.isBefore(dayAfterTomorrow))
        {
            start = dayAfterTomorrow;
        }
        return filterByInterval(tasks, DateInterval.valueOf(start, dateInterval.getEnd()));
    }

    /**
     * Returns the tasks that are not due.
     * 
     * @param tasks the tasks to filter.
     * @return the tasks that are not due.
     */
    private SortedSet<TaskTreeDataNode> tasksWithoutDueDate(Set<TaskTreeDataNode> tasks)
    {
        SortedSet<TaskTreeDataNode> withoutDate = new TreeSet<>(taskOrder);
        for (TaskTreeDataNode state : tasks)
        {
            if (state.getMaturityDayRange().isNIL())
            {
                withoutDate.add(state);
            }
        }
        return withoutDate;
    }

    /**
     * Returns the tasks that are due within the given date interval.
     * 
     * @param tasks the tasks to filter.
     * @param interval the date interval that defines the time span with which the tasks are filtered.
     * @return the tasks that are due within the given date interval.
     */
    private SortedSet<TaskTreeDataNode> filterByInterval(Set<TaskTreeDataNode> tasks, DateInterval interval)
    {
        SortedSet<TaskTreeDataNode> withoutDate = new TreeSet<>(taskOrder);
        for (TaskTreeDataNode state : tasks)
        {
            // Tasks without a maturity range are left out here even though effectiveDate would map
            // them to today. They appear only in the "ohne Fälligkeit" section, never in a dated
            // one.
            if (!state.getMaturityDayRange().isNIL() && interval.contains(effectiveDate(state)))
            {
                withoutDate.add(state);
            }
        }
        return withoutDate;
    }

    /**
     * Adds a section to the document, with a certain unit.
     * 
     * @param document - the media document message
     * @param taskStates - the tasks in the time span
     * @param taskToBranchMap - the paths of the tasks
     * @param title - the unit for the tasks
     * @param dataFormatContext - the context information to use for the paragraphs and cells
     * @param overdue - if the table should swow the cell as overdue
     */
    private void addSection(MediaDocument document, Set<TaskTreeDataNode> taskStates, Map<TaskTreeDataNode, String> taskToBranchMap,
        @NotNull Data title, boolean overdue, final DataFormatContext dataFormatContext)
    {
        // Empty sections add neither a headline nor a table, so the mail shows only the time spans
        // that have tasks.
        if (taskStates.isEmpty())
        {
            return;
        }

        // The headline reads as title and count, for example "Heute (3):".
        final TextContent titleText =
            new TextContent(UIText.textGlobal("%1 (%2):").param("%1", title).param("%2", taskStates.size()).build(), dataFormatContext);

        document.addBlock(new ParagraphBlock("p_headline_paragraph", titleText));
        document.addBlock(buildTable(taskStates, taskToBranchMap, overdue, dataFormatContext));
    }

    /**
     * Builds the table needed for the mail document.
     * 
     * @param taskStates - the tasks in the time span
     * @param taskToBranchMap - the paths of the tasks
     * @param overdue - if the table should swow the cell as overdue
     * @param dataFormatContext - the context information to use for the paragraphs and cells
     * @return the media block
     */
    private MediaBlock buildTable(Set<TaskTreeDataNode> taskStates, Map<TaskTreeDataNode, String> taskToBranchMap, boolean overdue,
        final DataFormatContext dataFormatContext)
    {
        TableBlock table = new TableBlock((byte) 2);

        TableRowBlock headerRow = new TableRowBlock();
        headerRow.addTableDataBlock(new TableDataBlock(true, UIText.DE("Projekt"), dataFormatContext));
        headerRow.addTableDataBlock(new TableDataBlock(true, UIText.DE("Aufgabe"), dataFormatContext));
        headerRow.addTableDataBlock(new TableDataBlock(true, UIText.DE("Fälligkeit"), dataFormatContext));
        table.addTableRow(headerRow);

        // Row order follows the set's iteration order. The sets built by the filters are sorted by
        // taskOrder.
        for (TaskTreeDataNode taskState : taskStates)
        {
            TableRowBlock dataRow = new TableRowBlock();
            // The path comes from the map filled in findTasksForUser. Every task passed here is a
            // key of that map.
            dataRow.addTableDataBlock(createTextCell(taskToBranchMap.get(taskState)));
            dataRow.addTableDataBlock(createTaskCell(taskState, dataFormatContext));
            dataRow.addTableDataBlock(createDueCell(taskState, overdue, dataFormatContext));

            table.addTableRow(dataRow);
        }
        return table;
    }

    /**
     * Builds a {@link TableDataBlock} containing the given text.
     * 
     * @param text - the text that should be displayed in the cell - the string is not given formatted, only the content
     * @return the table data block
     */
    private TableDataBlock createTextCell(String text)
    {
        return new TableDataBlock(text);
    }

    /**
     * Builds a {@link TableDataBlock} containing a priority icon, and a hyperlink to the task.
     * 
     * @param taskState - the task
     * @param dataFormatContext - the context information to use for the paragraphs and cells
     * @return the table data block
     */
    private TableDataBlock createTaskCell(TaskTreeDataNode taskState, final DataFormatContext dataFormatContext)
    {
        final ParagraphBlock paragraph = new ParagraphBlock("p_cell_paragraph");

        // priority icon
        Symbol priority = taskState.getPrioritySymbol();
        // EMPTY_16 stands for "no priority", so no icon is added and the link starts the cell.
        if (!Symbol.EMPTY_16.equals(priority))
        {
            paragraph.addContent(new ObjectContent(new MediaDocumentSymbol(-1, priority, false)));
        }

        // hyperlink for object
        InternalURL url = InternalURL.create(taskState.getObjectID());
        // The link carries the model key of the current database, so it opens the task in that
        // database.
        url.put("db", DatabaseAccess.current().getModelKey().toString());

        // append additional information for milestones, tasks do not have an action name
        if (taskState instanceof TaskMilestoneTreeDataNode)
        {
            TaskMilestoneTreeDataNode milestoneDataNode = (TaskMilestoneTreeDataNode) taskState;
            paragraph.addContent(new HyperlinkContent(
                DisplayDataFormatContextManager.toDisplayString(milestoneDataNode.getNameData(), dataFormatContext),
                url.toMediaDocumentHyperlink().getHref()));
            paragraph.addContent(new TextContent(milestoneDataNode.getActionNameSuffix(), dataFormatContext));
        }
        else
        {
            paragraph.addContent(new HyperlinkContent(DisplayDataFormatContextManager.toDisplayString(taskState.getNameData(), dataFormatContext),
                url.toMediaDocumentHyperlink().getHref()));
        }

        return new TableDataBlock(paragraph);
    }

    /**
     * Creates the cell for the column of due date, displaying an icon if it's overdue.
     * 
     * @param taskState - the task
     * @param overdue - if the status should be overdue
     * @param dataFormatContext - the context information to use for the paragraphs and cells
     * @return the cell for the due date
     */
    private TableDataBlock createDueCell(TaskTreeDataNode taskState, boolean overdue, final DataFormatContext dataFormatContext)
    {
        final ParagraphBlock paragraph = new ParagraphBlock("p_cell_paragraph");

        // Undated tasks show "ohne" and never get the overdue marker, even if overdue is set.
        if (taskState.getMaturityDayRange().isNIL())
        {
            paragraph.addContent(new TextContent(UIText.DE("ohne")));
        }
        else
        {
            String styleID = MediaDocumentSource.ID_C_NORMAL;
            // Overdue sections prefix the date with a warning symbol and switch its style from
            // normal to "c_warning".
            if (overdue)
            {
                paragraph.addContent(new ObjectContent(new MediaDocumentSymbol(-1, Symbol.TASK_OVEWDUE_16, false)));
                styleID = "c_warning";
            }
            paragraph.addContent(new TextContent(taskState.getDueDay(), styleID, dataFormatContext));
        }

        return new TableDataBlock(paragraph);
    }

    /**
     * A node filter to filter the tasks with the assigned users or groups.
     * 
     */
    public static class AssignedNodeFilter implements NodeFilter
    {
        private User user;

        public AssignedNodeFilter(User user)
        {
            this.user = user;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isValid(Node node)
        {
            // Without a user nothing matches, so the iterator yields no nodes.
            if (user == null)
            {
                return false;
            }
            // Only task nodes can be assigned. Every other node type is rejected.
            if (!(node instanceof TaskNode))
            {
                return false;
            }

            TaskNode taskNode = (TaskNode) node;
            return isAssignedTo(taskNode);
        }

        /**
         * Checks if the {@link TaskNode} has assigned the user directly or through a user group.
         *
         * @param taskNode the {@link TaskNode}
         * @return true if the user is assigned directly or through a user group
         */
        private boolean isAssignedTo(TaskNode taskNode)
        {
            List<PermissionHolder> assignedUsersAndGroups = taskNode.getAssignedUsersAndGroups();
            for (PermissionHolder permissionHolder : assignedUsersAndGroups)
            {
                // direct assignment
                if (user.equals(permissionHolder))
                {
                    return true;
                }
                // assignment via the user group
                else if (permissionHolder instanceof UserGroup)
                {
                    UserGroup userGroup = (UserGroup) permissionHolder;
                    // Group assignment counts only if the user is among the group's transitive
                    // active users, so membership through nested groups also matches.
                    if (userGroup.getTransitiveActiveUsers().contains(user))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
