// Stand-in for the maker's library com.calnolio.common: SendEMailJobElement, kept in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class SendEMailJobElement extends SendMessageJobElement {
}
