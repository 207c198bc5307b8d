/*
 * Warns eligible users that the running software release has reached, or will soon reach, its end
 * of life. showEolDialogIfNecessary checks for a display, the user's role and the release's
 * lifecycle phase, then posts showEolDialog to the Swing event thread. The private constructor
 * picks one of two read-only documents, an expired notice or an approaching-end notice, and places
 * it in a scrollable editor inside contentPanel. Static helpers compute the two-digit year of the
 * next LTS release, the warning threshold and the estimated end-of-life date. That date comes from
 * the program descriptor or, failing that, from the development service or the build day.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.RelLCPhase;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.HTMLEditor;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramPaths;
import com.calnolio.sarah.client.doc.DefaultMediaDocumentSourceHyperlinkHandler;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.TemporalAdjusters;

import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.VarChar;
import ln.base_data.time.period.Months;
import ln.base_data.time.point.Date;
import ln.base_locale.BaseLocaleManager;
import ln.ui_data.geom.Size;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EolWarningDialogCreator {

	private static final UIText releasePolicyUrl = UIText.DE("https://customer.examplesoft.example/de/examplesoft-release-policy");

	/**
	 * A null user skips the role check, so the dialog can still appear. A release in the EOL phase
	 * always gets the expired dialog, while an LTS release ending this year gets the notice only
	 * once isEolWarningDue returns true.
	 */
	public static void showEolDialogIfNecessary(@Nullable UserTreeDataNode user) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		if (user != null && !canSeeEolWarning(user)) {
			return;
		}

		var softwareVersion = VersionService.getSoftwareVersion();
		if (softwareVersion.getRelLCPhase() == RelLCPhase.EOL) {
			// invokeLater defers building the dialog to the event dispatch thread, so this method
			// returns at once from whatever thread calls it.
			SwingUtilities.invokeLater(() -> showEolDialog(true));
		} else if (softwareVersion.isLTSRelease() && softwareVersion.willBeEOLThisYear()) {
			var today = Date.today();
			if (isEolWarningDue(today, softwareVersion)) {
				SwingUtilities.invokeLater(() -> showEolDialog(false));
			}
		}
	}

	private static void showEolDialog(boolean didExpire) {
		// The dialog is owned by the window of the current UI container and uses that container's
		// UI context.
		XWindow mainWindow = UIController.getInstance().getCurrentUIContainer().getXWindowOrNull();
		UIContext uiContext = UIController.getInstance().getCurrentUIContainer().getUIContext();
		var instance = new EolWarningDialogCreator(uiContext, didExpire);
		// creates the dialog
		XDialog dialog = DialogBuilder.forOKCancel(uiContext).owner(mainWindow).title(UIText.DE("End-of-Life")).content(instance.contentPanel)
				.preferredSize(Size.valueOf(600, 200)).cancelButtonHidden().create();
		// The cancel button is hidden and the dialog's result is not read, so the dialog only
		// informs.
		dialog.show();
	}

	private EolWarningDialogCreator(@NotNull UIContext uiContext, boolean didExpire) {
		SimpleMediaDocumentSource documentSource;
		// true selects the end-of-life-reached or release-train document, false the
		// approaching-end notice.
		if (didExpire) {
			documentSource = new SimpleMediaDocumentSource(buildEolDocument());
		} else {
			documentSource = new SimpleMediaDocumentSource(buildLtsNoticeDocument());
		}
		documentSource.setHyperlinkHandler(new DefaultMediaDocumentSourceHyperlinkHandler());
		// The read-only editor renders the document, and the handler set above deals with its
		// hyperlinks.
		HTMLEditor editor = new HTMLEditor(uiContext, documentSource, new ReadOnlyHTMLEditorConfig());
		// contentPanel is created by a field initializer, so it already exists here even though it
		// is declared below the constructor.
		FormLayout form = FormLayout.createEmbeddedDefault(contentPanel);
		form.add(0, 0, LNScrollPane.create(editor), FormAlignment.BOTH_FILL);
		form.addRowToFillIfSpaceAvailable(0);
	}

	/**
	 * Finds the first Monday of November in today's year; from that day on, the next LTS release
	 * counts as next year's. The result is the year minus 2000. For example, in a year ending in
	 * 24 whose first November Monday is the 4th, the 10th of November gives 25 and any day in
	 * October gives 24.
	 */
	static int getLtsYear(LocalDate today) {
		var lastDayInNovember = LocalDate.of(today.getYear(), Month.NOVEMBER, 1);
		var firstDayInDecember = lastDayInNovember.with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY));
		// this is the year in which the next LTS release will be
		int ltsReleaseYear;
		// If we are at the end of the year, then the next LTS release
		// will be in the next year, otherwise it ocurrs this year
		if (firstDayInDecember.compareTo(today) <= 0) {
			ltsReleaseYear = today.getYear() + 1;
		} else {
			ltsReleaseYear = today.getYear();
		}
		// get last two digits
		ltsReleaseYear -= 2000;
		return ltsReleaseYear;
	}

	static VarChar getLtsReleaseName(LocalDate today) {
		// Wraps the two-digit year from getLtsYear in a fixed product prefix and an LTS suffix.
		return VarChar.valueOf("Examplesoft " + getLtsYear(today) + " LTS");
	}

	static boolean isEolWarningDue(Date today, SoftwareVersion softwareVersion) {
		// True once today is strictly after the date two months before the estimated end of life;
		// on that threshold day itself the result is still false.
		var eolDate = getEstimatedEolDate(softwareVersion);
		// unfortunately we cannot compare Date objects with < or >
		return eolDate.addMonths(Months.valueOf(-2)).compareTo(today) < 0;
	}

	static boolean canSeeEolWarning(@NotNull UserTreeDataNode user) {
		// Master users, administrators and users whose database access role is editor may see the
		// warning; for everyone else the dialog is skipped.
		return user.isMaster() || user.isAdministrator() || user.getDatabaseAccessRole().isEditor();
	}

	/**
	 * Filled by the constructor and handed to the dialog as its content.
	 */
	private final LNPanel contentPanel = new LNPanel();

	private MediaDocument buildEolDocument() {
		var softwareVersion = VersionService.getSoftwareVersion();
		UIText keepUpToDateMessage;
		UIText ltsUrl;
		// LTS releases link to the page for the current LTS year and state the end-of-life date;
		// other releases are treated as a release train and link to the release policy page
		// instead.
		if (softwareVersion.isLTSRelease()) {
			ltsUrl = getLtsUrl();
			keepUpToDateMessage = getEolReachedMessage(softwareVersion, ltsUrl);
		} else {
			ltsUrl = releasePolicyUrl;
			keepUpToDateMessage = getReleaseTrainMessage();
		}
		MediaDocument mediaDocument = new MediaDocument();
		// The visible link text is the URL translated with the data format context, while the
		// untranslated UIText is passed as the hyperlink's first argument.
		var url = ltsUrl.translate(BaseLocaleManager.getDataFormatContext()).stringValue();
		final var hyperlinkContent = new HyperlinkContent(ltsUrl, url);
		mediaDocument.addBlock(new PhraseTokenizer(keepUpToDateMessage, hyperlinkContent).createParagraphBlock());
		return mediaDocument;
	}

	private MediaDocument buildLtsNoticeDocument() {
		MediaDocument mediaDocument = new MediaDocument();
		var ltsUrl = getLtsUrl();
		var url = ltsUrl.translate(BaseLocaleManager.getDataFormatContext()).stringValue();
		var version = VersionService.getSoftwareVersion();
		// Only reached through the not-expired path, which showEolDialogIfNecessary takes only for
		// LTS releases.
		assert version.isLTSRelease() : "this message is only used for LTS releases";
		var keepUpToDateMessage = getEolApproachingMessage(version, ltsUrl);
		final var hyperlinkContent = new HyperlinkContent(ltsUrl, url);
		mediaDocument.addBlock(new PhraseTokenizer(keepUpToDateMessage, hyperlinkContent).createParagraphBlock());
		return mediaDocument;
	}

	private UIText getReleaseTrainMessage() {
		// @formatter:off
		return UIText.textDE("Sie sind in einem Release-Train, dessen Software-Releases monatlich End-of-Life gehen und danach nicht mehr gewartet werden. "
				+ "Das nächste Release im Release-Train steht für Sie zum Update bereit. "
				+ "Bitte wenden Sie sich an Ihren Systemadministrator! Weitere Informationen zur Release-Policy finden Sie unter <hyperlink>%1</hyperlink>.")
				.param("%1", releasePolicyUrl).build();
		// @formatter:on
	}

	/**
	 * %3 appears twice in the text and both places get the same LTS release label; %2 is the
	 * end-of-life date already formatted as a string.
	 */
	private UIText getEolApproachingMessage(SoftwareVersion currentVersion, UIText ltsUrl) {
		// @formatter:off
		return UIText.textDE("Ihr Examplesoft-Release %1 wird am %2 den Status End-of-Life erreichen und nicht mehr gewartet werden. "
				+ "Sie können weiterhin mit diesem Software-Release arbeiten, wir empfehlen jedoch, rechtzeitig vor Erreichen des "
				+ "End-of-Life-Status auf unser neuestes Release %3 zu aktualisieren. Weitere Informationen zur Examplesoft-Version "
				+ "%3 und eine Update-Anleitung finden Sie unter: <hyperlink>%4</hyperlink>.")
				.param("%1", getReleaseLabel(currentVersion))
				.param("%2", getEndOfLifeDateString(currentVersion))
				.param("%3", getLtsReleaseLabel())
				.param("%4", ltsUrl).build();
		// @formatter:on
	}

	/**
	 * Unlike the approaching message, %2 here receives the estimated end-of-life Date value itself
	 * rather than a formatted string.
	 */
	private UIText getEolReachedMessage(SoftwareVersion currentVersion, UIText ltsUrl) {
		// @formatter:off
		return UIText.textDE("Ihr Examplesoft-Release %1 hat am %2 den Status End-of-Life erreicht und wird nicht mehr gewartet. "
				+ "Sie können weiterhin mit diesem Software-Release arbeiten, wir empfehlen jedoch, auf unser aktuellstes Release "
				+ "%3 zu aktualisieren. Weitere Informationen zur Examplesoft-Version %3 und eine Update-Anleitung finden Sie unter: <hyperlink>%4</hyperlink>.")
				.param("%1", getReleaseLabel(currentVersion))
				.param("%2", getEstimatedEolDate(currentVersion))
				.param("%3", getLtsReleaseLabel())
				.param("%4", ltsUrl).build();
		// @formatter:on
	}

	private UIText getLtsUrl() {
		// Substitutes the current two-digit LTS year, boxed as Int32, into the URL template.
		return UIText.textDE("https://customer.examplesoft.example/de/examplesoft-%1-lts").param("%1", Int32.valueOf(getCurrentLtsYear())).build();
	}

	/**
	 * Uses the system clock through LocalDate.now, separately from the Date.today value used for
	 * the due check.
	 */
	private int getCurrentLtsYear() {
		return getLtsYear(LocalDate.now());
	}

	private VarChar getLtsReleaseLabel() {
		return getLtsReleaseName(LocalDate.now());
	}

	private VarChar getReleaseLabel(SoftwareVersion currentVersion) {
		return VarChar.valueOf(currentVersion.getReleaseLabel());
	}

	private static VarChar getEndOfLifeDateString(SoftwareVersion currentVersion) {
		var eolDate = getEstimatedEolDate(currentVersion);
		// The year is padded with spaces to four characters, and month and day with zeros to two,
		// so month 3 and day 7 give -03-07.
		return VarChar.valueOf(String.format("%4d-%02d-%02d", eolDate.getYear(), eolDate.getMonth(), eolDate.getDay()));
	}

	private static Date getEstimatedEolDate(SoftwareVersion currentVersion) {
		// Reads the estimated end-of-life date from the program descriptor; a missing value, an
		// IOException or any Error falls through to the fallback below.
		try {
			var environment = ProgramEnvironment.get();
			var paths = ProgramPaths.get();
			var pd = ProgramDescriptor.read(environment.programDescriptorPath, paths.resourceVerifierLookup());
			var estimatedEol = pd.swReleaseInfo.estimatedEndOfLifeDate;
			if (estimatedEol != null) {
				return Date.valueOf(estimatedEol.year(), estimatedEol.month(), estimatedEol.day());
			}
		} catch (IOException | java.lang.Error ignore) {
			// ignored: if the EOL information cannot be read, we fall back to
			// the development service or the build day
		}
		// Falls back to the development service's estimate when that service is available, and to
		// the release's build day otherwise.
		return DevelopmentService.get().map(DevelopmentService::getEstimatedEolDate).orElseGet(currentVersion::getBuildDay);
	}

}
