// Stand-in for the maker's library com.calnolio.identifiable: ModelFileHandler with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util.modelfile;

public interface ModelFileHandler {
}
