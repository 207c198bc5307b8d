// Stand-in for the maker's library com.calnolio.identifiable: a stored media document (e.g. the description of an object), made, copied, searched and written to XML through static helpers; the new files and images embedded in it are kept as model files of its owner.
package com.calnolio.identifiable.database.model.util;

import java.io.Serializable;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.lisa.util.SearchContext;

import ln.xml.LNElement;

public class PersistentMediaDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	private MediaDocument document;
	private long ownerOID;

	private PersistentMediaDocument(MediaDocument document, long ownerOID) {
		this.document = document;
		this.ownerOID = ownerOID;
	}

	public long getOwnerOID() {
		return ownerOID;
	}

	public MediaDocument createMediaDocument() {
		return document;
	}

	/** The stored document; an empty one where nothing is stored. */
	public static MediaDocument toMediaDocument(PersistentMediaDocument stored) {
		return stored == null ? new MediaDocument() : stored.document;
	}

	/** This stored document replaced by the given one (see the static updateBy). */
	public PersistentMediaDocument updateBy(MediaDocument document, long ownerOID) {
		return updateBy(this, document, ownerOID);
	}

	/**
	 * The stored document replaced by the given one; an empty document removes it (null is returned). The content of
	 * the new files and images that came with it is kept as model files of the owner.
	 */
	public static PersistentMediaDocument updateBy(PersistentMediaDocument stored, MediaDocument document, long ownerOID) {
		if (document == null || document.isEmpty()) {
			return delete(stored);
		}
		for (java.util.Iterator<com.calnolio.lisa.doc.embedded.MediaDocumentObject> it = document.objectIterator(); it.hasNext();) {
			keepAsModelFile(it.next(), ownerOID);
		}
		if (stored == null) {
			return new PersistentMediaDocument(document, ownerOID);
		}
		stored.document = document;
		stored.ownerOID = ownerOID;
		return stored;
	}

	private static void keepAsModelFile(com.calnolio.lisa.doc.embedded.MediaDocumentObject object, long ownerOID) {
		if (object instanceof com.calnolio.lisa.doc.embedded.MediaDocumentFile && ((com.calnolio.lisa.doc.embedded.MediaDocumentFile) object).getZippedData() != null) {
			com.calnolio.lisa.doc.embedded.MediaDocumentFile file = (com.calnolio.lisa.doc.embedded.MediaDocumentFile) object;
			try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(file.getZippedData()))) {
				zip.getNextEntry();
				file.setModelFileName(handler().createModelFile(zip.readAllBytes(), file.getOriginalFileName(), ownerOID).getModelFileName());
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		} else if (object instanceof com.calnolio.lisa.doc.embedded.MediaDocumentImage && ((com.calnolio.lisa.doc.embedded.MediaDocumentImage) object).getImageData() != null) {
			com.calnolio.lisa.doc.embedded.MediaDocumentImage image = (com.calnolio.lisa.doc.embedded.MediaDocumentImage) object;
			com.calnolio.identifiable.database.model.util.modelfile.ModelFile modelFile = handler().createModelFile(image.getImageData(), "image", ownerOID);
			image.setModelFile(modelFile.getModelFileName(), modelFile.getChecksum());
		}
	}

	private static com.calnolio.identifiable.database.model.util.modelfile.ModelFileHandler handler() {
		return com.calnolio.identifiable.database.model.AbstractModelRoot.current().getModelFileHandler();
	}

	/** Removes the stored document; always gives null for the field that held it. */
	public static PersistentMediaDocument delete(PersistentMediaDocument stored) {
		if (stored != null) {
			stored.document = null;
		}
		return null;
	}

	public static PersistentMediaDocument createCopy(PersistentMediaDocument stored, long newOwnerOID) {
		return stored == null || stored.document == null ? null : new PersistentMediaDocument(stored.document, newOwnerOID);
	}

	/** Whether the text of this document contains what is searched for. */
	public boolean search(SearchContext context) {
		return search(this, context);
	}

	/** Whether the text of the stored document contains what is searched for. */
	public static boolean search(PersistentMediaDocument stored, SearchContext context) {
		return stored != null && stored.document != null && context.found(String.valueOf(stored.document));
	}

	public static void fillXMLElement(LNElement parent, PersistentMediaDocument stored, String tagName) {
		if (stored == null || stored.document == null) {
			return;
		}
		LNElement element = new LNElement(tagName);
		element.setText(String.valueOf(stored.document));
		// the whole document (with its files and images kept as model files) in its byte form; the text is for a reader
		element.setAttribute("document", java.util.Base64.getEncoder().encodeToString(MediaPartExternalizer.toByteArray(stored.document)));
		parent.addChild(element);
	}

	/** The document of the element as fillXMLElement wrote it (of an element with a text only: a paragraph a line); null for none. */
	private static MediaDocument readXMLElement(LNElement element) {
		if (element != null && element.getAttribute("document") != null) {
			return (MediaDocument) MediaPartExternalizer.toMediaPart(java.util.Base64.getDecoder().decode(element.getAttribute("document")));
		}
		return element == null || element.getText() == null || element.getText().isEmpty() ? null : MediaDocument.fromString(element.getText(), false);
	}

	/** The document of the child element with the tag name, or null when there is none. */
	public static PersistentMediaDocument fromXMLElement(LNElement parent, String tagName, Object context, long ownerOID) {
		MediaDocument document = readXMLElement(parent.getChild(tagName));
		return document == null ? null : new PersistentMediaDocument(document, ownerOID);
	}

	public PersistentMediaDocument() {
	}

	/** Reads the document from the element (as fillXMLElement wrote it) for the owner; an absent element leaves it empty. */
	public PersistentMediaDocument initByXMLElement(ln.xml.LNElement element, long ownerOID) {
		this.ownerOID = ownerOID;
		MediaDocument read = readXMLElement(element);
		if (read != null) {
			document = read;
		}
		return this;
	}
}
