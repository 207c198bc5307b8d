// Stand-in for the maker's library com.calnolio.common: HelpTopicDescriptionElementWrapper with the members the project calls, values held in memory.
package com.calnolio.common.dom.script.elements;

public class HelpTopicDescriptionElementWrapper {
}
