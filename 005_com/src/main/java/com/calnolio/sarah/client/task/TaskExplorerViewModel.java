package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.TaskViewConfig;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.time.DeviantYear;
import com.calnolio.lisa.time.LisaTimeUtil;
import com.calnolio.lisa.time.Period;
import com.calnolio.lisa.time.PeriodFactory;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.FormattedObject;
import com.calnolio.lisa.widgets.table.LNCellImage;
import com.calnolio.lisa.widgets.treetable.ColumnLabelRow;
import com.calnolio.lisa.widgets.treetable.ColumnRange;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.lisa.widgets.treetable.TreePathRange;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.TaskDayMarkerDelegatingDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.ListDataModel;
import com.calnolio.sarah.shared.datamodel.ListDataModelEvent;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;
import com.calnolio.sarah.shared.datamodel.task.TaskDayMarkerDataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerCollectionContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.period.Months;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.Month;
import ln.base_data.time.point.MonthDay;
import ln.base_data.time.point.MonthOfYear;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/** 
 * ViewModel for a Task-Explorer
 **/
public class TaskExplorerViewModel extends ExplorerTreeViewModel {
	/**
	 * View type: Project view
	 **/
	public static final byte PROJECT_VIEW_TYPE = 0;
	/**
	 * View type: Tasks assigned to the current user
	 **/
	public static final byte MY_ASSIGNED_VIEW_TYPE = 1;
	/**
	 * View type: Tasks which the current user watches (overwatch tasks)
	 **/
	public static final byte MY_WATCHES_VIEW_TYPE = 2;
	/**
	 * View type: Tasks assigned to a specified user
	 **/
	public static final byte TASKS_OF_USERS_VIEW_TYPE = 3;
	
	/**
	 * Sort type: due date
	 **/
	private static final byte SORT_TYPE_DUE_DATE = 0;
	/**
	 * Sort type: project
	 **/
	private static final byte SORT_TYPE_PROJECT = 1;
	
	/**
	 * Ties on the due day fall back to the node's own ordering. Without this, the TreeSet would
	 * drop a second task due on the same day.
	 */
	private static final Comparator<TaskTreeDataNode> DUE_DAY_COMPARATOR = (o1, o2) -> {
		final int result = o1.getDueDay().compareTo(o2.getDueDay());
		return result != 0 ? result : o1.compareTo(o2);
	};
	
	private static long nextFolderNodeId = -2;
	

	/**
	 * Represents folder-keys which decide to which {@link ConfigurableTaskFolderNode} a {@link TaskTreeDataNode} has to be added.
	 **/
	private static class FolderKey implements Comparable {
		private boolean done;
		private boolean hasDueDate;
		private @NotNull DateInterval dayRange = DateInterval.NIL;

		/**
		 * Constructor.
		 * @param dueDay date of folder-key
		 **/
		public FolderKey(boolean done, boolean hasDueDate, @NotNull Date dueDay) {
			super();
			this.done = done;
			this.hasDueDate = hasDueDate;
			if (!done) {
				dayRange = computeDayRange(dueDay);
			}
		}
		
		
		/**
		 * Maps a due day to the bucket interval of its folder. Every due day in the same bucket
		 * yields the same interval, and so the same key. Relative to today: -1 gives [today-1], 0
		 * gives [today], +1 gives [today+1]. An earlier day in today's week gives [week start,
		 * today-2]. A later day in this week gives [today+1, week end]. A day in next week gives
		 * that whole week. This or next month gives the whole month, and anything else gives the
		 * whole calendar year of the due day.
		 */
		private DateInterval computeDayRange(Date dueDay) {
			final int diff = daysFromToday(dueDay);
			final Date today = Date.today();
			final Month thisMonth = Month.valueOf(today.getYear(), today.getMonth());
			final DateInterval thisWeek = TimeUtil.createDateIntervalOfCurrentWeek(dueDay);
			final DateInterval prevWeek = TimeUtil.createDateIntervalOfCurrentWeek(today.add(Days.valueOf(-14)));
			final Date last2Weeks = prevWeek.getEnd();

			// Overdue before last week
			if (diff < -1 && !dueDay.isAfter(last2Weeks)) {
				return DateInterval.valueOf(Date.FIRST, last2Weeks);
			}
			// Overdue in last week
			if (diff < -1 && thisWeek.contains(today.add(Days.valueOf(-7)))) {
				if (today.add(Days.valueOf(-2)).isBefore(thisWeek.getEnd())) {
					return DateInterval.valueOf(thisWeek.getStart(), today.add(Days.valueOf(-2)));
				}
				return thisWeek;
			}
			// Overdue in the current week
			if (diff < -1 && thisWeek.contains(today)) {
				return DateInterval.valueOf(thisWeek.getStart(), today.add(Days.valueOf(-2)));
			}
			// Yesterday
			if (diff == -1) return DateInterval.valueOf(today.add(Days.valueOf(-1)));
			// Today
			if (diff == 0) return DateInterval.valueOf(today);
			// Tomorrow
			if (diff == 1) return DateInterval.valueOf(today.add(Days.valueOf(1)));
			// If it is this week
			if (thisWeek.contains(today)) {
				return DateInterval.valueOf(today.add(Days.valueOf(1)), thisWeek.getEnd());
			}
			// If it is next week
			if (thisWeek.contains(today.add(Days.valueOf(7)))) {
				return thisWeek;
			}

			if (thisMonth.contains(dueDay) || ((Month) (Object) thisMonth.add(Months.valueOf(1))).contains(dueDay)) {
				return (DateInterval) DateInterval.TYPE.convert((Data) Month.valueOf(dueDay.getYear(), dueDay.getMonth()));
			}
			else {
				return DateInterval.valueOf(TimeUtil.createDate(dueDay.getYear(), MonthDay.FIRST), TimeUtil.createDate(dueDay.getYear(), MonthDay.LAST));
			}
		}

