/*
 * Builds UploadAccessHandler instances from a map from FileContextType to a Predicate<String>.
 * Each context gets fixed ALLOW or DENY behaviour, a whitelist predicate, or a
 * FileExtensionListPredicate with its own list of extensions. The regular session factory fills a
 * mutable HashMap with many document, report and design contexts. The administrator factory builds
 * an immutable map limited to technical contexts such as keytabs, plugins, restores and updates.
 * Both map Undefined to DENY and Internal to ALLOW.
 */
package com.calnolio.sarah.servlet.web.session;

import com.calnolio.sarah.database.model.workspace.UploadWhitelistPredicate;
import com.calnolio.sarah.server.file.io.FileExtensionListPredicate;
import com.calnolio.sarah.server.file.io.UploadAccessHandler;
import com.calnolio.sarah.shared.web.FileContextType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class UploadAccessHandlerFactory {

	public static UploadAccessHandler createForLNFCSession() {
		// A fresh HashMap is built on each call, so each handler gets its own map. A second put
		// for the same context type would silently replace the first.
		Map<FileContextType, Predicate<String>> accessHandlerMap = new HashMap<>();
		accessHandlerMap.put(FileContextType.Undefined, UploadAccessHandler.DENY);
		accessHandlerMap.put(FileContextType.Internal, UploadAccessHandler.ALLOW);

		accessHandlerMap.put(FileContextType.LNWorkspaceFileNode, new UploadWhitelistPredicate()); // evaluates the whitelist of file extensions settings

		// Each extension list is passed as a Supplier, not as a list. For example, a currency
		// conversion upload is checked against "xls" and "xlsx".
		accessHandlerMap.put(FileContextType.LNCurrencyConversion, new FileExtensionListPredicate(() -> List.of("xls", "xlsx")));
		accessHandlerMap.put(FileContextType.LNApp, new FileExtensionListPredicate(() -> List.of("lnprg", "lnapp")));
		accessHandlerMap.put(FileContextType.LNScript, new FileExtensionListPredicate(() -> List.of("lnscript")));
		accessHandlerMap.put(FileContextType.HelpProjectHTML, new FileExtensionListPredicate(() -> List.of("html", "htm")));
		accessHandlerMap.put(FileContextType.HelpProjectCSS, new FileExtensionListPredicate(() -> List.of("css")));
		accessHandlerMap.put(FileContextType.LicensableFile, new FileExtensionListPredicate(() -> List.of("xls", "xlsx", "txt", "csv", "doc", "docx", "pdf", "png", "gif", "jpg", "zip", "lnscript")));
		// The newsletter HTML, text and attachment contexts use ALLOW, so they have no extension
		// restriction.
		accessHandlerMap.put(FileContextType.NewsletterHTML, UploadAccessHandler.ALLOW);
		accessHandlerMap.put(FileContextType.NewsletterTxt, UploadAccessHandler.ALLOW);
		accessHandlerMap.put(FileContextType.NewsletterAttachment, UploadAccessHandler.ALLOW);
		// Serial letter attachments accept only "doc", "pdf" and "txt", so "docx" is not on that
		// list.
		accessHandlerMap.put(FileContextType.SerialLetterAttachment, new FileExtensionListPredicate(() -> List.of("doc", "pdf", "txt")));
		accessHandlerMap.put(FileContextType.DOMSection, UploadAccessHandler.ALLOW);
		accessHandlerMap.put(FileContextType.LNExcelReporting, new FileExtensionListPredicate(() -> List.of("xls", "xlsx", "xlsm")));
		accessHandlerMap.put(FileContextType.ChartOfAccounts, new FileExtensionListPredicate(() -> List.of("xml")));
		accessHandlerMap.put(FileContextType.LNBlueprint, UploadAccessHandler.ALLOW);
		accessHandlerMap.put(FileContextType.CorporateDesignResourceTrueTypeFont, new FileExtensionListPredicate(() -> List.of("ttf")));
		accessHandlerMap.put(FileContextType.CorporateDesignResourceImage, new FileExtensionListPredicate(() -> List.of("bmp", "gif", "jpg", "png")));
		accessHandlerMap.put(FileContextType.LNGroupReportCsv, UploadAccessHandler.ALLOW);
		accessHandlerMap.put(FileContextType.LNGroupReportTaxonomy, new FileExtensionListPredicate(() -> List.of("lntax")));

		return new UploadAccessHandler(accessHandlerMap);
	}

	public static UploadAccessHandler createForLNSASession() { // technical admin rights

		// Map.ofEntries gives an immutable map. A duplicate context type or a null predicate would
		// throw as soon as the map is built.
		Map<FileContextType, Predicate<String>> accessHandlerMap = Map.ofEntries(
				Map.entry(FileContextType.Undefined, UploadAccessHandler.DENY),
				Map.entry(FileContextType.Internal, UploadAccessHandler.ALLOW),

				Map.entry(FileContextType.KerberosKeytab, new FileExtensionListPredicate(() -> List.of("keytab","tab"))),
				Map.entry(FileContextType.ERiCPlugin, new FileExtensionListPredicate(() -> List.of("jar"))),
				Map.entry(FileContextType.UpdateRessource, UploadAccessHandler.ALLOW),
				Map.entry(FileContextType.LNProgramLibary, new FileExtensionListPredicate(() -> List.of("jar"))),
				Map.entry(FileContextType.LNDatabaseRestore, UploadAccessHandler.ALLOW),
				Map.entry(FileContextType.LNWorkspaceFileNode, UploadAccessHandler.ALLOW)
		);

		return new UploadAccessHandler(accessHandlerMap);
	}

}
