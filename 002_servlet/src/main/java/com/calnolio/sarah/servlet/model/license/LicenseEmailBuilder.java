/*
 * Builds the HTML body of a license email as a MediaDocument, filled from a License11Node and its
 * current license revision. The single entry point creates an empty document and passes it,
 * together with the license node and format context, through a fixed chain of section builders.
 * Each builder appends its own blocks: introduction, activation code, license type and validity,
 * license scope, and installation notes. The document is the only state they share, so the order
 * of the calls decides the order of the sections in the email. Dates are shown in UTC, and counts
 * equal to Integer.MAX_VALUE are shown as unlimited.
 */
package com.calnolio.sarah.servlet.model.license;

import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseModuleUIOrderComparator;
import com.calnolio.lisa.license.UILicenseTypeConverter;
import com.calnolio.sarah.database.model.license.license11.License11Node;
import com.calnolio.sarah.database.model.license.license11.PersistentLicenseRevision;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC;

/**
 * Stateless holder of static builder methods; only build2 is reachable from outside, and only from
 * within this package.
 */
final class LicenseEmailBuilder {

	/**
	 * Appended after every formatted timestamp, because both dates are converted to UTC before
	 * they are formatted and need a zone label.
	 */
	private static final String TIME_ZONE_SUFFIX = "GMT";

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private LicenseEmailBuilder() {
	}

	/**
	 * Appends the sections to one new document and returns it. Each section except the
	 * introduction starts with a "p_headline_paragraph" heading and ends with an empty
	 * ParagraphBlock as a spacer. Reordering these calls reorders the email.
	 */
	static MediaDocument build2(License11Node license11Node, DataFormatContext dataFormatContext) {
		MediaDocument mediaDocument = new MediaDocument();

		addIntroduction(mediaDocument, dataFormatContext);
		addActivation(mediaDocument, license11Node, dataFormatContext);
		addLicenseTypeAndValidity(mediaDocument, license11Node, dataFormatContext);
		addLicenseScope(mediaDocument, license11Node, dataFormatContext);
		addInstallationSection(mediaDocument, dataFormatContext);

		return mediaDocument;
	}

	private static void addIntroduction(MediaDocument mediaDocument, DataFormatContext dataFormatContext) {
		mediaDocument
				.addBlock(new ParagraphBlock(new TextContent(UIText.DE("Sehr geehrte Damen und Herren,"), dataFormatContext)));
		// An empty paragraph serves as a blank line between the salutation and the body text; the
		// same pattern separates sections further down.
		mediaDocument.addBlock(new ParagraphBlock());

		mediaDocument.addBlock(new ParagraphBlock(new TextContent(
				UIText.DE("Sie erhalten mit dieser E-Mail wichtige Informationen zu Aktivierung, Typ, Gültigkeit "
						+ "und Umfang Ihrer Acme-Lizenz sowie zur Installation der Acme-Software."),
				dataFormatContext)));
		mediaDocument.addBlock(new ParagraphBlock());
	}

	private static void addActivation(MediaDocument mediaDocument, License11Node license11Node,
			DataFormatContext dataFormatContext) {

		mediaDocument.addBlock(new ParagraphBlock("p_headline_paragraph",
				new TextContent(UIText.DE("Aktivierungscode"), dataFormatContext)));

		// Holds two bullets, the code and its deadline. The list is added to the document only
		// after both bullets are in it.
		ListBlock activationContentList = new ListBlock(false);

		// "Activation code".
		UIText textCode = UIText.textGlobal("%1 %2")
				.param("%1", UIText.DE("Aktivierungscode:"))
				.param("%2", license11Node.getActivationCode())
				.build();
		ParagraphBlock bulletParagraph1 = new ParagraphBlock(new TextContent(textCode, dataFormatContext));
		activationContentList.addBullet(new ListBulletBlock(bulletParagraph1));

		// The activation code can only be used until the given deadline.
		Text localActivationDeadline = UTC.TYPE.convert(license11Node.getActivationDeadline())
			.format(dataFormatContext);
		// The string concatenation turns the result into plain Text, so the appended zone suffix
		// is never translated. For example, a formatted value "X" becomes "X GMT".
		Text textActivationDeadline = Text.valueOf(localActivationDeadline.stringValue() + " " + TIME_ZONE_SUFFIX);

		UIText textActivationValidity = UIText.textGlobal("%1 %2")
			.param("%1", UIText.DE("Gültigkeit des Aktivierungscodes:"))
			.param("%2", textActivationDeadline)
			.build();

		ParagraphBlock bulletActivationValidity = new ParagraphBlock(new TextContent(textActivationValidity, dataFormatContext));
		activationContentList.addBullet(new ListBulletBlock(bulletActivationValidity));

		mediaDocument.addBlock(activationContentList);
		mediaDocument.addBlock(new ParagraphBlock());
	}