		public boolean isOverdueThisOrLastWeek() {
			if (!dayRange.isNIL()) {
				// True for any bucket that has already ended, other than the open-ended one
				// starting at Date.FIRST. This includes the yesterday bucket.
				if (dayRange.getEnd().isBefore(Date.today()) && !Util.equals(dayRange.getStart(), Date.FIRST)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int compareTo(Object obj) {
			FolderKey folderKey = (FolderKey)obj;

			// TreeMap lookups use this method, not equals. All done keys compare equal, and so do
			// all active keys without a due date. Each of these groups therefore always shares a
			// single folder, whatever its dayRange or hasDueDate.
			if (done && !folderKey.done) return -1;
			if (done &&  folderKey.done) return 0;
			if (!done &&  folderKey.done) return 1;
			
			// Tasks without due dates are displayed as last, if active.
			if (hasDueDate && !folderKey.hasDueDate) return -1;
			if (!hasDueDate && !folderKey.hasDueDate) return 0;
			if (!hasDueDate && folderKey.hasDueDate) return 1;

			// Active keys with a due date are ordered by the end of their bucket, so overdue
			// folders come first. Two keys whose ranges end on the same day are treated as one
			// folder.
			return dayRange.getEnd().compareTo(folderKey.dayRange.getEnd());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof FolderKey)) return false;
			FolderKey p = (FolderKey)obj;
			if (done != p.done) return false;
			if (hasDueDate != p.hasDueDate) return false;
			if (!dayRange.equals(p.dayRange)) return false;
			return true;
		}

		@Override
		public int hashCode() {
			int hash = 31*(done ? 1 : 0) + (hasDueDate ? 1 : 0);
			hash = 31*hash + dayRange.hashCode();
			return hash;
		}
	}

	/**
	 * Folder-node in this tree model, grouping tasks by their {@link FolderKey}.
	 **/
	public class ConfigurableTaskFolderNode extends TreeDataNode {
		/**
		 * The children of this node
		 **/
		private Set<TaskTreeDataNode> children = new TreeSet<TaskTreeDataNode>(DUE_DAY_COMPARATOR);

		private boolean finished;
		private boolean hasDueDate;
		private @NotNull DateInterval dayRange;

		/**
		 * Constructor.
		 * @param key for the folder
		 **/
		public ConfigurableTaskFolderNode(FolderKey key, URIPath link) {
			// Folder ids come from a static counter that starts at -2 and only decreases, so every
			// folder node created in this process gets its own negative id. Ids are never reused,
			// even when a view model is rebuilt.
			super(nextFolderNodeId--, (NameData) Name.NIL, null, link);
			this.finished = key.done;
			this.hasDueDate = key.hasDueDate;
			this.dayRange = key.dayRange;
			// The finished check comes first because done keys have a NIL day range, which must
			// not reach daysFromToday.
			if (finished) {
				setSymbol(Symbol.createCascadingSymbol(new Symbol[]{Symbol.FOLDER_16, Symbol.SMALL_OK_16}));
			}
			else if (daysFromToday(dayRange.getEnd()) < 0) {
				setSymbol(Symbol.createCascadingSymbol(new Symbol[]{Symbol.FOLDER_16, Symbol.SMALL_WARNING_16}));
			}
			else {
				setSymbol(Symbol.FOLDER_16);
			}
		}
		/**
		 * Adds the given child-node to this node
		 **/
		public void addChild(TaskTreeDataNode child) {
			children.add(child);
		}
		
		public boolean containsChild(Object child) {
			return children.contains(child);
		}

		/**
		 * Removes all children from this node 
		 **/
		public void removeAllChildren() {
			children.clear();
		}
		
		@Override
		public @NotNull List<TreeDataNode> getChildren() {
			if (children == null) return Collections.<TreeDataNode>emptyList();
			return new ArrayList<TreeDataNode>(children);
		}

		@Override
		public int getChildCount() {
			return children.size();
		}
		
		@Override
		public int getRowFormatID() {
			if (finished) return Resources.FORMAT_FOLDER_TASK_DEFAULT;

			if (daysFromToday(dayRange.getEnd()) < 0) return Resources.FORMAT_FOLDER_TASK_OVERDUE;
			// The "today" format applies only when the bucket is exactly today.
			if (dayRange.equals(DateInterval.valueOf(Date.today()))) return Resources.FORMAT_FOLDER_TASK_TODAY;
			return Resources.FORMAT_FOLDER_TASK_DEFAULT;
		}

