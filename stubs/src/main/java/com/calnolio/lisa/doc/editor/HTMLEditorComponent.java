// Stand-in for the maker's library com.calnolio.lisa.doc.editor: the text pane inside an HTML editor; holds the document as text and its embedded objects (files) as a list, hands both on as a media document and shows the source's document anew when the source changes it.
package com.calnolio.lisa.doc.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ObjectContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;

public class HTMLEditorComponent extends JEditorPane {

	private final MediaDocumentSource source;
	private final List<MediaDocumentObject> objects = new ArrayList<>();
	private final List<Runnable> objectListeners = new ArrayList<>();
	/** While the source's document is shown, the edits are not the user's. */
	private boolean showing;

	private final MediaDocumentSource.EditorCallback editorDocument = new MediaDocumentSource.EditorCallback() {
		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public MediaDocument createMediaDocument() {
			MediaDocument document = MediaDocument.fromString(getText(), false);
			for (MediaDocumentObject object : objects) {
				document.addBlock(new ParagraphBlock(new ObjectContent(object)));
			}
			return document;
		}
	};

	public HTMLEditorComponent(MediaDocumentSource source, boolean editable) {
		super("text/plain", "");
		this.source = source;
		show(source == null ? null : source.getMediaDocument());
		setEditable(editable);
		if (source != null) {
			getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					changed();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					changed();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
		}
		if (source instanceof AbstractMediaDocumentSource) {
			((AbstractMediaDocumentSource) source).addDocumentSourceListener(
					() -> SwingUtilities.invokeLater(() -> show(source.getMediaDocument())));
		}
	}

	/** The text of the document's paragraphs, its objects in the list. */
	private void show(MediaDocument document) {
		showing = true;
		try {
			objects.clear();
			StringBuilder text = new StringBuilder();
			for (MediaBlock block : document == null ? new MediaBlock[0] : document.getBlockChildren()) {
				if (block instanceof ParagraphBlock && ((ParagraphBlock) block).getContents().stream().anyMatch(c -> c instanceof ObjectContent)) {
					continue;
				}
				text.append(text.length() > 0 ? "\n" : "").append(block);
			}
			for (Iterator<MediaDocumentObject> it = document == null ? null : document.objectIterator(); it != null && it.hasNext();) {
				objects.add(it.next());
			}
			setText(text.toString());
		} finally {
			showing = false;
		}
		objectListeners.forEach(Runnable::run);
	}

	private void changed() {
		if (!showing && source != null) {
			source.changedByEditor(editorDocument);
		}
	}

	/** The document being edited. */
	public MediaDocumentSource.EditorCallback getHTMLEditorDocument() {
		return editorDocument;
	}

	/** The objects embedded in the document (files), in order. */
	public List<MediaDocumentObject> getObjects() {
		return objects;
	}

	/** Embeds the object at the end of the document. */
	public void addObject(MediaDocumentObject object) {
		objects.add(object);
		changed();
		objectListeners.forEach(Runnable::run);
	}

	/** The listener hears when the embedded objects change. */
	public void addObjectListener(Runnable listener) {
		objectListeners.add(listener);
	}

	/** Its scroll pane offers room for some lines of some words, however much text it has yet (typed lines do not grow a scroll pane). */
	@Override
	public java.awt.Dimension getPreferredScrollableViewportSize() {
		java.awt.FontMetrics metrics = getFontMetrics(getFont());
		return new java.awt.Dimension(40 * metrics.charWidth('m'), 8 * metrics.getHeight());
	}

	/** Its lines wrap, so it takes the scroll pane's width (also once a vertical scroll bar narrows it). */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}
}
