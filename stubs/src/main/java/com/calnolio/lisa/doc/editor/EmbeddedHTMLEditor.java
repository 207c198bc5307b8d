// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a read-only view of a media document, drawn as HTML in Swing; links go to the source's hyperlink handler.
package com.calnolio.lisa.doc.editor;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.InfoBlock;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.ui.UIContext;

public class EmbeddedHTMLEditor extends HTMLEditor implements com.calnolio.lisa.widgets.Usable {

	private final JEditorPane pane = new JEditorPane("text/html", "");
	private final MediaDocumentSource source;
	private boolean usable = true;

	public EmbeddedHTMLEditor(Object uiContext, Object documentSource, ReadOnlyHTMLEditorConfig config) {
		this.source = documentSource instanceof MediaDocumentSource ? (MediaDocumentSource) documentSource : null;
		pane.setEditable(false);
		pane.setOpaque(false);
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				MediaDocumentSourceHyperlinkHandler handler = source instanceof AbstractMediaDocumentSource
						? ((AbstractMediaDocumentSource) source).getHyperlinkHandler() : null;
				if (handler != null && handler.isHyperlinkNavigationAvailable()) {
					handler.handleHyperlink(uiContext instanceof UIContext ? (UIContext) uiContext : null, e.getDescription());
				}
				for (javax.swing.event.HyperlinkListener l : listenersHyperlink) {
					l.hyperlinkUpdate(e);
				}
			}
		});
		if (source instanceof AbstractMediaDocumentSource) {
			((AbstractMediaDocumentSource) source).addDocumentSourceListener(() -> SwingUtilities.invokeLater(this::refresh));
		}
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		refresh();
	}

	/** A panel's usable state is kept but changes nothing: the view is read-only, and its links always work. */
	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/** Shows the source's document as it is now. */
	public void refresh() {
		MediaDocument document = source == null ? null : source.getMediaDocument();
		StringBuilder html = new StringBuilder("<html><body>");
		if (document != null) {
			appendBlocks(html, List.of(document.getBlockChildren()));
		}
		pane.setText(html.append("</body></html>").toString());
	}

	private static void appendBlocks(StringBuilder html, List<? extends MediaBlock> blocks) {
		for (MediaBlock block : blocks) {
			if (block instanceof ParagraphBlock) {
				html.append("<p>");
				for (MediaContent c : ((ParagraphBlock) block).getContents()) {
					if (c instanceof HyperlinkContent) {
						html.append("<a href=\"").append(escape(((HyperlinkContent) c).getHref())).append("\">")
								.append(escape(c.getText())).append("</a>");
					} else {
						html.append(escape(c.getText()));
					}
				}
				html.append("</p>");
			} else if (block instanceof ListBlock) {
				String tag = ((ListBlock) block).isNumbered() ? "ol" : "ul";
				html.append('<').append(tag).append('>');
				for (ListBulletBlock bullet : ((ListBlock) block).getBullets()) {
					html.append("<li>");
					appendBlocks(html, bullet.getBlocks());
					html.append("</li>");
				}
				html.append("</").append(tag).append('>');
			} else if (block instanceof InfoBlock) {
				html.append("<table border=\"1\" cellpadding=\"4\"><tr><td>");
				appendBlocks(html, ((InfoBlock) block).getBlocks());
				html.append("</td></tr></table>");
			} else if (block instanceof ChapterBlock) {
				html.append("<h3>").append(escape(String.valueOf(((ChapterBlock) block).getTitle()))).append("</h3>");
				appendBlocks(html, ((ChapterBlock) block).getBlocks());
			} else if (block instanceof TableBlock) {
				html.append("<table>");
				for (TableRowBlock row : ((TableBlock) block).getRows()) {
					html.append("<tr>");
					for (TableDataBlock cell : row.getTableDataBlocks()) {
						html.append(cell.isHeader() ? "<th>" : "<td>");
						appendBlocks(html, cell.getBlocks());
						html.append(cell.isHeader() ? "</th>" : "</td>");
					}
					html.append("</tr>");
				}
				html.append("</table>");
			} else {
				html.append("<p>").append(escape(String.valueOf(block))).append("</p>");
			}
		}
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br>");
	}
}
