// Stand-in for the maker's library com.calnolio.common: the type HelpTopicDescriptionElementWrapper, which the project only names (no member of it is called).
package com.calnolio.common.dom.script.elements;

public class HelpTopicDescriptionElementWrapper {
}
