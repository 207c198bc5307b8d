// Stand-in for the maker's library com.calnolio.identifiable: ModelFileHandler, kept in memory.
package com.calnolio.identifiable.database.model.util.modelfile;

public interface ModelFileHandler {
}