	private static void addLicenseTypeAndValidity(MediaDocument mediaDocument, License11Node license11Node,
			DataFormatContext dataFormatContext) {

		mediaDocument.addBlock(new ParagraphBlock("p_headline_paragraph",
				new TextContent(UIText.DE("Lizenztyp und Gültigkeit"), dataFormatContext)));

		ListBlock validityContentList = new ListBlock(false);
		mediaDocument.addBlock(validityContentList);

		// A NIL automatic lock time means the license never expires.
		UTC expirationDate = UTC.TYPE.convert(license11Node.getAutomaticLockTime());
		Data expirationDateText;
		if (expirationDate.isNIL()) {
			// A NIL date shows the translatable word for unlimited instead of a date; otherwise
			// the branch below formats it like the activation deadline and adds the zone suffix.
			expirationDateText = UIText.DE("Unbegrenzt");
		} else {
			expirationDateText = Text.valueOf(expirationDate.format(dataFormatContext).stringValue() + " " + TIME_ZONE_SUFFIX);
		}

		// Read once and reused for the license type, preview flag and update policy bullets
		// further down.
		PersistentLicenseRevision licenseRevision = license11Node.getCurrentRevision();

		UIText textValidity = UIText.textGlobal("%1 %2")
				.param("%1", UIText.DE("Gültigkeit der Lizenz:"))
				.param("%2", expirationDateText)
				.build();
		ParagraphBlock bulletParagraph1 = new ParagraphBlock(new TextContent(textValidity, dataFormatContext));
		validityContentList.addBullet(new ListBulletBlock(bulletParagraph1));

		// "License owner".
		ListBulletBlock listBulletBox = new ListBulletBlock(new ParagraphBlock(new TextContent(UIText.DE("Lizenznehmer:"), dataFormatContext)));
		validityContentList.addBullet(listBulletBox);

		// The owner bullet always shows its label; the nested list is added only when the owner
		// text is non-empty, so an empty owner leaves just "Lizenznehmer:".
		TextBlock licenseOwner = license11Node.getLicenseOwner();

		if (licenseOwner.length() > 0) {
			ListBlock listLicenseOwner = new ListBlock(false);
			listBulletBox.addBlock(listLicenseOwner);

			// Each line of the owner text becomes its own paragraph inside a single nested bullet.
			// For example, "line one\nline two" yields two paragraphs under one bullet.
			// String.split drops trailing empty strings but keeps empty lines in the middle.
			String[] licenseOwnerSplit = licenseOwner.stringValue().split("\n");

			ListBulletBlock listBulletBlock = new ListBulletBlock();
			listLicenseOwner.addBullet(listBulletBlock);

			for (String ownerSplit : licenseOwnerSplit) {
				// Built without the format context, so owner lines are printed exactly as stored
				// and not translated.
				ParagraphBlock paragraph = new ParagraphBlock(new TextContent(ownerSplit));
				listBulletBlock.addBlock(paragraph);
			}
		}

		// "License type".
		UIText licenseType = UILicenseTypeConverter.convert(licenseRevision.getLicenseType());

		// The label and the converted license type are joined into one line through the "%1 %2"
		// global template.
		UIText textLicenseType = UIText.textGlobal("%1 %2")
			.param("%1", UIText.DE("Lizenztyp:"))
			.param("%2", licenseType)
			.build();

		ParagraphBlock bulletParagraph3 = new ParagraphBlock(new TextContent(textLicenseType, dataFormatContext));
		validityContentList.addBullet(new ListBulletBlock(bulletParagraph3));

		// "PREVIEW features".
		UIText textPreviewFeatures = UIText.textGlobal("%1 %2")
				.param("%1", UIText.DE("Preview-Features:"))
				.param("%2", licenseRevision.isPreviewFeaturesEnabled()
								? UIText.DE("Ja")
								: UIText.DE("Nein"))
				.build();
		ParagraphBlock bulletParagraph4 = new ParagraphBlock(new TextContent(textPreviewFeatures, dataFormatContext));
		validityContentList.addBullet(new ListBulletBlock(bulletParagraph4));

		// "Software Update Policy".
		UIText textUpdatePolicy = UIText.textGlobal("%1: %2")
				.param("%1", UIText.DE("Update auf Release mit Status"))
				.param("%2", Text.valueOf(licenseRevision.getSwUpdatePolicy().toString()))
				.build();
		// The update policy is shown through its toString() as plain Text, so its value is not
		// translated by the context.
		ParagraphBlock bulletParagraph5 = new ParagraphBlock(new TextContent(textUpdatePolicy, dataFormatContext));
		validityContentList.addBullet(new ListBulletBlock(bulletParagraph5));

		mediaDocument.addBlock(new ParagraphBlock());
	}