		/**
		 * Creates the name of the folder-node from its day range and the number of its visible children.
		 * @return the name of the folder
		 **/
		@Override
		public @NotNull NameData getNameData() {
			final UIName folderNodeName;
			if (finished) {
				folderNodeName = UIName.DE("Beendet");
			}
			else if (!hasDueDate) {
				folderNodeName = UIName.DE("Aufgaben ohne Fälligkeit");
			}
			else {
				int diff = daysFromToday(dayRange.getEnd());
				final Date today = Date.today();
				final Month thisMonth = Month.valueOf(today.getYear(), today.getMonth());
				final Period thisYear = PeriodFactory.createYear(today.getYear(), DeviantYear.calendarYear);
				if (diff < -1 && dayRange.getStart().getWeekOfYear() == today.getWeekOfYear() -1) folderNodeName = UIName.DE("Überfällig - letzte Woche");
				else if (diff < -1 && dayRange.getStart().getWeekOfYear() == today.getWeekOfYear()) folderNodeName = UIName.DE("Überfällig - diese Woche");
				else if (diff < -1 && hasOverdueFolderWithChildren()) folderNodeName = UIName.DE("Überfällig - früher");
				else if (diff < -1) folderNodeName = UIName.DE("Überfällig");

				else if (diff == -1) folderNodeName = UIName.DE("Gestern");
				else if (diff == 0) folderNodeName = UIName.DE("Heute");
				else if (diff == 1) folderNodeName = UIName.DE("Morgen");
				else if (diff <= 7 && dayRange.getEnd().getWeekOfYear() == today.getWeekOfYear()) folderNodeName = UIName.DE("Diese Woche");
				else if (diff <= 14 && dayRange.getEnd().getWeekOfYear() == today.add(Days.valueOf(7)).getWeekOfYear()) folderNodeName = UIName.DE("Nächste Woche");

				else if (thisMonth.contains(dayRange)) folderNodeName = UIName.DE("Dieser Monat");

				else if (((Month) (Object) thisMonth.add(Months.valueOf(1))).contains(dayRange)) folderNodeName = UIName.DE("Nächster Monat");

				else if (thisYear.contains(LisaTimeUtil.toDayRange(dayRange))) folderNodeName = UIName.DE("Dieses Jahr");

				else folderNodeName = UIName.GLOBAL(LisaTimeUtil.dateToLisaDay(dayRange.getStart()).toMonth().getYear() +"");
			}
			
			// The count counts only visible children, so the label matches the rows shown, e.g.
			// "Morgen (2)".
			return (NameData) UIName.nameGlobal("%1 (%2)").param("%1", (Data) folderNodeName).param("%2", (Data) Int32.valueOf(filterVisibleNodes(getChildren()).size())).build();
		}

		@Override
		public String getName() {
			return DisplayDataFormatContextManager.toDisplayString(getNameData());
		}
	}

	/**
	 * Cache for model-nodes
	 **/
	private final TaskExplorerRowObjectCache rowObjectCache;
	
	/**
	 * The task column manager
	 **/
	private final TaskColumnManager columnManager;
	
	/**
	 * List of task-states which are shown. They depend on the settings of the user.
	 **/
	private List taskStates;
	
	/**
	 * Map containing all Folder-Nodes
	 **/
	private Map<FolderKey, ConfigurableTaskFolderNode> folderNodes = new TreeMap<FolderKey, ConfigurableTaskFolderNode>();
	
	private byte sortType;
	/**
	 * View type of this view. One of {@link #PROJECT_VIEW_TYPE}, {@link #MY_ASSIGNED_VIEW_TYPE}, {@link #MY_WATCHES_VIEW_TYPE} or {@link #TASKS_OF_USERS_VIEW_TYPE}.
	 **/
	private final byte viewType;
	
	/**
	 * The assigned user of this view. If this view shows the tasks of the current user, this is {@code null}.
	 **/
	private IdentifiableView assignedUser;

	private final Explorer explorer;
	
	private boolean sectionActive;

	/**
	 * Data model containing the task marker data (for the columns)
	 **/
	private ListDataModel<AbstractTaskMarkerCollectionContainer> markerContainers;

