// Stand-in for the maker's library com.calnolio.common: HelpTopicDescriptionElementWrapper, kept in memory.
package com.calnolio.common.dom.script.elements;

public class HelpTopicDescriptionElementWrapper {
}
