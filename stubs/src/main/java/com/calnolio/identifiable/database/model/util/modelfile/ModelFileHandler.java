// Stand-in for the maker's library com.calnolio.identifiable: keeps the content of the model files.
package com.calnolio.identifiable.database.model.util.modelfile;

public interface ModelFileHandler {

	com.calnolio.base.io.bytes.RByteTunnel readModelFile(ModelFile modelFile);

	String createDownloadKey(ModelFile modelFile);
}
