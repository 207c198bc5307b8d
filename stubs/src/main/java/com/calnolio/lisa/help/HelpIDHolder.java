// Stand-in for the maker's library com.calnolio.lisa.help: an object that names its help topic.
package com.calnolio.lisa.help;

public interface HelpIDHolder  {

	HelpID getHelpID();
}
