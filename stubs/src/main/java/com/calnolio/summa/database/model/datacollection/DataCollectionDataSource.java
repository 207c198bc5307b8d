// Stand-in for the maker's library com.calnolio.summa: DataCollectionDataSource, kept in memory.
package com.calnolio.summa.database.model.datacollection;

public class DataCollectionDataSource {
}
