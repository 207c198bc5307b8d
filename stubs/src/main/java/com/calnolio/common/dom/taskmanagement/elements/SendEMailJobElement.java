// Stand-in for the maker's library com.calnolio.common: the kind SendEMailJobElement of SendMessageJobElement, which the project tells apart by its type; nothing of its own.
package com.calnolio.common.dom.taskmanagement.elements;

public class SendEMailJobElement extends SendMessageJobElement {
}
