// Stand-in for the maker's library com.calnolio.lisa.widgets.borders: the empty margin around a form panel.
package com.calnolio.lisa.widgets.borders;

import java.awt.Component;

import javax.swing.border.EmptyBorder;

public class EmptyFormPanelBorder extends EmptyBorder {

	public EmptyFormPanelBorder(Component panel) {
		super(4, 4, 4, 4);
	}
}
