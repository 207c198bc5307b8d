// Stand-in for the maker's library com.calnolio.singleinstance: SingleInstanceListener, kept in memory.
package com.calnolio.singleinstance;

public class SingleInstanceListener {
}
