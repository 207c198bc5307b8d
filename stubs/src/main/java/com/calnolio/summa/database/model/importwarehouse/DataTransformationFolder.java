// Stand-in for the maker's library com.calnolio.summa: DataTransformationFolder, kept in memory.
package com.calnolio.summa.database.model.importwarehouse;

public class DataTransformationFolder {
}
