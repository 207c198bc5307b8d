// Stand-in for the maker's library com.calnolio.lisa.locale: the row that chooses how negative numbers are shown, each form as an example in the number format chosen in its model.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import com.calnolio.lisa.locale.UINegativeNumberFormatWrapper;
import ln.base_data.i18n.UIText;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class UINegativeNumberFormatChooserRow extends AbstractChooserRow<UINegativeNumberFormat> {

	private static final String NUMBER_FORMAT_KEY = "UINumberFormatChooserKey";
	private final PropertyChangeListener numberFormatListener = e -> getSelectionComponent().repaint();

	public UINegativeNumberFormatChooserRow() {
		super(UIText.DE("Negative Zahlen:"), "UINegativeNumberFormatChooserKey", Arrays.asList(UINegativeNumberFormat.LEADING_MINUS,
				UINegativeNumberFormat.TRAILING_MINUS, UINegativeNumberFormat.BRACKETS), UINegativeNumberFormat::getKey);
		((JComboBox<?>) getSelectionComponent()).setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				Object number = model == null ? null : model.get(NUMBER_FORMAT_KEY);
				return super.getListCellRendererComponent(list, value == null ? null
						: new UINegativeNumberFormatWrapper((UINegativeNumberFormat) value, UINumberFormat.valueOf(number)), index, selected, focus);
			}
		});
	}

	@Override
	public void activate() {
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(NUMBER_FORMAT_KEY, numberFormatListener);
		}
	}

	@Override
	public void deactivate() {
		if (model != null) {
			model.getPropertyChangeFacade().removePropertyChangeListener(NUMBER_FORMAT_KEY, numberFormatListener);
		}
	}
}
