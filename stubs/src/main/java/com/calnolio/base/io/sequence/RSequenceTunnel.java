// Stand-in for the maker's library com.calnolio.base: RSequenceTunnel with the members the project calls, values held in memory.
package com.calnolio.base.io.sequence;

public class RSequenceTunnel {
}
