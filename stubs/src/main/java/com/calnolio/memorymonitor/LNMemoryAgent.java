// Stand-in for the maker's library com.calnolio.memorymonitor: LNMemoryAgent, kept in memory.
package com.calnolio.memorymonitor;

public class LNMemoryAgent {
}
