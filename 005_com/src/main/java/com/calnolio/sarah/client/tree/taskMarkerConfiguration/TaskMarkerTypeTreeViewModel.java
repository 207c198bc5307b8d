/*
 * Builds a fixed, read-only tree of task marker types for a one-column tree table. A bold root
 * holds the fixed-holiday node first, then a dashed folder of seven weekday nodes and a dashed
 * folder of fourteen floating-holiday nodes. All nodes are static, so every instance shares them,
 * and the navigation methods compare nodes by identity. nodeFor maps a marker container back to
 * its node, first by class and then by weekday or holiday type.
 */
package com.calnolio.sarah.client.tree.taskMarkerConfiguration;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FixHolidayTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FloatingHolidayTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.WeekdayTaskMarkerContainer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/** This class is (part of) the TreeModel for the list of available marker types. */
public class TaskMarkerTypeTreeViewModel extends AbstractLNTreeTableViewModel {

	/**
	 * Grouping node with no symbol, whose bold flag picks between the bold standard folder format
	 * and the dashed folder format.
	 */
	private static class FolderNode implements FormatableNode {
		private final UIText label;
		private final boolean bold;

		private FolderNode(@NotNull UIText label, boolean bold) {
			this.label = label;
			this.bold = bold;
		}

		@NotNull
		public Symbol getSymbol() {
			return Symbol.NIL;
		}

		@Override
		public String toString() {
			// Renders the label through the display format context.
			return DisplayDataFormatContextManager.toDisplayString((Data) label);
		}

		public int getRowFormatID() {
			return bold ? Resources.FORMAT_FOLDER_4_STANDARD_BOLD : Resources.FORMAT_FOLDER_5_DASHED;
		}
	}

	/**
	 * Root of the tree, handed to the superclass in the constructor; the only bold folder.
	 */
	private static final FolderNode allTypesNode = new FolderNode(UIText.DE("Alle Typen"), true);
	private static final FolderNode weekdayFolder = new FolderNode(UIText.DE("Wochentage"), false);
	private static final FolderNode calculatedFolder = new FolderNode(UIText.DE("Variable Feiertage"), false);

	/**
	 * One node stands for every fixed holiday, so it hangs directly under the root with no folder.
	 */
	private static final TaskMarkerTypeNode fixHolidayNode = TaskMarkerTypeNode.createFixHolidayNode();

	/**
	 * List order fixes the child indices under weekdayFolder: getChild uses get(index) and
	 * getIndexOfChild uses indexOf, so index 0 is Monday and index 6 is Sunday.
	 */
	private static final List<TaskMarkerTypeNode> weekdayNodes = Arrays.asList(
			 TaskMarkerTypeNode.createWeekdayNode(Calendar.MONDAY),
			 TaskMarkerTypeNode.createWeekdayNode(Calendar.TUESDAY),
			 TaskMarkerTypeNode.createWeekdayNode(Calendar.WEDNESDAY),
			 TaskMarkerTypeNode.createWeekdayNode(Calendar.THURSDAY),
			 TaskMarkerTypeNode.createWeekdayNode(Calendar.FRIDAY),
			 TaskMarkerTypeNode.createWeekdayNode(Calendar.SATURDAY),
			 TaskMarkerTypeNode.createWeekdayNode(Calendar.SUNDAY)
	);

