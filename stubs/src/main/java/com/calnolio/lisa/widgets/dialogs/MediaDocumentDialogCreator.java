// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a dialog that shows a media document; its hyperlinks go to a handler, an optional action link to a callback.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;

import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;

public class MediaDocumentDialogCreator  {

	/** An action offered below the document; the dialog closes after it ran. */
	public interface HyperLinkCallback extends ActionListener {
		Data getActionText();
	}

	public static void showDialog(Object owner, UIContext context, Data<?> title, MediaDocument document, int width, int height, boolean modal) {
		showDialog(owner, context, title, document, null, null, width, height, modal);
	}

	public static void showDialog(Object owner, UIContext context, Data<?> title, MediaDocument document, MediaDocumentSourceHyperlinkHandler handler,
			int width, int height, boolean modal) {
		showDialog(owner, context, title, document, null, handler, width, height, modal);
	}

	public static void showDialog(Object owner, UIContext context, Data<?> title, MediaDocument document, HyperLinkCallback callback,
			MediaDocumentSourceHyperlinkHandler handler, int width, int height, boolean modal) {
		JDialog dialog = new JDialog(owner instanceof Window ? (Window) owner : null, title == null ? "" : String.valueOf(title));
		dialog.setModal(modal);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JEditorPane pane = new JEditorPane("text/plain", document == null ? "" : document.toString());
		pane.setEditable(false);
		if (handler != null) {
			pane.addHyperlinkListener(e -> {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && handler.isHyperlinkNavigationAvailable()) {
					handler.handleHyperlink(context, e.getDescription());
				}
			});
		}
		JScrollPane scrollPane = new JScrollPane(pane);
		scrollPane.setPreferredSize(new Dimension(width, height));
		dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (callback != null) {
			JButton action = new JButton(String.valueOf(callback.getActionText()));
			action.addActionListener(e -> {
				dialog.dispose();
				callback.actionPerformed(e);
			});
			buttons.add(action);
		}
		JButton close = new JButton("OK");
		close.addActionListener(e -> dialog.dispose());
		buttons.add(close);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(owner instanceof Window ? (Window) owner : null);
		dialog.setVisible(true);
	}
}
