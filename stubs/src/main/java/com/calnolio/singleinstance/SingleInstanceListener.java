// Stand-in for the maker's library com.calnolio.singleinstance: SingleInstanceListener with the members the project calls, values held in memory.
package com.calnolio.singleinstance;

public class SingleInstanceListener {
}
