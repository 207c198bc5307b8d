// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a dialog showing an explorer-detail section; OK picks the explorer's current node.
package com.calnolio.lisa.panelwidgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.ui.UIContext;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.ui_x.dialog.result.DialogResult;

public class DefaultExplorerDetailSectionDialogCreator  {

	public static class Result extends DialogResult {
		private final Object selectedNode;

		public Result(boolean dialogCanceled, Object selectedNode) {
			super(dialogCanceled);
			this.selectedNode = selectedNode;
		}

		/** The explorer's current node when the dialog closed. */
		public Object getSelectedNode() {
			return selectedNode;
		}
	}

	public static class Builder {
		private final Object owner;
		private final Data<?> title;
		private DefaultExplorerDetailSection section;
		private DialogBoundsConfig.Type id;
		private boolean modal = true;
		private boolean cancelOnEscape = true;
		private boolean cancelButtonHidden;
		private Data<?> cancelButtonText;
		private Data<?> okButtonText;
		private Dimension minimumSize;
		private Dimension preferredSize;
		private final W_ObservableBoolean okayButtonUsable = W_ObservableBoolean.of(true);
		private final W_ObservableBoolean closeOnEnterOrDoubleClick = W_ObservableBoolean.of(false);

		Builder(Object owner, Data<?> title) {
			this.owner = owner;
			this.title = title;
		}

		public Builder setSection(DefaultExplorerDetailSection section) {
			this.section = section;
			return this;
		}

		/** The dialog kind whose bounds are remembered. */
		public Builder withID(DialogBoundsConfig.Type id) {
			this.id = id;
			return this;
		}

		public Builder notModal() {
			this.modal = false;
			return this;
		}

		public Builder disableCancelOnEscape() {
			this.cancelOnEscape = false;
			return this;
		}

		public Builder cancelButtonHidden() {
			this.cancelButtonHidden = true;
			return this;
		}

		public Builder cancelButtonText(Data<?> text) {
			this.cancelButtonText = text;
			return this;
		}

		public Builder setOKButtonText(Data<?> text) {
			this.okButtonText = text;
			return this;
		}

		public Builder setCloseOnEnterAndDoubleClick(boolean close) {
			closeOnEnterOrDoubleClick.set(close);
			return this;
		}

		public Builder okayButtonEnabled(boolean enabled) {
			okayButtonUsable.set(enabled);
			return this;
		}

		public Builder setMinimumSize(int width, int height) {
			this.minimumSize = new Dimension(width, height);
			return this;
		}

		public Builder setPreferredSize(int width, int height) {
			this.preferredSize = new Dimension(width, height);
			return this;
		}

		public W_ObservableBoolean propOkayButtonUsable() {
			return okayButtonUsable;
		}

		public W_ObservableBoolean propCloseOnEnterOrDoubleClick() {
			return closeOnEnterOrDoubleClick;
		}

		/** Shows the dialog; a modal one returns when it is closed, a modeless one at once (as cancelled). */
		public Result createAndShow() {
			JDialog dialog = new JDialog(owner instanceof Window ? (Window) owner : null, title == null ? "" : String.valueOf(title));
			dialog.setModal(modal);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			boolean[] ok = new boolean[1];
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton okButton = new JButton(okButtonText == null ? "OK" : String.valueOf(okButtonText));
			okButton.setEnabled(okayButtonUsable.isTrue());
			okayButtonUsable.addValueChangeListener((source, oldValue, newValue) -> okButton.setEnabled(okayButtonUsable.isTrue()));
			okButton.addActionListener(e -> {
				ok[0] = true;
				dialog.dispose();
			});
			buttons.add(okButton);
			if (!cancelButtonHidden) {
				JButton cancelButton = new JButton(cancelButtonText == null ? "Abbrechen" : String.valueOf(cancelButtonText));
				cancelButton.addActionListener(e -> dialog.dispose());
				buttons.add(cancelButton);
			}
			JComponent content = (JComponent) dialog.getContentPane();
			if (cancelOnEscape) {
				content.registerKeyboardAction(e -> dialog.dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
			content.registerKeyboardAction(e -> {
				if (closeOnEnterOrDoubleClick.isTrue() && okayButtonUsable.isTrue()) {
					okButton.doClick();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			if (section != null) {
				content.add(section, BorderLayout.CENTER);
				section.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2 && closeOnEnterOrDoubleClick.isTrue() && okayButtonUsable.isTrue()) {
							okButton.doClick();
						}
					}
				});
			}
			content.add(buttons, BorderLayout.SOUTH);
			if (minimumSize != null) {
				dialog.setMinimumSize(minimumSize);
			}
			if (preferredSize != null) {
				content.setPreferredSize(preferredSize);
			}
			dialog.pack();
			dialog.setLocationRelativeTo(owner instanceof Window ? (Window) owner : null);
			if (section != null) {
				// shown, the section is selected as in the frame: its explorer follows the changes of its model
				section.selected();
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosed(java.awt.event.WindowEvent e) {
						section.deselected();
					}
				});
			}
			dialog.setVisible(true);
			Object selected = section != null && section.getExplorer() != null ? section.getExplorer().getCurrentExplorerNode() : null;
			return new Result(!modal || !ok[0], selected);
		}
	}

	public static Builder newBuilder(Object owner, UIContext context, Data<?> title) {
		return new Builder(owner, title);
	}
}
