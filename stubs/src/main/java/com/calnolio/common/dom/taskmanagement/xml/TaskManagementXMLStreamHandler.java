// Stand-in for the maker's library com.calnolio.common: TaskManagementXMLStreamHandler with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.xml;

public class TaskManagementXMLStreamHandler {
}