	/**
	 * Order here is the display order under calculatedFolder, and the size of 14 is what
	 * getChildCount reports for that folder.
	 */
	private static final List<TaskMarkerTypeNode> floatingHolidayNodes = Arrays.asList(
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.SKIRT_CARNIVAL),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.ROSE_MONDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.CARNIVAL_TUESDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.ASHTRAY_WEDNESDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.HOLY_THURSDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.GOOD_FRIDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.EASTER_SATURDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.EASTER_SUNDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.EASTER_MONDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.ASCENSION_DAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.WHIT_SUNDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.WHIT_MONDAY),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.CORPUS_CHRISTI),
			TaskMarkerTypeNode.createFloatingHolidayNode(FloatingHolidayTaskMarkerContainer.Type.PENANCE_DAY)
	);

	public TaskMarkerTypeTreeViewModel() {
		super(allTypesNode);
	}

	/**
	 * Every edit is rejected, which keeps the tree read-only.
	 */
	protected boolean setDataItem(Object node, int column, Object value) {
		return false;
	}

	@Override
	public Object getParent(Object item) {
		if (item instanceof TaskMarkerTypeNode) {
			TaskMarkerTypeNode typeNode = (TaskMarkerTypeNode) item;
			// The weekday check runs first; a type node that is neither weekday nor calculated,
			// such as the fixed-holiday node, sits directly under the root.
			if (typeNode.isWeekdayHoliday()) {
				return weekdayFolder;
			} else if (typeNode.isCalculatedHoliday()) {
				return calculatedFolder;
			} else {
				return allTypesNode;
			}
		} else if (item == weekdayFolder ||
				item == calculatedFolder){
			return allTypesNode;
		} else {
			// The root and any object outside this tree have no parent.
			return null;
		}
	}

	@Override
	public Object getChild(Object parent, int index) {
		// Identity comparison works because every node is a static singleton.
		if (parent == allTypesNode) {
			if (index == 0) {
				return fixHolidayNode;
			} else if (index == 1) {
				return weekdayFolder;
			} else if (index == 2) {
				return calculatedFolder;
			} else {
				// An index past 2 under the root gives null, while a bad index under either folder
				// makes list.get throw IndexOutOfBoundsException.
				return null;
			}
		} else if (parent == weekdayFolder) {
			return weekdayNodes.get(index);
		} else if (parent == calculatedFolder) {
			return floatingHolidayNodes.get(index);
		} else {
			return null;
		}
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent == allTypesNode) {
			// Must stay in step with the three cases in getChild and getIndexOfChild.
			return 3;
		} else if (parent == weekdayFolder) {
			return weekdayNodes.size();
		} else if (parent == calculatedFolder) {
			return floatingHolidayNodes.size();
		} else {
			return 0;
		}
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == allTypesNode) {
			if (child == fixHolidayNode) {
				return 0;
			} else if (child == weekdayFolder) {
				return 1;
			} else if (child == calculatedFolder) {
				return 2;
			} else {
				// Returns -1 for any unknown child, matching what indexOf returns for the folders.
				return -1;
			}
		} else if (parent == weekdayFolder) {
			return weekdayNodes.indexOf(child);
		} else if (parent == calculatedFolder) {
			return floatingHolidayNodes.indexOf(child);
		} else {
			return -1;
		}
	}

	public boolean isLeaf(Object node) {
		// Leaf status comes from the child count, so type nodes and unknown objects are leaves and
		// only the three folders expand.
		return getChildCount(node) == 0;
	}

	// dataModel methods -----------------

	@Override
	public Object getDataItem(Object node, int column) {
		// The node itself is the value of the single column, so its rendering comes from the node
		// object.
		return node;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getColumnLabelRowCount() {
		// With zero label rows, getColumnLabel below is not expected to be called, and it throws
		// if it is.
		return 0;
	}

	@Override
	public Object getColumnLabel(int row, int column) {
		throw new UnsupportedOperationException("no labels in this section!");
	}

	/**
	 * Returns the shared tree node for a container, so each fixed-holiday container maps to the
	 * single fixHolidayNode.
	 */
	TaskMarkerTypeNode nodeFor(AbstractTaskMarkerContainer markerContainer) {
		if (markerContainer instanceof FixHolidayTaskMarkerContainer) {
			return fixHolidayNode;
		} else if (markerContainer instanceof WeekdayTaskMarkerContainer) {
			WeekdayTaskMarkerContainer weekdayMarker = (WeekdayTaskMarkerContainer) markerContainer;
			for (TaskMarkerTypeNode taskMarkerTypeNode : weekdayNodes) {
				// Assumes each weekday node holds a WeekdayTaskMarkerContainer; a container whose
				// day equals that of the third node gets that node back.
				if (((WeekdayTaskMarkerContainer) taskMarkerTypeNode.getMarkerContainer()).getDayInWeek() ==
						weekdayMarker.getDayInWeek()) return taskMarkerTypeNode;
			}
			// A day matching none of the seven nodes throws.
			throw new IllegalArgumentException("snh: unknown dayInWeekValue: " + weekdayMarker.getDayInWeek());
		} else if (markerContainer instanceof FloatingHolidayTaskMarkerContainer) {
			FloatingHolidayTaskMarkerContainer calcContainer = (FloatingHolidayTaskMarkerContainer) markerContainer;
			for (TaskMarkerTypeNode taskMarkerTypeNode : floatingHolidayNodes) {
				// Holiday types are compared by identity, so each type must appear exactly once in
				// floatingHolidayNodes for the match to be unique.
				if (((FloatingHolidayTaskMarkerContainer) taskMarkerTypeNode.getMarkerContainer()).getType() ==
						calcContainer.getType()) return taskMarkerTypeNode;
			}
			throw new IllegalArgumentException("snh: unknown type: " + calcContainer.getType());
		} else {
			// Any other container subclass is rejected.
			throw new IllegalArgumentException("snh: unknown markerContainer: " + markerContainer.getClass());
		}
	}
}