	/**
	 * Shared by all three scope tables: bold "c_strong" text, the cell marked as a header, and a
	 * fixed horizontal alignment value.
	 */
	private static TableDataBlock createHeaderCell(UIText headerText, DataFormatContext dataFormatContext) {
		TextContent headerContent = new TextContent(headerText, dataFormatContext);
		headerContent.setCharacterStyleID("c_strong");
		TableDataBlock headerCell = new TableDataBlock(new ParagraphBlock(headerContent));
		headerCell.setHeader(true);
		headerCell.setHorizontalAlignment((byte) 2);
		return headerCell;
	}

	private static void addLicenseScope(MediaDocument mediaDocument, License11Node license11Node,
			DataFormatContext dataFormatContext) {

		mediaDocument.addBlock(new ParagraphBlock("p_headline_paragraph",
				new TextContent(UIText.DE("Lizenzumfang"), dataFormatContext)));

		TextContent licenseModulesHeader = new TextContent(UIText.DE("Module"), dataFormatContext);
		licenseModulesHeader.setCharacterStyleID("c_strong");
		mediaDocument.addBlock(new ParagraphBlock(licenseModulesHeader));

		ListBlock licenseModulesList = new ListBlock(false);
		mediaDocument.addBlock(licenseModulesList);
		PersistentLicenseRevision licenseRevision = license11Node.getCurrentRevision();
		Set<LicenseModule> modules = licenseRevision.getLicenseModules();
		// The module set is copied into a list and sorted with LicenseModuleUIOrderComparator, so
		// the bullet order is fixed by that comparator rather than by how the set iterates.
		List<LicenseModule> modulesList = new ArrayList<>(modules);
		modulesList.sort(new LicenseModuleUIOrderComparator());
		for (LicenseModule licenseModule : modulesList) {
			licenseModulesList.addBullet(new ListBulletBlock(
					new ParagraphBlock(new TextContent(licenseModule.getDisplayName(), dataFormatContext))));
		}

		// The three scope subsections follow the module list in this order; each adds its own bold
		// caption and table.
		addDatabases(mediaDocument, license11Node, dataFormatContext);
		addUserRoles(mediaDocument, license11Node, dataFormatContext);
		addDatabaseElements(mediaDocument, license11Node, dataFormatContext);

		mediaDocument.addBlock(new ParagraphBlock());
	}

