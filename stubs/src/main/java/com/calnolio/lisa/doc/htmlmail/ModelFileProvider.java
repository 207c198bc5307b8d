// Stand-in for the maker's library com.calnolio.lisa.doc.htmlmail: gives the model files (images, attachments) that a mail made from a media document refers to.
package com.calnolio.lisa.doc.htmlmail;

public interface ModelFileProvider {

	/** The content of the model file with the uid (e.g. an image of a mail). */
	com.calnolio.base.io.bytes.RByteTunnel readModelFile(String uid);
}
