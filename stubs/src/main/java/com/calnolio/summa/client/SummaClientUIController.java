// Stand-in for the maker's library com.calnolio.summa: SummaClientUIController, kept in memory.
package com.calnolio.summa.client;

public class SummaClientUIController {
}