	/**
	 * Two-column table of type and count, with one row per limit on database elements in the
	 * current revision.
	 */
	private static void addDatabaseElements(MediaDocument mediaDocument, License11Node license11Node,
			DataFormatContext dataFormatContext) {

		TextContent textDatabaseElements = new TextContent(UIText.DE("Datenbankelemente"), dataFormatContext);
		textDatabaseElements.setCharacterStyleID("c_strong");
		mediaDocument.addBlock(new ParagraphBlock(textDatabaseElements));

		TableBlock tableDatabaseElements = new TableBlock((byte) 2);
		mediaDocument.addBlock(tableDatabaseElements);

		TableRowBlock headerRow = new TableRowBlock();
		tableDatabaseElements.addTableRow(headerRow);
		headerRow.addTableDataBlock(createHeaderCell(UIText.DE("Typ"), dataFormatContext));
		headerRow.addTableDataBlock(createHeaderCell(UIText.DE("Anzahl"), dataFormatContext));

		PersistentLicenseRevision licenseRevision = license11Node.getCurrentRevision();
		// Each row is built by createCountRow, so every count goes through formatMaxCount and its
		// unlimited rule.
		tableDatabaseElements.addTableRow(createCountRow(UIText.DE("Buchungskreise"),
				licenseRevision.getAccountingAreas(), dataFormatContext));
		tableDatabaseElements.addTableRow(
				createCountRow(UIText.DE("Konsolidierungseinheiten je Konsolidierungskreis"),
						licenseRevision.getConsolidationAreas(), dataFormatContext));
		tableDatabaseElements.addTableRow(
				createCountRow(UIText.DE("Berichtseinheiten je E-Bilanzmappe"),
						licenseRevision.getEBalanceReportingUnits(), dataFormatContext));
	}

	/**
	 * Builds a label cell, translated with the context, and a count cell holding the already
	 * formatted Text from formatMaxCount.
	 */
	private static TableRowBlock createCountRow(UIText text, int count, DataFormatContext dataFormatContext) {
		TableRowBlock row = new TableRowBlock();
		row.addTableDataBlock(new TableDataBlock(false, text, dataFormatContext));
		row.addTableDataBlock(new TableDataBlock(false, formatMaxCount(count, dataFormatContext)));
		return row;
	}

	/**
	 * Same table layout as the database-elements table, but with a single data row for the maximum
	 * number of databases with write access.
	 */
	private static void addDatabases(MediaDocument mediaDocument, License11Node license11Node,
			DataFormatContext dataFormatContext) {

		TextContent textDatabases = new TextContent(UIText.DE("Datenbanken"), dataFormatContext);
		textDatabases.setCharacterStyleID("c_strong");
		mediaDocument.addBlock(new ParagraphBlock(textDatabases));

		TableBlock tableDatabases = new TableBlock((byte) 2);
		mediaDocument.addBlock(tableDatabases);

		TableRowBlock headerRow = new TableRowBlock();
		tableDatabases.addTableRow(headerRow);
		headerRow.addTableDataBlock(createHeaderCell(UIText.DE("Typ"), dataFormatContext));
		headerRow.addTableDataBlock(createHeaderCell(UIText.DE("Anzahl"), dataFormatContext));

		TableRowBlock dbWriteAccessCount = new TableRowBlock();
		tableDatabases.addTableRow(dbWriteAccessCount);
		dbWriteAccessCount.addTableDataBlock(
				new TableDataBlock(false, UIText.DE("Datenbanken mit Schreibzugriff"), dataFormatContext));

		PersistentLicenseRevision licenseRevision = license11Node.getCurrentRevision();
		dbWriteAccessCount.addTableDataBlock(
				new TableDataBlock(false, formatMaxCount(licenseRevision.getMaxNumberOfDatabases(), dataFormatContext)));
	}

	/**
	 * Integer.MAX_VALUE stands for no limit. For example, 5 returns "5", while Integer.MAX_VALUE
	 * returns "Unbegrenzt" translated through the context. Both candidate texts are built on every
	 * call, and the comparison picks one.
	 */
	private static Text formatMaxCount(int maxCount, DataFormatContext dataFormatContext) {
		Text unlimited = UIText.DE("Unbegrenzt").translate(dataFormatContext);
		Text maxCountText = Text.valueOf(Integer.toString(maxCount));
		return maxCount == Integer.MAX_VALUE ? unlimited : maxCountText;
	}

