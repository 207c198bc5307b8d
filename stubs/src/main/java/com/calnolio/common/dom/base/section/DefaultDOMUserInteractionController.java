// Stand-in for the maker's library com.calnolio.common: DefaultDOMUserInteractionController with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public class DefaultDOMUserInteractionController {

	public static final String DEFAULT_NODE_LIST_BUILDER = "DEFAULT_NODE_LIST_BUILDER";

	public DefaultDOMUserInteractionController(com.calnolio.common.dom.base.section.DOMExplorerDetailSection a0, java.lang.String a1, com.calnolio.common.dom.taskmanagement.TaskManagementEditorUserActions a2) {
	}
}
