// Stand-in for the maker's library com.calnolio.common: the type HelpTopicDescriptionNodeWrapper, which the project only names (no member of it is called).
package com.calnolio.common.ide.nodes.documentation;

public class HelpTopicDescriptionNodeWrapper {
}
