/*
 * Shows a phone-number text held under one PanelModel key, either as an editable PanelStringArea
 * or, when not usable, as a read-only HTML document in which each number matched by phonePattern
 * becomes a hyperlink. setModelAndKey moves the property listener to the new model and key and
 * rebuilds the document, and later changes of that key rebuild it again. Text is split into lines
 * and each line into numbers and the text between them. An empty-number label is shown when
 * neither the text area nor the HTML editor is visible.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.HTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * {@code LNPhoneEditor} is used to display phone numbers as hyperlinks.
 * {@code LNPhoneEditor} is a component based on {@code HTMLEditor} with input capabilities (when usable).
 * {@code LNPhoneEditor} has a {@code PanelStringArea} for value editing.
 */
public class LNPhoneEditor extends InnerFormPanel implements Usable {

	/**
	 * 34 is the double-quote character, allowed as a separator inside a number.
	 */
	private static final Character quoteChar = 34;
	/**
	 * A match starts and ends with a digit, with digits, spaces, backslash, double quote, comma,
	 * period, hyphen, colon, underscore, parentheses, D, W or slash between; so "0711 123-45"
	 * matches but a lone "5" does not.
	 */
	private static final String phoneNumberRegex = "[\\d]{1}[\\d \\\\" + quoteChar + ",\\.\\-:_(DW)/]*[\\d]{1}";
	private static final Pattern phonePattern = Pattern.compile(phoneNumberRegex);

	private final PanelStringArea textArea = new PanelStringArea();
	private final LNLabel emptyLabel = new LNLabel(UIText.DE( "(Keine Telefonnummer gesetzt.)"));
	private final SimpleMediaDocumentSource mediaSource = new SimpleMediaDocumentSource();
	private final HTMLEditor htmlEditor = new EmbeddedHTMLEditor(null, mediaSource, new ReadOnlyHTMLEditorConfig());
	private boolean usable = true;
	private PanelModel model;
	private String key;
	private final HyperlinkListener hyperlistener = new HyperlinkListener() {
		@Override
		public void hyperlinkUpdate(HyperlinkEvent hle) {
		}
	};

	private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			// Only the key set by setModelAndKey is expected; any other property name throws
			// IllegalStateException.
			if (pce.getPropertyName().equals(key)) {
				refreshDocumentText();
			}
			else {
				throw new IllegalStateException("snh: unknown key: " + pce.getPropertyName());
			}
		}
	};

	private enum EditorMode {
		Area,
		HTMLEditor,
	}

	/**
	 * Creates a new editor (panel) for displaying attribute phones.
	 */
	public LNPhoneEditor() {
		super();
		initLayout();
	}

	/**
	 * Sets the model and key for this editor.
	 * Only attributes with one value are supported.
	 */
	public void setModelAndKey(PanelModel newModel, String newKey) {
		// The old model is detached before the fields change so it stops notifying; newModel must
		// not be null, as attachModel uses it at once.
		detachModel();
		this.model = newModel;
		this.key = newKey;
		this.textArea.setModelAndKey(model, key);
		attachModel();
	}

	/**
	 * Enables/disables editing mode of this editor.
	 */
	public void setUsable(boolean usable) {
		this.usable = usable;
		// Usable shows the editable area; not usable shows the hyperlink view.
		updateEditorVisibility(usable ? EditorMode.Area : EditorMode.HTMLEditor);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/**
	 * Each line becomes its own paragraph, so "a\nb" gives two; text must not be null.
	 */
	public void setDocumentText(String text) {
		MediaDocument doc = new MediaDocument();
		String[] split = text.split("\n");
		for (String splittedText : split) {
			doc.addBlock(buildParagraph(splittedText));
		}
		mediaSource.setMediaDocument(doc);
	}

	private void refreshDocumentText() {
		String text = (String) model.get(key);
		// A missing value is shown as empty text.
		if (text == null)
			text = "";
		setDocumentText(text);
	}

	private ParagraphBlock buildParagraph(String text) {
		ParagraphBlock paragraph = new ParagraphBlock("p_cell_paragraph");
		for (String number : splitByPhoneNumbers(text)) {
			// The whole piece must match to become a hyperlink; the "\n" end marker added by
			// splitByPhoneNumbers is dropped.
			if (phonePattern.matcher(number).matches()) {
				paragraph.addContent(new HyperlinkContent(number, number));
			}
			else if (!"\n".equals(number)) {
				paragraph.addContent(new TextContent(number));
			}
		}

		return paragraph;
	}

	private String[] splitByPhoneNumbers(String text) {
		// "Tel 0711 1234, fax" gives ["Tel ", "0711 1234", ", fax", "\n"], because the match must
		// end on a digit; without any match the result is the text plus "\n".
		Matcher matcher = phonePattern.matcher(text);
		if (!matcher.find())
			return new String[] {text, "\n"};

		List<String> buffer = new ArrayList<String>();

		int seek = 0;
		do {
			if (matcher.start() > seek) {
				buffer.add(text.subSequence(seek, matcher.start()).toString());
			}
			buffer.add(text.subSequence(matcher.start(), matcher.end()).toString());
			seek = matcher.end();
		}
		while (matcher.find());
		if (seek < text.length())
			buffer.add(text.subSequence(seek, text.length()).toString());

		buffer.add("\n");
		return buffer.toArray(new String[buffer.size()]);
	}

	private void updateEditorVisibility(EditorMode editorMode) {
		textArea.setVisible(editorMode == EditorMode.Area);
		// The HTML view appears only in HTML mode with non-empty area text; otherwise in that mode
		// the empty label shows.
		htmlEditor.setVisible(editorMode == EditorMode.HTMLEditor && textArea.getText() != null && textArea.getText().length() > 0);
		emptyLabel.setVisible(!htmlEditor.isVisible() && !textArea.isVisible());
		// The document is rebuilt from the area's text whenever the HTML view is shown.
		if (htmlEditor.isVisible())
			setDocumentText(textArea.getText());
	}

	private void attachModel() {
		model.getPropertyChangeFacade().addPropertyChangeListener(key, propertyChangeListener);
		// Refreshing right after attaching shows the new key's value without waiting for a change
		// event.
		refreshDocumentText();
	}

	private void detachModel() {
		if (model != null)
			model.getPropertyChangeFacade().removePropertyChangeListener(key, propertyChangeListener);
	}

	private void initLayout() {
		htmlEditor.addHyperlinkListener(hyperlistener);
		updateEditorVisibility(EditorMode.HTMLEditor);
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
		layout.addFillableRow(textArea);
		layout.addFillableRow(htmlEditor);
		layout.addFillableRow(emptyLabel);
	}
}
