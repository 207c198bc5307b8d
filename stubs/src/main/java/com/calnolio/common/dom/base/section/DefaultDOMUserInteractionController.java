// Stand-in for the maker's library com.calnolio.common: what the user may do with an element in the DOM editor's tree: add the elements its kind takes (as the server reads a task management: groups, job maps, jobs, connections), or remove it.
package com.calnolio.common.dom.base.section;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taskmanagement.elements.*;

public class DefaultDOMUserInteractionController {

	public static final String DEFAULT_NODE_LIST_BUILDER = "DEFAULT_NODE_LIST_BUILDER";

	/** The elements a job map takes, with their names. */
	private static final Map<Class<? extends AbstractDOMNode>, String> JOBS = new LinkedHashMap<>();
	static {
		JOBS.put(BackupJobElement.class, "Datensicherung");
		JOBS.put(RDBMSExportJobElement.class, RDBMSExportJobElement.ELEMENT_NAME);
		JOBS.put(ImdbOptimizationJobElement.class, "Datenbanken optimieren");
		JOBS.put(ExecuteObjectsJobElement.class, "Objekte ausführen");
		JOBS.put(SendEMailJobElement.class, "E-Mail senden");
		JOBS.put(SendMessageJobElement.class, "Nachricht senden");
		JOBS.put(SendMyTasksJobElement.class, SendMyTasksJobElement.ELEMENT_NAME);
		JOBS.put(SendReminderJobElement.class, SendReminderJobElement.ELEMENT_NAME);
		JOBS.put(DelayedExecutionJobElement.class, DelayedExecutionJobElement.ELEMENT_NAME);
		JOBS.put(LNInternalJobElement.class, LNInternalJobElement.ELEMENT_NAME);
		JOBS.put(RestartJobElement.class, "Server neu starten");
		JOBS.put(ShutdownJobElement.class, "Server beenden");
		JOBS.put(DummyJobElement.class, "Leerer Job");
	}

	private final DOMExplorerDetailSection section;
	private DOMExplorerViewModel viewModel;

	public DefaultDOMUserInteractionController(com.calnolio.common.dom.base.section.DOMExplorerDetailSection section, java.lang.String nodeListBuilder, com.calnolio.common.dom.taskmanagement.TaskManagementEditorUserActions validator) {
		this.section = section;
	}

	void setViewModel(DOMExplorerViewModel viewModel) {
		this.viewModel = viewModel;
	}

	/** The kinds of element the element takes as children, with their names. */
	public static Map<Class<? extends AbstractDOMNode>, String> childTypes(AbstractDOMNode parent) {
		if (parent instanceof JobExecutionGroupRootElement) {
			return Map.of(JobExecutionGroupElement.class, "Ausführungsgruppe");
		} else if (parent instanceof JobExecutionGroupElement || parent instanceof JobMapFolderElement) {
			return Map.of(JobMapElement.class, "Job-Mappe");
		} else if (parent instanceof JobMapElement || parent instanceof JobFolderElement) {
			return JOBS;
		} else if (parent instanceof ConnectionRootElement || parent instanceof ConnectionFolderElement) {
			return Map.of(ConnectionElement.class, "Verbindung");
		}
		return Map.of();
	}

	/** The menu of the element: "Neu: ..." for each kind it takes, and "Löschen" for all but the DOM's root and its top folders. */
	JPopupMenu createPopupMenu(AbstractDOMNode node) {
		JPopupMenu menu = new JPopupMenu();
		for (Map.Entry<Class<? extends AbstractDOMNode>, String> type : childTypes(node).entrySet()) {
			JMenuItem item = new JMenuItem("Neu: " + type.getValue());
			item.addActionListener(event -> add(node, type.getKey(), type.getValue()));
			menu.add(item);
		}
		if (!(node instanceof AbstractDOMRootNode) && !(node.getParent() instanceof AbstractDOMRootNode)) {
			JMenuItem remove = new JMenuItem("Löschen");
			remove.addActionListener(event -> remove(node));
			menu.add(remove);
		}
		return menu;
	}

	/** Adds a new element of the kind, named as the kind, and selects it. */
	AbstractDOMNode add(AbstractDOMNode parent, Class<? extends AbstractDOMNode> type, String name) {
		AbstractDOMNode child;
		try {
			child = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + type.getName(), e);
		}
		child.addAttributeMapValue(null, "label", "de", name);
		parent.addChild(null, child);
		viewModel.fireStructureChanged(parent);
		section.markChanged();
		section.select(child);
		return child;
	}

	private void remove(AbstractDOMNode node) {
		if (JOptionPane.showConfirmDialog(section, "'" + node + "' löschen?", "Löschen", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		AbstractDOMNode parent = node.getParent();
		parent.removeChild(null, node);
		viewModel.fireStructureChanged(parent);
		section.markChanged();
		section.select(parent);
	}
}
