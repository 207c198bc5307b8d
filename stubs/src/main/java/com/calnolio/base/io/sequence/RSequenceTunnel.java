// Stand-in for the maker's library com.calnolio.base: RSequenceTunnel, kept in memory.
package com.calnolio.base.io.sequence;

public class RSequenceTunnel {
}
