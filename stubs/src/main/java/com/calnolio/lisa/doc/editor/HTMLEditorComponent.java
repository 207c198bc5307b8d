// Stand-in for the maker's library com.calnolio.lisa.doc.editor: the text pane inside an HTML editor; holds the document as text and hands it on as a media document.
package com.calnolio.lisa.doc.editor;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.html.MediaDocument;

public class HTMLEditorComponent extends JEditorPane {

	private final MediaDocumentSource.EditorCallback editorDocument = new MediaDocumentSource.EditorCallback() {
		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public MediaDocument createMediaDocument() {
			return MediaDocument.fromString(getText(), false);
		}

		@Override
		public MediaDocument createMediaDocument(boolean copy) {
			return MediaDocument.fromString(getText(), copy);
		}
	};

	public HTMLEditorComponent(MediaDocumentSource source, boolean editable) {
		super("text/plain", "");
		MediaDocument document = source == null ? null : source.getMediaDocument();
		setText(document == null ? "" : document.toString());
		setEditable(editable);
		if (source != null) {
			getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					source.changedByEditor(editorDocument);
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					source.changedByEditor(editorDocument);
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
		}
	}

	/** The document being edited. */
	public MediaDocumentSource.EditorCallback getHTMLEditorDocument() {
		return editorDocument;
	}
}
