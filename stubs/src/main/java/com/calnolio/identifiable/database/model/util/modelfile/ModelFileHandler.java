// Stand-in for the maker's library com.calnolio.identifiable: keeps the content of the model files.
package com.calnolio.identifiable.database.model.util.modelfile;

public interface ModelFileHandler {

	com.calnolio.base.io.bytes.RByteTunnel readModelFile(ModelFile modelFile);

	String createDownloadKey(ModelFile modelFile);

	/** A model file of the owner with the content, under the name the user gave it. */
	ModelFile createModelFile(byte[] content, String originalName, long ownerOID);
}