	/**
	 * Three-column table of area, role and maximum user count, with three roles under each of two
	 * areas.
	 */
	private static void addUserRoles(MediaDocument mediaDocument, License11Node license11Node,
			DataFormatContext dataFormatContext) {

		TextContent textUserRoles = new TextContent(UIText.DE("Benutzerrollen"), dataFormatContext);
		textUserRoles.setCharacterStyleID("c_strong");
		mediaDocument.addBlock(new ParagraphBlock(textUserRoles));

		TableBlock tableUserRoles = new TableBlock((byte) 2);
		mediaDocument.addBlock(tableUserRoles);

		TableRowBlock headerRow = new TableRowBlock();
		tableUserRoles.addTableRow(headerRow);
		headerRow.addTableDataBlock(createHeaderCell(UIText.DE("Zugriff auf"), dataFormatContext));
		headerRow.addTableDataBlock(createHeaderCell(UIText.DE("Typ"), dataFormatContext));
		headerRow.addTableDataBlock(createHeaderCell(UIText.DE("Anzahl"), dataFormatContext));

		PersistentLicenseRevision licenseRevision = license11Node.getCurrentRevision();

		tableUserRoles.addTableRow(createRoleRow(UIText.DE("Benutzerverwaltung"),
				UIText.DE("Beobachter"), licenseRevision.getUserDomainObserverUsers(), dataFormatContext));
		// An empty area cell on the rows after the first visually groups them under the area named
		// in the row above, so the row order within each group matters.
		tableUserRoles.addTableRow(createRoleRow(UIText.GLOBAL(""),
				UIText.DE("Administratoren"), licenseRevision.getUserDomainAdministratorUsers(), dataFormatContext));
		tableUserRoles.addTableRow(createRoleRow(UIText.GLOBAL(""),
				UIText.DE("Master"), licenseRevision.getUserDomainMasterUsers(), dataFormatContext));

		tableUserRoles.addTableRow(createRoleRow(UIText.DE("Datenmodell"),
				UIText.DE("Beobachter"), licenseRevision.getDatabaseDomainObserverUsers(), dataFormatContext));
		tableUserRoles.addTableRow(createRoleRow(UIText.GLOBAL(""),
				UIText.DE("Group-Report-Datenerfasser"), licenseRevision.getDatabaseDomainGroupReportUsers(), dataFormatContext));
		tableUserRoles.addTableRow(createRoleRow(UIText.GLOBAL(""),
				UIText.DE("Bearbeiter"), licenseRevision.getDatabaseDomainEditorUsers(), dataFormatContext));
	}

	/**
	 * The area and role cells are translated with the context; the count goes through
	 * formatMaxCount, so Integer.MAX_VALUE shows as unlimited.
	 */
	private static TableRowBlock createRoleRow(UIText area, UIText role, int maxCount,
			DataFormatContext dataFormatContext) {

		TableRowBlock row = new TableRowBlock();
		row.addTableDataBlock(new TableDataBlock(false, area, dataFormatContext));
		row.addTableDataBlock(new TableDataBlock(false, role, dataFormatContext));
		row.addTableDataBlock(new TableDataBlock(false, formatMaxCount(maxCount, dataFormatContext)));
		return row;
	}

	/**
	 * Adds the installation heading, one paragraph with explanatory text and a link, and then the
	 * closing notice that the email is generated automatically.
	 */
	private static void addInstallationSection(MediaDocument mediaDocument, DataFormatContext dataFormatContext) {
		mediaDocument.addBlock(new ParagraphBlock("p_headline_paragraph",
				new TextContent(UIText.DE("Installation der Acme-Software"), dataFormatContext)));

		ParagraphBlock installationInfoText =  new ParagraphBlock();
		installationInfoText.addContent(new TextContent(UIText.DE("Informationen zur Installation der "
				+ "Acme-Software finden Sie unter:"), dataFormatContext));

		String installationLinkUrl;
		// Only an exact match on de_DE selects the German page; every other language, including
		// other German variants, gets the English page.
		if (LanguageTag.de_DE.equals(dataFormatContext.getLanguage())) {
			installationLinkUrl = "https://www.acme.example/de/lp/installation-de";
		} else {
			installationLinkUrl = "https://www.acme.example/en/lp/installation";
		}
		// The link target also serves as its visible text, so the reader sees the full address.
		installationInfoText.addContent(new HyperlinkContent(installationLinkUrl, installationLinkUrl));

		mediaDocument.addBlock(installationInfoText);

		// The spacer separates the link paragraph from the closing notice that ends the document.
		mediaDocument.addBlock(new ParagraphBlock());
		mediaDocument.addBlock(new ParagraphBlock(new TextContent(UIText.DE("Diese E-Mail wurde " +
				"automatisch generiert. Bitte antworten Sie nicht auf diese E-Mail."), dataFormatContext)));
	}
}
