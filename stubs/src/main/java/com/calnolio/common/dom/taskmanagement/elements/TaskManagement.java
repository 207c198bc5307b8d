// Stand-in for the maker's library com.calnolio.common: the root of a task management DOM: the job execution groups and the connections (created empty), texts in German.
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMLanguage;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

public class TaskManagement extends AbstractDOMRootNode {

	/** The DOM format version written with the file. */
	public static final String FORMAT_VERSION = "1";

	/** A new task management has one exclusive execution group (jobs run one after the other) and no connections. */
	public TaskManagement() {
		JobExecutionGroupRootElement groups = new JobExecutionGroupRootElement();
		groups.addAttributeMapValue(null, "label", getSelectedLanguage().getID(), "Ausführungsgruppen");
		JobExecutionGroupElement exclusive = new JobExecutionGroupElement();
		exclusive.setValue(null, "type", com.calnolio.common.dom.taskmanagement.JobExecutionGroupType.EXCLUSIVE);
		exclusive.addAttributeMapValue(null, "label", getSelectedLanguage().getID(), "Exklusive Ausführungsgruppe");
		groups.addChild(null, exclusive);
		addChild(null, groups);
		ConnectionRootElement connections = new ConnectionRootElement();
		connections.addAttributeMapValue(null, "label", getSelectedLanguage().getID(), "Verbindungen");
		addChild(null, connections);
	}

	public DOMLanguage getSelectedLanguage() {
		return DOMLanguage.GERMAN;
	}

	public JobExecutionGroupRootElement getExecutionGroupRootElement() {
		return child(JobExecutionGroupRootElement.class);
	}

	public ConnectionRootElement getConnectionRootElement() {
		return child(ConnectionRootElement.class);
	}

	public String getLeastAvailableVersion() {
		return FORMAT_VERSION;
	}

	/** The first child of the type (a loaded DOM may have it anywhere among the children). */
	private <T extends AbstractDOMNode> T child(Class<T> type) {
		for (AbstractDOMNode node : getChildren()) {
			if (type.isInstance(node)) {
				return type.cast(node);
			}
		}
		return null;
	}
}
