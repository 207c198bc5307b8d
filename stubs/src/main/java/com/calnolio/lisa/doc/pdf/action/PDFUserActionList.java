// Stand-in for the maker's library com.calnolio.lisa.doc.pdf.action: the user actions that print media documents (one per language) through the system print dialog, where a PDF printer can be chosen.
package com.calnolio.lisa.doc.pdf.action;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class PDFUserActionList  {

	public static class PDFUserActionListBuilder {

		private final UIContext uiContext;
		/** The sources by language; the key is null for a single source. */
		private final Map<UILocale, MediaDocumentSource> sources = new LinkedHashMap<>();
		/** The plain text printed here has its references inline, so the flag changes nothing yet. */
		private boolean printWithReferences;

		public PDFUserActionListBuilder(UIContext uiContext) {
			this.uiContext = uiContext;
		}

		public PDFUserActionListBuilder setMediaDocumentSources(MediaDocumentSource source) {
			sources.clear();
			sources.put(null, source);
			return this;
		}

		public PDFUserActionListBuilder setMediaDocumentSources(Map<UILocale, MediaDocumentSource> sources) {
			this.sources.clear();
			this.sources.putAll(sources);
			return this;
		}

		public PDFUserActionListBuilder setPrintWithReferences(boolean printWithReferences) {
			this.printWithReferences = printWithReferences;
			return this;
		}

		public UserActionList build() {
			UserActionList list = new UserActionList(Text.valueOf("PDF"));
			for (Map.Entry<UILocale, MediaDocumentSource> entry : sources.entrySet()) {
				String title = entry.getKey() == null ? "PDF erstellen" : "PDF erstellen (" + entry.getKey().getName() + ")";
				list.add(new PrintAction(uiContext, Text.valueOf(title), entry.getValue()));
			}
			return list;
		}
	}

	private static final class PrintAction extends AbstractUserAction {

		private final MediaDocumentSource source;

		PrintAction(UIContext uiContext, Data<?> title, MediaDocumentSource source) {
			super(uiContext, title);
			this.source = source;
		}

		@Override
		protected void doExecute(ActionEvent e) {
			Data<?> documentTitle = source.getMediaDocumentTitle();
			JTextArea text = new JTextArea(String.valueOf(source.getMediaDocument()));
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			try {
				// The title is quoted whole, so braces in it are printed as they are.
				text.print(documentTitle == null ? null : new MessageFormat("'" + String.valueOf(documentTitle).replace("'", "''") + "'"), null);
			} catch (PrinterException ex) {
				JOptionPane.showMessageDialog(null, ex.getMessage(), String.valueOf(getTitle()), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