	/**
	 * Listener for changes of the view-configuration
	 **/
	private PropertyChangeListener configListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (Util.equals("taskViewConfig", evt.getPropertyName())) {
				syncWithConfig();
			}
		}
	};

	/**
	 * Negative for past days, e.g. yesterday gives -1 and tomorrow gives 1.
	 */
	private static int daysFromToday(Date day) {
		return ((Days)Date.today().timeUntil(day)).getPeriodLength();
	}

	/**
	 * Constructor for the view of the tasks of a specified user.
	 * @param tasks data model to generate the trees from
	 * @param assignedUserId id of the user, negative if there is none
	 **/
	public TaskExplorerViewModel(TreeDataModel tasks, TaskDayMarkerDataModelGeneratorParameter markerParam, ExplorerContext context, Explorer explorer, TaskColumnManager columnManager, long assignedUserId) {
		// The delegated constructor builds the whole tree before assignedUser is set. A negative
		// id leaves assignedUser null, which selects the "no users" error text.
		this(tasks, markerParam, context, explorer, columnManager, TASKS_OF_USERS_VIEW_TYPE);
		this.assignedUser = assignedUserId < 0 ? null : accessBridge().getUser(assignedUserId); 
	}
		
	/**
	 * Constructor.
	 * @param tasks data model to generate the trees from
	 * @param viewType view type of this view
	 **/
	public TaskExplorerViewModel(TreeDataModel tasks, TaskDayMarkerDataModelGeneratorParameter markerParam, ExplorerContext context, Explorer explorer, TaskColumnManager columnManager, byte viewType) {
		super(tasks, context);
		final TaskViewConfig config = context.getAppFrameViewConfig().getTaskViewConfig();
		this.rowObjectCache = new TaskExplorerRowObjectCache(this);
		this.taskStates = config.getTaskStateList();
		this.columnManager = columnManager;
		// Only the project view honours the configured sort type; every other view always groups
		// by due day.
		this.sortType = (viewType == PROJECT_VIEW_TYPE) ? config.getSortType() : SORT_TYPE_DUE_DATE;
		this.explorer = explorer;
		this.viewType = viewType;

		// The marker containers are handed to the column manager before updateDayRange, which in
		// the project view widens the range by the column manager's marker day range.
		this.markerContainers = (ListDataModel<AbstractTaskMarkerCollectionContainer>) DataModelAccess.get(TaskDayMarkerDelegatingDataModelGenerator.class, markerParam);
		columnManager.setTaskMarkerCollectionContainers(markerContainers.getList());
		
		this.rebuildFolders();
		// Does nothing here because sectionActive is still false; sectionSelected calls it again.
		updateErrorText();
		this.updateDayRange();
		// The superclass reset avoids rebuildAll, which would read the current explorer node and
		// selection before the view is shown.
		super.fireTreeTableTotalReset();
	}

	@Override
	public void sectionSelected() {
		super.sectionSelected();
		this.sectionActive = true;
		this.updateErrorText();
		DataModelAccess.addDataModelListener(markerContainers, this);
		this.columnManager.setTaskMarkerCollectionContainers(markerContainers.getList());
		this.getContext().getAppFrameViewConfig().getPropertyChangeFacade().addPropertyChangeListener("taskViewConfig", configListener);
		// Picks up configuration changes made while the section was not selected and no listener
		// was registered.
		this.syncWithConfig();
	}

	@Override
	public void sectionDeselected() {
		super.sectionDeselected();
		this.sectionActive = false;
		DataModelAccess.removeDataModelListener(markerContainers, this);
		// Must mirror the registrations in sectionSelected so no listener outlives the visible
		// section.
		this.getContext().getAppFrameViewConfig().getPropertyChangeFacade().removePropertyChangeListener("taskViewConfig", configListener);
	}
	
	@Override
	public void dataModelChanged(DataModelEvent evt) {
		// The full rebuild regroups folders. Tree events go to the superclass. List events come
		// from the marker containers and only refresh the columns and markers.
		if (evt.getActionType() == 13) this.fireTreeTableDataChanged();
		else if (evt instanceof TreeDataModelEvent) super.dataModelChanged(evt);
		else if ((Object) evt instanceof ListDataModelEvent) {
			columnManager.setTaskMarkerCollectionContainers(markerContainers.getList());
			refreshMarkers();
		}
	}
	
	public void updateRootVisibility() {
		// The root row is only shown in the project sort, where it is the top of the project
		// hierarchy.
		explorer.setRootVisible(sortType == SORT_TYPE_PROJECT);
		final Object currentNode = explorer.getCurrentExplorerNode();
		if(currentNode == null || currentNode == getRootNode()) {
			// The first folder in key order is picked; if one exists, that is the folder of done
			// tasks.
			if(sortType == SORT_TYPE_DUE_DATE && !folderNodes.values().isEmpty()) {
				selectNode(folderNodes.values().iterator().next());
			} else if(sortType == SORT_TYPE_PROJECT) {
				selectNode(getRootNode());
			}
		}
	}
	
	/**
	 * Returns the comment of the given cell: the marker tooltip for the day label row, or the descriptions
	 * of the milestones of a task on the day of the cell.
	 * @param cell the cell
	 * @return the comment or {@code null}
	 **/
	public String getCellComment(LNTreeTableCell cell, boolean isIcon) {
		if(cell.getNode() instanceof ColumnLabelRow) {
			if(((ColumnLabelRow)cell.getNode()).getRow() == -1) {
				return columnManager.getMarkerTooltip(cell.getColumn());
			}
		}
		else if(cell.getNode() instanceof TaskTreeDataNode) {
			final List<TaskMilestoneContainer> containers = ((TaskTreeDataNode)cell.getNode()).getMilestoneContainerList(columnManager.getDay(cell.getColumn()), true);
			if(!containers.isEmpty()) {
				final StringBuilder comments = new StringBuilder();
				// Descriptions are joined with newlines, with no trailing newline.
				for(int i=0;i<containers.size();i++) {
					final TaskMilestoneContainer container = containers.get(i);
					comments.append(container.getDescription());
					if(i < containers.size() - 1) {
						comments.append('\n');
					}
				}
				return comments.toString();
			}
		}
		return null;
	}
	
	/**
	 * Returns the tooltip of the given cell.
	 * Supported is only the day label with calendar week number
	 * 
	 * @param cell the cell
	 * @return data object which will be converted to a string then used as a tooltip
	 **/
	public @NotNull Data getToolTip(LNTreeTableCell cell, boolean isIcon) {
		if(cell.getNode() instanceof ColumnLabelRow) {
			final ColumnLabelRow columnLabelRow = (ColumnLabelRow)cell.getNode();
			final Date day = columnManager.getDay(cell.getColumn());
			if(columnLabelRow.getRow() == -1 && !day.isNIL()) {
				// Only the day row of a day column has a tooltip; Text.NIL is returned otherwise,
				// never null.
				return (Data) UIText.textDE("Kalenderwoche %1").param("%1", day.getWeekOfYear()).build();
			}
		}
		return (Data) Text.NIL;
	}
	
	/**
	 * Indicates if this {@link TaskExplorerViewModel} is currently in the explorer-node sort type 'due date' 
	 * (it could be instead 'project').
	 * @return is in sort type 'due date'
	 **/
	public boolean isSortTypeDueDate() {
		return sortType == SORT_TYPE_DUE_DATE;
	}

	
	/**************************************
	 ***  Overridden TreeModel methods
	 **************************************/
	
	@Override
	public void fireTreeTableDataChanged() {
		rebuildAll();
	}

	@Override
	public void setRoot(Object root) {
		// Skips the superclass reset when the same root is set again.
		if (Util.equals(getRoot(), root)) return;
		super.setRoot(root);
	}
	
	@Override
	public void fireTreeTableTotalReset() {
		rebuildAll();
	}
	
	@Override
	public Object getParent(Object child) {
		// In the due-date sort, folders hang directly under the root. A task's parent is found by
		// scanning the folders, so the lookup costs one search per folder.
		if (sortType == SORT_TYPE_DUE_DATE && child instanceof ConfigurableTaskFolderNode) return modelRoot;
		if (sortType == SORT_TYPE_DUE_DATE && child instanceof TaskTreeDataNode) {
			for (ConfigurableTaskFolderNode node : folderNodes.values()) {
				if (node.containsChild(child)) return node;
			}
		}
		return super.getParent(child);
	}	
	
	@Override
	public Object getChild(Object node, int index) {
		// The root lists only folders with at least one visible child. getChild, getChildCount and
		// getIndexOfChild must filter the same way, or indices would not match.
		if (sortType == SORT_TYPE_DUE_DATE && node == getRootNode()) return visibleFolders().get(index);
		if (node instanceof TreeDataNode) return visibleChildren((TreeDataNode)node).get(index);
		return super.getChild(node, index);
	}

	@Override
	public int getChildCount(Object node) {
		if (sortType == SORT_TYPE_DUE_DATE && node == getRootNode()) return visibleFolders().size();
		if (node instanceof TreeDataNode) return visibleChildren((TreeDataNode)node).size();
		return super.getChildCount(node);
	}
	
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (sortType == SORT_TYPE_DUE_DATE && parent == getRootNode()) return visibleFolders().indexOf(child);
		if (parent instanceof TreeDataNode) return visibleChildren((TreeDataNode)parent).indexOf(child);
		return super.getIndexOfChild(parent, child);
	}

	@Override
	/**
	 * @return the node itself, the day data item of the row or the formatted string of the column.
	 **/
	public Object getDataItem(final Object node, final int col) {
		final TreeDataNode treeNode = (TreeDataNode)node;
		final byte columnType = columnManager.getColumnType(col);
		
		// node column
		if (columnType == 1) return node;
		// day column
		if (columnType == 3) return rowObjectOf(treeNode).getTaskDayDataItem(columnManager.getDay(col));
		// due day column
		if (columnType == 8) {
			if (node instanceof TaskTreeDataNode) return ((TaskTreeDataNode)node).getDueDayString();
			
			// Non-task rows show the earliest due day among their visible descendant tasks, or an
			// empty string if there are none.
			Set<TaskTreeDataNode> allChildren = new HashSet<>();
			fillWithAllTaskTreeDataNodeChildren(treeNode, allChildren);
			// Filtered tasks are not shown, so their due days are not shown.

			Date latestDueDay = Date.NIL;
			for (TaskTreeDataNode child : allChildren) {
				Date nextDueDay = child.getDueDay();
				if (latestDueDay.isNIL() || nextDueDay.isBefore(latestDueDay)) {
					latestDueDay = nextDueDay;
				}
			}

			return latestDueDay.isNIL() ? "" : latestDueDay.format(BaseLocaleManager.getDataFormatContext()).stringValue();
		}
		if (node instanceof TaskTreeDataNode) {
			TaskTreeDataNode taskNode = (TaskTreeDataNode)node;
			if (columnType == 4) return taskNode.getProjectName();
			else if (columnType == 5) return taskNode.getAssignedUsersString();
			else if (columnType == 6) return taskNode.getWatchersString();
		}
		return "";
	}
	
	public void userInteracted(LNTreeTableUserInteractionEvent evt) {
		if (evt.getType() == 2
				|| evt.getType() == 6) {
			
			Object selectedNode = explorer.getCurrentExplorerNode();
			// Only rows for real items toggle the detail panel: folder nodes and project folders,
			// recognised by their delegate class name, are excluded. The event is consumed only
			// when the panel is toggled.
			if (selectedNode instanceof IdentifiableView
					&& !(selectedNode instanceof ConfigurableTaskFolderNode)
					&& !((IdentifiableView) selectedNode).getDelegateClass().equals("com.calnolio.sarah.database.model.task.TaskProjectFolder")) {
					
				explorer.setDetailPanelVisible(!explorer.isDetailPanelVisible());
				explorer.requestFocus();
				evt.consume();
			}
		}
	}
	
	/**
	 * Collects recursively all children of type {@link TaskTreeDataNode} and adds them to the given set.
	 * @param root TreeDataNode to collect the children from.
	 * @param allTaskChildren set to add the found children to
	 **/
	public void fillWithAllTaskTreeDataNodeChildren(TreeDataNode root, Set<TaskTreeDataNode> allTaskChildren) {
		// Recursion stops at task nodes, so tasks nested under a task are not collected.
		for (TreeDataNode child : visibleChildren(root)) {
			if (child instanceof TaskTreeDataNode) allTaskChildren.add((TaskTreeDataNode)child);
			else fillWithAllTaskTreeDataNodeChildren(child, allTaskChildren);
		}
	}

	@Override
	public int getColumnCount() {
		return columnManager.getColumnCount();
	}
	
	@Override
	public int getColumnLabelRowCount() {
		return 2;
	}
	
	/**
	 * @return Returns (a object which converts to) the label of the specified column.
	 */
	@Override
	public Object getColumnLabel(int row, int col) {
		// The month row has no label over the leading columns that are not day columns.
		if(row < -1 && col < columnManager.getNoneDayRangeColumnCount()) {
			return null;
		}
		final byte columnType = columnManager.getColumnType(col);
		if(columnType == 3) {
			return new DayColumnLabel(columnManager.getDay(col), row);
		} else {
			return new ViewTypeLabel(columnType, viewType, assignedUser);
		}
	}
	
	@Override
	public int getColumnLabelSpanning(int row, int col) {
		// The month label on the first day of a month spans to the end of the month
		if(columnManager.getColumnType(col) == 3 && row == -2 && columnManager.getDay(col).getDay() == 1) {
			// For example, the first day of a 30-day month spans 30 columns.
			return Month.valueOf(columnManager.getDay(col).getYear(), columnManager.getDay(col).getMonth()).getLastDayOfMonth().getDay(); 
		} else {
			return 1;
		}
	}
	
	/**
	 * Stores the selected columns so that the explorer can restore the selection in this explorer later.
	 * This should be called when the selection may change (e.g. a reset occurs).
	 * @param forFilterChange if this method is called when the filter for task states changes
	 */
	public void storeSelectedColumns(boolean forFilterChange) {
		final LNTreeTableSelection selection = explorer.getTreeTable().getSelectionModel().getSelection();
		final LNTreeTableCell focusedCell = selection.getFocusedCell();
		// Without a focused cell nothing is stored, and the earlier stored columns stay in effect.
		if(focusedCell != null) {
			columnManager.setSelectedColumns(selection.getSelectedColums(), focusedCell.getColumn(), forFilterChange);
		}
	}
	
	/**
	 * Returns the view type of this view. One of {@link #PROJECT_VIEW_TYPE}, {@link #MY_ASSIGNED_VIEW_TYPE}, {@link #MY_WATCHES_VIEW_TYPE} or {@link #TASKS_OF_USERS_VIEW_TYPE}.
	 **/
	public byte getViewType() {
		return this.viewType;
	}

	/**************************************
	 ***  Internal methods
	 **************************************/

	/**
	 * Returns the visible children of the given node.
	 * It hides all TaskTreeDataNode which should not be shown, depending on the user's settings.
	 * @param node whose children should be returned.
	 * @return The visible children.
	 **/
	List<TreeDataNode> visibleChildren(TreeDataNode node) {
		return filterVisibleNodes(node.getChildren());
	}
		
	/***
	 * Clears all explorer cache and rebuilds the whole management structures.
	 */
	private void rebuildAll() {
		// The current node and column selection are captured before the cache is cleared and the
		// tree reset, because the reset loses them; selectNode restores them afterwards.
		final Object currentNode = explorer.getCurrentExplorerNode();
		storeSelectedColumns(false);
		rowObjectCache.clear();

		rebuildFolders();
		updateErrorText();
		updateDayRange();
		// Calls the superclass version on purpose: this class's override goes back into
		// rebuildAll.
		super.fireTreeTableTotalReset();
				
		selectNode(currentNode);
	}

	/**
	 * Refreshes all task markers e.g. add some in the visible day-range.
	 * It also restores the current selection.
	 */
	private void refreshMarkers() {
		// Lighter than rebuildAll: folders and the row object cache are kept, and only the day
		// columns and table are refreshed.
		final Object currentNode = explorer.getCurrentExplorerNode();
		storeSelectedColumns(false);
		updateDayRange();
		super.fireTreeTableTotalReset();
		selectNode(currentNode);
	}

	/**
	 * This method updates the day range of the day columns.
	 */
	private void updateDayRange() {
		final DateInterval currentMonth = (DateInterval) DateInterval.TYPE.convert(Month.TYPE.convert((Data) Date.today()));
		// With "display current week" on, the current month is always visible; otherwise the range
		// comes from the tasks alone, and falls back to the current month only if it stays empty.
		final DateInterval minDayRange = columnManager.isDisplayCurrentWeek() ? currentMonth : DateInterval.NIL;
		final DateInterval dayRange = expandDayRange((TreeDataNode)getRootNode(), minDayRange);
		columnManager.setDayRange(dayRange.isNIL() ? currentMonth : dayRange);
	}

	/**
	 * This method is used to recursively search for a day range for every task in the tree, so that every task is completely visible. 
	 * @param rootNode from which the children will be collected
	 * @param dayRange has to be visible
	 * @return the expanded day range
	 */
	private DateInterval expandDayRange(TreeDataNode rootNode, DateInterval dayRange) {
		for (TreeDataNode child : visibleChildren(rootNode)) {
			if (child instanceof TaskTreeDataNode) {
				TaskTreeDataNode taskChild = (TaskTreeDataNode)child;
				DateInterval childRange = ((TaskTreeDataNode)child).getMaturityDayRange();
				// Tasks without a maturity range still pull today into view.
				if (childRange.isNIL()) childRange = DateInterval.valueOf(Date.today());
				// Outside the project view, finished tasks do not expand the range
				if ((!(viewType == PROJECT_VIEW_TYPE) && taskChild.getTaskState().byteValue() == 2)) continue;
				dayRange = clampDayRange(dayRange, childRange);
			}
			else dayRange = expandDayRange(child, dayRange);
		}
		if(viewType == PROJECT_VIEW_TYPE) {
			dayRange = clampDayRange(dayRange, this.columnManager.getMarkerDayRange());
		}
		return dayRange;
	}
	/**
	 * Expand the given <code>dayRange</code> so that the newly added <code>childRange</code> is visible
	 * 
	 * @param dayRange is from other tasks
	 * @param childRange is the day range of a child task
	 * @return the expanded dayRange
	 */
	private DateInterval clampDayRange(DateInterval dayRange, DateInterval childRange) {
		if (childRange.isNIL()) {
			return dayRange;
		}
		else if (dayRange.isNIL()) {
			// An empty range becomes the child's range widened to whole months. For example, a
			// child from the 10th of one month to the 5th of the month after next gives the 1st of
			// the first month through the last day of the third.
			return DateInterval.valueOf(((DateInterval)DateInterval.TYPE.convert(Month.TYPE.convert((Data) childRange.getStart()))).getStart(),
								((DateInterval)DateInterval.TYPE.convert(Month.TYPE.convert((Data) childRange.getEnd()))).getEnd());
		}
		else {
			// The range only ever grows, and each new edge is snapped outward to a month boundary.
			if (childRange.getStart().isBefore(dayRange.getStart())) {
				dayRange = DateInterval.valueOf(((DateInterval)DateInterval.TYPE.convert(Month.TYPE.convert((Data) childRange.getStart()))).getStart(), dayRange.getEnd());
			}
			if (childRange.getEnd().isAfter(dayRange.getEnd())) {
				Date end = ((DateInterval)DateInterval.TYPE.convert(Month.TYPE.convert((Data) childRange.getEnd()))).getEnd();
				dayRange = DateInterval.valueOf(dayRange.getStart(), end);
			}
			return dayRange;
		}
	}
	
	/**
	 * Tries to select the given node or (if not visible) the original node of a milestone-node
	 **/
	private void selectNode(Object selectedNode) {
		// After a rebuild, milestone nodes may be new objects that are not in the tree, so the
		// original task is tried instead.
		TreePath path = explorer.getTreePath(selectedNode);
		if(path == null && selectedNode instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode) {
			// the milestone node is not in the tree, so try the original task node
			final TaskTreeDataNode original = ((TaskTreeDataNode.TaskMilestoneTreeDataNode)selectedNode).getOriginal();
			path = explorer.getTreePath(original);
		}
		if(path != null) {
			// The node is set first, then the stored column selection is laid onto the path this
			// model now reports for it. The focused cell is carried over from the current
			// selection.
			explorer.setCurrentExplorerNode(path, columnManager.getFocusedColumn());
			final TreePath selectedPath = getPath(path.getLastPathComponent());
			final Set<Integer> selectedColumns = columnManager.getSelectedColumns();
			final TreePathRange[] selectedCells = new TreePathRange[selectedColumns.size()];
			int i=0;
			for(Integer column : selectedColumns) {
				selectedCells[i] = new TreePathRange(selectedPath, new ColumnRange(column, column));
				i++;
			}
			final LNTreeTableCell selectedCell =explorer.getTreeTable().getSelectionModel().getSelection().getFocusedCell(); 
			explorer.getTreeTable().getSelectionModel().setSelection(new LNTreeTableSelection(selectedCells, selectedCell, selectedCell, selectedCell), true, false);
		}
	}
	
	private List<TreeDataNode> filterVisibleNodes(List<TreeDataNode> nodes) {
		List<TreeDataNode> visibleNodes = new ArrayList<TreeDataNode>(nodes.size());
		for (TreeDataNode child : nodes) {
			// The state is boxed as a Byte before the lookup, so taskStates only matches if it
			// holds Byte values. Only task nodes are filtered; every other node is always kept.
			if (child instanceof TaskTreeDataNode) if (!taskStates.contains(((TaskTreeDataNode)child).getTaskState().byteValue())) continue;
			visibleNodes.add(child);
		}
		return visibleNodes;
	}

	private List<ConfigurableTaskFolderNode> visibleFolders() {
		List<ConfigurableTaskFolderNode> visibleFolderNodes = new ArrayList<TaskExplorerViewModel.ConfigurableTaskFolderNode>();
		for (ConfigurableTaskFolderNode folderNode : folderNodes.values()) {
			if (filterVisibleNodes(folderNode.getChildren()).size() > 0) visibleFolderNodes.add(folderNode);
		}
		return visibleFolderNodes;
	}
	
	private void rebuildFolders() {
		if (sortType == SORT_TYPE_DUE_DATE) {
			// Folders persist across rebuilds and are only emptied and refilled. A recurring key
			// keeps the same folder object, and emptied folders stay in the map but are hidden by
			// visibleFolders.
			for (ConfigurableTaskFolderNode folderNode : folderNodes.values()) folderNode.removeAllChildren();
			addTasksToFolders((TreeDataNode) getRootNode());
		}
	}
	private void addTasksToFolders(TreeDataNode parent) {
		if (parent instanceof TaskTreeDataNode) {
			// Task nodes are not descended into. Each node returned by
			// createTaskMilestoneTreeDataNodes is filed on its own, by its own state and due day.
			for (TaskTreeDataNode child : (Set<TaskTreeDataNode>) (Set) ((TaskTreeDataNode)parent).createTaskMilestoneTreeDataNodes()) {
				addToFolder(child);
			}
		}
		else {
			for (TreeDataNode child : parent.getChildren()) {
				addTasksToFolders(child);
			}
		}
	}
	
	private void addToFolder(TaskTreeDataNode node) {
		boolean done = node.getTaskState().byteValue() == 2;
		boolean hasDueDate = !node.getMaturityDayRange().isNIL();
		// Whether a task is done depends only on state 2, and whether it has a due date depends on
		// its maturity range. Both feed the key, so they decide which folder the task joins.
		FolderKey key = new FolderKey(done, hasDueDate, node.getDueDay());
		ConfigurableTaskFolderNode folderNode = folderNodes.get(key);
		if (folderNode == null) {
			folderNode = new ConfigurableTaskFolderNode(key, URIPath.NIL);
			folderNodes.put(key, folderNode);
		}
		folderNode.addChild(node);
	}
	
	/**
	 * Sync the settings (view-type columns) with the user specific settings.
	 */
	private void syncWithConfig() {
		TaskViewConfig config = this.getContext().getAppFrameViewConfig().getTaskViewConfig();
		boolean rebuild = false;
		
		// Each setting is compared separately, but the tree is rebuilt at most once at the end.
		if(!Util.equals(columnManager.getConfiguredColumnTypes(), config.getConfiguredColumnsTypes())) {
			columnManager.updateVisibleColumnTypes();
			rebuild = true;
		}
		
		if(columnManager.isDisplayCurrentWeek() != config.isDisplayCurrentWeek()) {
			columnManager.updateDisplayCurrentWeek();
			rebuild = true;
		}
		
		if (!Util.equals(this.taskStates, config.getTaskStateList())) {
			this.taskStates = config.getTaskStateList();
			rebuild = true;
		}

		// The sort type can only change in the project view.
		if (viewType == PROJECT_VIEW_TYPE && sortType != config.getSortType()) {
			sortType = config.getSortType();
			rebuild = true;
		}

		
		if(rebuild) {
			// This goes through the override and does a full rebuild. Root visibility is updated
			// afterwards because the sort type may have changed.
			fireTreeTableTotalReset();
			updateRootVisibility();
		}
	}
	
	/**
	 * Updates the error text of the explorer which is shown when the view has no tasks.
	 */
	private void updateErrorText() {
		if(!sectionActive) return;
		// In the project view no error text is ever shown.
		if(viewType == PROJECT_VIEW_TYPE) {
			explorer.setErrorTextEnabled(false);
			return;
		}
		boolean emptyTree = true;
		// getChildCount counts every filed task, including ones hidden by the state filter, so a
		// tree whose tasks are all filtered out shows no error text.
		for (ConfigurableTaskFolderNode n : folderNodes.values()) {
			if (n.getChildCount() != 0) {
				emptyTree = false;
				break;
			}
		}
		if(emptyTree && viewType == MY_ASSIGNED_VIEW_TYPE) {
			explorer.setErrorText(UIText.DE("Ihnen sind keine Aufgaben zugeordnet."));
		} else if(emptyTree && viewType == MY_WATCHES_VIEW_TYPE) {
			explorer.setErrorText(UIText.DE("Ihnen sind keine Aufgaben zur Überwachung zugeordnet."));
		} else if(emptyTree && viewType == TASKS_OF_USERS_VIEW_TYPE && assignedUser != null) {
			explorer.setErrorText((UIText) (Object) UIText.textDE("Dem Benutzer '%1' sind keine Aufgaben zugeordnet.").param("%1", assignedUser.toData()).build());
		} else if(emptyTree && viewType == TASKS_OF_USERS_VIEW_TYPE) {
			explorer.setErrorText(UIText.DE("Diesem Arbeitsbereich sind keine Benutzer zugeordnet."));
		} else {
			explorer.setErrorTextEnabled(false);
		}
	}

	private boolean hasOverdueFolderWithChildren() {
		for (Map.Entry<FolderKey, ConfigurableTaskFolderNode> e : folderNodes.entrySet()) {
			if (e.getKey().isOverdueThisOrLastWeek()) {
				if (e.getValue().getChildCount() > 0) return true;
			}
		}
		return false;
	}
	
	private Object getRootNode() {
		return this.modelRoot;
	}
	
	private @NotNull TaskExplorerRowObject rowObjectOf(TreeDataNode n) {
		return rowObjectCache.getRowObject(n);
	}
	
	private static SarahAccessBridge accessBridge() {
		// Looks up the bridge with this class's own privileges, not those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) () -> SarahAccessBridge.getInstance());
	}

	/**************************************
	 ***  Accessories
	 **************************************/
	
	/**
	 * Represents a column label of a day column.
	 **/
	private static class DayColumnLabel implements FormattedObject, TaskDayDataItem {
		/**
		 * Day of the column.
		 **/
		private Date day;
		private int labelRow;
		
		public DayColumnLabel(@NotNull Date day, int labelRow) {
			this.day = day;
			this.labelRow = labelRow;
		}
		
		@Override
		public @NotNull String toString() {
			// label row -1 shows the day of month, the other row the month name
			if(labelRow == -1) {
				return "" + day.getDay();
			} else {
				return MonthOfYear.valueOf(day.getMonth()).format(UILocaleManager.getInstance().getDataFormatContext()).stringValue();
			}
		}

		public @NotNull Symbol getSymbol() {
			return Symbol.NIL;
		}

		public LNCellImage getImage() {
			return null;
		}

		@Override
		public byte getMaturityDataItemType() {
			return 4;
		}

		@Override
		public byte getMaturityBackgroundType() {
			return 6;
		}

		@Override
		public boolean isLastOfThisBackgroundType() {
			return false;
		}

		@Override
		public byte getMilestoneType() {
			return 4;
		}
	}
	
	/**
	 * Column label showing the column name, or for the node column of a user view the title of the view
	 **/
	private static class ViewTypeLabel implements FormattedObject {
		private byte columnType;
		private byte viewType;
		private IdentifiableView user;
		
		public ViewTypeLabel(byte columnType, byte viewType, IdentifiableView user) {
			this.columnType = columnType;
			this.viewType = viewType;
			this.user = user;
		}
		
		@Override
		public @NotNull String toString() {
			return DisplayDataFormatContextManager.toDisplayString((Supplier<Data>) () -> {
				if (viewType != PROJECT_VIEW_TYPE) {
					if (columnType == 1) {
						if (viewType == MY_ASSIGNED_VIEW_TYPE) {
							return (Data) UIText.DE("Meine Aufgaben");
						}
						
						if (viewType == MY_WATCHES_VIEW_TYPE) {
							return (Data) UIText.DE("Meine Überwachungen");
						}
						
						if (user != null) return (Data) UIText.textDE("Aufgaben von %1").param("%1", user.toData()).build();
					}
				}
				return (Data) TaskColumnManager.getColumnName(columnType);
			});
		}

		public @NotNull Symbol getSymbol() {
			return Symbol.NIL;
		}

		public LNCellImage getImage() {
			return null;
		}
	}
	
}
