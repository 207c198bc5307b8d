// Stand-in for the maker's library com.calnolio.summa: SectionGenerators, kept in memory.
package com.calnolio.summa.client.misc;

public class SectionGenerators {
}
