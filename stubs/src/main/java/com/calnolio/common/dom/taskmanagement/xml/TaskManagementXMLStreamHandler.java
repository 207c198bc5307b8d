// Stand-in for the maker's library com.calnolio.common: TaskManagementXMLStreamHandler, kept in memory.
package com.calnolio.common.dom.taskmanagement.xml;

public class TaskManagementXMLStreamHandler {
}
