// Stand-in for the maker's library com.calnolio.common: HelpTopicDescriptionNodeWrapper, kept in memory.
package com.calnolio.common.ide.nodes.documentation;

public class HelpTopicDescriptionNodeWrapper {
}
