// Stand-in for the maker's library com.calnolio.lisa.doc.editor: an editor of a media document's text (a Swing text pane in a scroll pane that hands on a wheel turn it cannot follow); edits go to the document source; below the text, the embedded files: a usable editor attaches one from a local file, and a file the server keeps is loaded through the source into a file the user chooses.
package com.calnolio.lisa.doc.editor;

import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.ui.UIContext;

public class EditableHTMLEditor extends HTMLEditor implements com.calnolio.lisa.widgets.Usable {

	private boolean usable;

	private final HTMLEditorComponent editor;
	private final MediaDocumentSource source;
	private final Object uiContext;
	private final JPanel files = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JButton attach = new JButton("Datei anhängen...");

	/** The config (what the editor offers) is not used: the pane edits plain text. */
	public EditableHTMLEditor(Object uiContext, Object documentSource, Object config) {
		this.uiContext = uiContext;
		source = documentSource instanceof MediaDocumentSource ? (MediaDocumentSource) documentSource : null;
		editor = new HTMLEditorComponent(source, true);
		setLayout(new java.awt.BorderLayout());
		add(new com.calnolio.lisa.widgets.scroll.LNScrollPane(editor), java.awt.BorderLayout.CENTER);
		add(files, java.awt.BorderLayout.SOUTH);
		attach.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				editor.addObject(new MediaDocumentFile(chooser.getSelectedFile()));
			}
		});
		editor.addObjectListener(this::showFiles);
		showFiles();
	}

	private void showFiles() {
		files.removeAll();
		for (MediaDocumentObject object : editor.getObjects()) {
			if (object instanceof MediaDocumentFile) {
				MediaDocumentFile file = (MediaDocumentFile) object;
				JButton button = new JButton(file.getOriginalFileName());
				button.setEnabled(file.getModelFileName() != null && source != null);
				button.addActionListener(e -> load(file));
				files.add(button);
			}
		}
		if (editor.isEditable()) {
			files.add(attach);
		}
		files.revalidate();
		files.repaint();
	}

	/** Loads the file the server keeps into a file the user chooses. */
	private void load(MediaDocumentFile file) {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(file.getOriginalFileName()));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		source.loadAsynchronously(file, chooser.getSelectedFile(), new FileLoaderObserver() {
			@Override
			public void succeeded(File target) {
				JOptionPane.showMessageDialog(EditableHTMLEditor.this, "Die Datei wurde gespeichert: " + target);
			}

			@Override
			public void failed(IOException e) {
				JOptionPane.showMessageDialog(EditableHTMLEditor.this, "Die Datei konnte nicht geladen werden: " + e.getMessage(),
						file.getOriginalFileName(), JOptionPane.ERROR_MESSAGE);
			}

			@Override
			public UIContext getUIContext() {
				return uiContext instanceof UIContext ? (UIContext) uiContext : null;
			}
		});
	}

	public HTMLEditorComponent getHTMLEditor() {
		return editor;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
		editor.setEditable(usable);
		showFiles();
	}

	public boolean isUsable() {
		return usable;
	}
}
