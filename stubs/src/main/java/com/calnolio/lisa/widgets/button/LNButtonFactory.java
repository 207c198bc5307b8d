// Stand-in for the maker's library com.calnolio.lisa.widgets.button: makes the standard buttons of the UI (add, delete, sort rows; choose).
package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.LNButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public final class LNButtonFactory {

	private LNButtonFactory() {
	}

	public static LNButton createAddRowButton() {
		return new LNButton(UIText.DE("Hinzufügen"));
	}

	public static LNButton createDeleteRowButton() {
		return new LNButton(UIText.DE("Löschen"));
	}

	public static LNButton createSortRowsButton() {
		return new LNButton(UIText.DE("Sortieren"));
	}

	/** A button that prints through the system print dialog; errors are shown over the printed component. */
	public static LNButton createPrintSectionButton(DetailPanelContext context, PrintableComponent printable, Component component, boolean landscape) {
		LNButton button = new LNButton(UIText.DE("Drucken"));
		button.addActionListener(e -> {
			PrinterJob job = PrinterJob.getPrinterJob();
			PageFormat format = job.defaultPage();
			format.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			job.setPrintable(printable, format);
			try {
				if (job.printDialog()) {
					job.print();
				}
			} catch (PrinterException ex) {
				JOptionPane.showMessageDialog(component, ex.getMessage(), "Drucken", JOptionPane.ERROR_MESSAGE);
			}
		});
		return button;
	}

	public static LNButton createButtonSelection(Data<?> text) {
		return new LNButton(text);
	}
}
