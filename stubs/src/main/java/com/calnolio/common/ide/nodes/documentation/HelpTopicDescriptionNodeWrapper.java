// Stand-in for the maker's library com.calnolio.common: HelpTopicDescriptionNodeWrapper with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.documentation;

public class HelpTopicDescriptionNodeWrapper {
}
