// Stand-in for the maker's library com.calnolio.lisa.log: TODO.
package com.calnolio.lisa.log;

public class LogAnalyzer {
}
