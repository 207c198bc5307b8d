// Stand-in for the maker's library com.calnolio.lisa.widgets: a clickable text link that takes the focus, as a button does, and fires action events; may open a popup menu.
package com.calnolio.lisa.widgets;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

public class LNHyperlink extends JLabel implements Usable, XComponent {

	private Data<?> data = Text.NIL;
	private final List<ActionListener> actionListeners = new ArrayList<>();
	private boolean usable = true;
	private boolean multipleFastClicksAllowed;
	private boolean showPopUpRelativeToHyperlink;
	private Supplier<UserActionList> popupController;
	private PanelModel model;
	private String key;

	public void setToolTipText(Data<?> text) {
		setToolTipText(text == null || text.isNIL() ? null : String.valueOf(text));
	}

	public LNHyperlink() {
		this(Text.NIL);
	}

	public LNHyperlink(Data<?> data) {
		setTextAsData(data);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// takes the focus as a button does, so a field being edited loses it and writes its value back
				if (usable) {
					requestFocusInWindow();
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (usable && (multipleFastClicksAllowed || e.getClickCount() == 1)) {
					// later, so the focus change is handled first; a link that can't take the focus fires all the same
					SwingUtilities.invokeLater(LNHyperlink.this::fireAction);
				}
			}
		});
	}

	private void fireAction() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
		for (ActionListener l : new ArrayList<>(actionListeners)) {
			l.actionPerformed(event);
		}
	}

	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		actionListeners.remove(listener);
	}

	public void setTextAsData(Data<?> data) {
		this.data = data == null ? Text.NIL : data;
		setText(String.valueOf(this.data));
	}

	public Data<?> getTextAsData() {
		return data;
	}

	public void setText(Data<?> data) {
		setTextAsData(data);
	}

	/** Shows the model's value of the key as the link text. */
	public void setModelAndKey(PanelModel model, String key) {
		this.model = model;
		this.key = key;
		Object v = model == null ? null : model.get(key);
		setTextAsData(v instanceof Data ? (Data<?>) v : Text.valueOf(v == null ? "" : v.toString()));
	}

	/** The colour of the link while the mouse is not over it. */
	public void setUnarmedForeground(java.awt.Color color) {
		setForeground(color);
	}

	public void setMultipleFastClicksAllowed(boolean allowed) {
		this.multipleFastClicksAllowed = allowed;
	}

	public void setShowPopUpRelativeToHyperlink(boolean relative) {
		this.showPopUpRelativeToHyperlink = relative;
	}

	public void setPopupController(Supplier<UserActionList> popupController) {
		this.popupController = popupController;
	}

	public Supplier<UserActionList> getPopupController() {
		return popupController;
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
