// Stand-in for the maker's library com.calnolio.lisa.help: a plain stand-in of the UI framework.
package com.calnolio.lisa.help;

public class HelpTopicRootImpl  {
}
