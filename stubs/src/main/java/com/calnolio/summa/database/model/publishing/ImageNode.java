// Stand-in for the maker's library com.calnolio.summa: ImageNode, kept in memory.
package com.calnolio.summa.database.model.publishing;

public class ImageNode {
}
