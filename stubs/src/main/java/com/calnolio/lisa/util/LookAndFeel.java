// Stand-in for the maker's library com.calnolio.lisa.util: the fonts and colours of the Swing UI and the installation of the look and feel.
package com.calnolio.lisa.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.spi.UITranslationService;

public final class LookAndFeel {

	public static final ln.ui_data.font.LNFont FONT_STANDARD = new ln.ui_data.font.LNFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
	public static final Font FONT_STANDARD_BOLD = FONT_STANDARD.deriveFont(Font.BOLD);
	public static final ln.ui_data.font.LNFont FONT_STANDARD_ITALIC = FONT_STANDARD.deriveFont(false, true);
	public static final Font FONT_TITLE_BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	public static final Font FONT_WORK_SPACE_TITLE = new Font(Font.SANS_SERIF, Font.BOLD, 16);
	public static final Font FONT_MONOSPACED_EDITOR = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	public static final Font FONT_COURIER_NEW = new Font("Courier New", Font.PLAIN, 12);

	public static final Color COLOR_FOREGROUND_RED = new Color(0xC0, 0x00, 0x00);
	public static final Color COLOR_FOREGROUND_BLUE = new Color(0x00, 0x33, 0x99);
	public static final Color COLOR_FOREGROUND_GREY = new Color(0x80, 0x80, 0x80);
	public static final Color COLOR_FOREGROUND_DARK_GREY = new Color(0x50, 0x50, 0x50);
	public static final Color COLOR_CAPTION_LABEL = new Color(0x40, 0x40, 0x40);
	public static final Color COLOR_APPLICATION_BACKGROUND_BLUE = new Color(0xE8, 0xEE, 0xF6);
	public static final Color DETAIL_PANEL_TITLE_PANE_FOREGROUND = new Color(0x1F, 0x3A, 0x60);
	public static final Color DETAIL_PANEL_TITLE_PANE_BORDER_COLOR = new Color(0xB0, 0xBC, 0xCC);
	public static final Color FORM_PANEL_BORDER_COLOR = new Color(0xC8, 0xC8, 0xC8);

	private LookAndFeel() {
	}

	/** Installs the system look and feel and the default fonts; the locale decides the texts of Swing's own dialogs. */
	public static void installLookAndFeel(UITranslationService translationService) {
		if (translationService != null) {
			javax.swing.JComponent.setDefaultLocale(translationService.getDataFormatContext().getLocale());
		}
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			// keep the current look and feel
		}
		UIManager.put("Label.font", FONT_STANDARD);
		UIManager.put("Button.font", FONT_STANDARD);
	}

	public static void installLookAndFeel(UILocale locale) {
		installLookAndFeel((UITranslationService) locale);
	}
}
