/*
 * Shows a read-only HTML document explaining the post-update export test and lets the user toggle
 * that setting by clicking a hyperlink inside it. buildView installs the link handler, builds the
 * document and embeds it in a form panel. A click writes the negated flag into the section model,
 * commits it and refreshes. refreshStatus reads the flag back from the model, rewrites the
 * hyperlink text to the current status and hands the document to the document source again. A
 * locale change rebuilds the whole document.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.InfoBlock;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Shows if the postupdate config ist set or not.
 * </p>
 */
public class PostUpdateConfigDPSection extends NonScrollingDPSection implements Localizable
{
	/**
	 * Links the hyperlink created in createDocument to the check in the link handler; clicks
	 * carrying any other id are ignored.
	 */
	private static final String HYPERLINK_ID = "__HYPERLINK__";

	private final FormPanel formPanel;
	private final SimpleMediaDocumentSource documentSource;

	/**
	 * Flag as last read from the model by refreshStatus; the link handler writes its negation, so
	 * a click flips the value the section currently shows.
	 */
	private boolean exportEnabled;
	private MediaDocument document;
	/**
	 * Kept so refreshStatus can replace the link text with the export status; createDocument
	 * replaces it together with document.
	 */
	private HyperlinkContent hyperlink;

	/**
	 * Constructor.
	 */
	public PostUpdateConfigDPSection()
	{
		formPanel = new FormPanel(true);
		documentSource = new SimpleMediaDocumentSource();
	}

	@Override
	public void initDPSection()
	{
		buildView();
		// Registered only after buildView, because localeChanged calls refreshStatus, which needs
		// the hyperlink built there.
		UILocaleManager.getInstance().addLocalizableWeakReference(this);
	}

	@Override
	public void setUsableComponents(boolean usable)
	{
		formPanel.setUsable(usable);
	}

	@Override
	public Class getDPSectionModelClass()
	{
		return PostUpdateConfigDPSectionModel.class;
	}

	@NotNull
	@Override
	public Data getTitle()
	{
		return UIText.DE("Export nach Update");
	}

	@Override
	public void localeChanged()
	{
		// rebuild the document and keep the status text and the shown document in sync
		document = createDocument();
		// A fresh document carries a new hyperlink with its initial text, so the status text has
		// to be applied again.
		refreshStatus();
	}

	private MediaDocument createDocument()
	{
		// Text Block
		ParagraphBlock textBlock = new ParagraphBlock(new TextContent(UIText.DE(
				"Um nach einem fehlerhaften Update Zustände des Servers zu vermeiden, in dem das Erstellen einer " +
						"Datensicherung nicht mehr möglich ist, kann das testweise Erstellen einer Datensicherung " +
						"aktiviert werden." +
						"Ist diese Funktion aktiviert, wird nach einem Update der Export für jede Datenbank getestet. " +
						"Tritt ein Fehler auf, wird der Server auf die Version vor dem Update zurückgesetzt.")));
		// Link Block
		hyperlink = new HyperlinkContent(UIText.DE("Standardkennwort für Datensicherungen ändern"), HYPERLINK_ID, UIText.DE("Standardkennwort für Datensicherungen ändern"));
		ParagraphBlock linkBlock = new ParagraphBlock(hyperlink);
		// InfoBlock
		InfoBlock infoBlock = new InfoBlock((byte) 3);
		ParagraphBlock headlineBlock=new ParagraphBlock("p_headline_paragraph",new TextContent(UIText.DE("Bitte beachten Sie:")));
		infoBlock.addBlock(headlineBlock);
		ListBlock infoListBlock = new ListBlock(false); 
		infoListBlock.addBullet(new ListBulletBlock(UIText.DE("Diese Funktionalität ersetzt nicht das Erstellen einer " +
				"Datensicherung. Möchten Sie nach einem Udpate eine Datensicherung erstellen, müssen Sie dies in der " +
				"Job-Steuerung festlegen.")));
		infoBlock.addBlock(infoListBlock);

		MediaDocument document = new MediaDocument();
		document.addBlock(textBlock);
		document.addBlock(linkBlock);
		document.addBlock(infoBlock);

		return document;
	}

	private void buildView()
	{
		// setup hyperlink handling
		documentSource.setHyperlinkHandler(new MediaDocumentSourceHyperlinkHandler()
		{
			@Override
			public boolean isHyperlinkNavigationAvailable()
			{
				return true;
			}

			@Override
			public void handleHyperlink(UIContext context, String id)
			{
				if (!HYPERLINK_ID.equals(id))
				{
					return;
				}

				// Stores the opposite of the shown state, for example a shown "Export ist
				// deaktiviert" (false) stores true, then commitChanges sends it to the server
				// through the model.
				DPSectionModel sectionModel = model;
				sectionModel.set("dummy_export", !exportEnabled);
				// A failed commit has already shown an error dialog in the model; the exception
				// keeps the status from being refreshed.
				if (!model.commitChanges())
				{
					throw new IllegalStateException("snh: can't save config!");
				}
				refreshStatus();
			}
		});

		// createDocument has to run before refreshStatus, which sets text on the hyperlink that
		// createDocument creates.
		document = createDocument();
		refreshStatus();
		documentSource.setMediaDocument(document);

		// create UI components
		EmbeddedHTMLEditor htmlEditor = new EmbeddedHTMLEditor(context, documentSource,
				new ReadOnlyHTMLEditorConfig());

		// Layout
		formPanel.add(0, 0, htmlEditor, FormAlignment.BOTH_FILL);
		VerticalFormFlowLayout.createForDetailPanel(this).addRow(formPanel);
	}

	private void refreshStatus()
	{
		// The model must hold a non-null Boolean under this key, since the value is unboxed; the
		// model's loadData fills it.
		exportEnabled = (Boolean) model.get("dummy_export");
		hyperlink.setText(exportEnabled ? UIText.DE("Export ist aktiviert") : UIText.DE("Export ist deaktiviert"));
		// Re-sets the document on the source after each text change, so the source also gets the
		// new document built by localeChanged.
		documentSource.setMediaDocument(document);
	}
}
