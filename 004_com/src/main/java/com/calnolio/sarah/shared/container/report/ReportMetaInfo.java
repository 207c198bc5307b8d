/*
 * Registers each report type with its numeric ID, display name, configuration class name, help ID,
 * license module and abort flag, and answers lookups from that registry. Every constructor call
 * adds the new instance to a static map keyed by ID, so the static constants below fill the
 * registry while the class is initialised. Static queries then select reports by license, list all
 * registered ones, fetch one by ID, or resolve names for retired IDs held in a separate legacy
 * table.
 */
package com.calnolio.sarah.shared.container.report;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.shared.AbstractMetaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;

public class ReportMetaInfo extends AbstractMetaInfo {

	/**
	 * When true, getName prefixes the name, and getALLReportMetaInfos hides the report unless the
	 * license is LN basis.
	 */
	private final boolean internal;

	/**
	 * Must stay declared above the report constants: static initialisers run in source order, and
	 * each constant's constructor writes into this map, which would still be null if it were
	 * declared later.
	 */
	private static Map<Integer, ReportMetaInfo> metaInfosById = new HashMap<>();

	/**
	 * Consults only the legacy table, so a registered ID such as 113 returns false and a retired
	 * ID such as 111 returns true.
	 */
	public static boolean isOldReport(int id) {
		return legacyOldReportNames.containsKey(id);
	}

	@NotNull
	public static UIName getLegacyOldReportName(int id) {
		if (!isOldReport(id)) {
			throw new IllegalArgumentException("legacy failed: unknown reportID " + id);
		}
		return legacyOldReportNames.get(id);
	}

	/**
	 * Builds the selectable list from license flags. Example: a license with LN basis and FI basis
	 * first adds ChangeEventReport, then the FI basis block swaps it for SummaChangeEventReport,
	 * so only one change protocol entry appears; with LN basis alone the result is just
	 * ChangeEventReport.
	 */
	public static ReportMetaInfo[] getStandardReportMetaInfos(@NotNull License license) {
		final List<ReportMetaInfo> infoList = new ArrayList<>();
		if (license.isLNBasis()){
			infoList.add(ChangeEventReport);
		}

		if (license.isFIConsolidation_1_Enabled()){
			infoList.add(ImportStatusReport);
			infoList.add(ConsolidationStatusReport);
			infoList.add(TransactionTypeStatusReport);
		}
		if (license.isFIBasis()){
			infoList.add(LNTDExport);
			infoList.add(RDBMSExport);
			infoList.add(SummaChangeEventReport);
			if (infoList.contains(ChangeEventReport)){
				infoList.remove(ChangeEventReport);
			}

		}
		// The identity check returns 0 before delegating to the inherited compareTo.
		infoList.sort((reportMetaInfo, reportMetaInfo2) -> {
			if (reportMetaInfo == reportMetaInfo2) {
				return 0;
			}
			return reportMetaInfo.compareTo(reportMetaInfo2);
		});
		return infoList.toArray(new ReportMetaInfo[infoList.size()]);
	}

	/**
	 * Walks every registered instance, Placeholder included, so the result grows with every
	 * constructor call; the array is sorted by natural order because HashMap iteration has no
	 * fixed order.
	 */
	public static ReportMetaInfo[] getALLReportMetaInfos(boolean isLicenseLNBasis) {
		final List<ReportMetaInfo> infoList = new ArrayList<>();
		for (final ReportMetaInfo info : metaInfosById.values()) {
			if (info.internal && !isLicenseLNBasis) {
				continue;
			}
			infoList.add(info);
		}
		final ReportMetaInfo[] infos = infoList.toArray(new ReportMetaInfo[infoList.size()]);
		Arrays.sort(infos);
		return infos;
	}

	/**
	 * Unlike containsReportMetaInfoID, an unknown ID throws IllegalStateException instead of
	 * returning null, so callers should check first when the ID may be a retired one.
	 */
	public static ReportMetaInfo get(int id) {
		final ReportMetaInfo info = metaInfosById.get(id);
		if (info == null) {
			throw new IllegalStateException("no config available for " + id);
		}
		return info;
	}

	public static boolean containsReportMetaInfoID(int id) {
		return metaInfosById.containsKey(id);
	}

	public ReportMetaInfo(int id, @NotNull UIName name, String className, HelpID helpID, boolean internal, LicenseModule necessaryModule, boolean abortable) {
		super(id, name, className, helpID);
		// Duplicate IDs fail at once with IllegalStateException, which also stops two constants
		// from silently sharing an ID.
		if (metaInfosById.containsKey(id)) {
			throw new IllegalStateException("key " + id + " already in use");
		}
		metaInfosById.put(id, this);
		this.internal = internal;
		this.necessaryModule = necessaryModule;
		this.abortable = abortable;
	}

	/**
	 * The shorter overloads fill the missing internal and abortable arguments with false.
	 */
	public ReportMetaInfo(int id, @NotNull UIName name, String className, HelpID helpID, boolean internal, LicenseModule necessaryModule) {
		this(id, name, className, helpID, internal, necessaryModule, false);
	}

	public ReportMetaInfo(int id, @NotNull UIName name, String className, HelpID helpID, LicenseModule necessaryModule, boolean abortable) {
		this(id, name, className, helpID, false, necessaryModule, abortable);
	}

	public ReportMetaInfo(int id, @NotNull UIName name, String className, HelpID helpID, LicenseModule necessaryModule) {
		this(id, name, className, helpID, false, necessaryModule, false);
	}

	@Override
	@NotNull
	public UIName getName() {
		// Puts the inherited name in place of %1 in a German template that begins with the fixed
		// internal prefix.
		if (isInternal()) {
			return (UIName) UIName.nameDE("[Exampleco-Intern] %1").param("%1", (Data) super.getName()).build();

		} else {
			return super.getName();
		}
	}

	private boolean isInternal() {
		return internal;
	}

	//FI-consolidation
	public static final ReportMetaInfo ImportStatusReport =
			new ReportMetaInfo(101,
					UIName.DE("Status Datenimporte aus Vorsystemen"),
					"com.calnolio.summa.database.model.report.importStatus.ImportStatusReportConfig",
					HelpID.create("ImportStatusReportDPSection"),
					LicenseModule.FI_CONSOLIDATION);

	//FI-consolidation
	public static final ReportMetaInfo ConsolidationStatusReport =
			new ReportMetaInfo(102,
					UIName.DE("Status Konsolidierungsprozess"),
					"com.calnolio.summa.database.model.report.consolidation.ConsolidationStatusReportConfig",
					HelpID.create("ConsolidationStatusReportDPSection"),
					LicenseModule.FI_CONSOLIDATION);

	//FI-Basis
	public static final ReportMetaInfo RDBMSExport =
			new ReportMetaInfo(106,
					UIName.DE("Datenexport nach RDBMS"),
					"com.calnolio.summa.database.model.report.export.database.rdbms.RDBMSExportConfig",
					HelpID.create("RDBMSExportConfig"),
					LicenseModule.FI_BASIS,
					true);
	//FI-consolidation
	public static final ReportMetaInfo TransactionTypeStatusReport =
			new ReportMetaInfo(108,
					UIName.DE("Status Bewegungsarten"),
					"com.calnolio.summa.database.model.report.transactionType.TransactionTypeStatusReportConfig",
					null,
					LicenseModule.FI_CONSOLIDATION);

	//FI-Basis
	public static final ReportMetaInfo SummaChangeEventReport =
		new ReportMetaInfo(110,
			UIName.DE("Änderungsprotokoll"),
			"com.calnolio.summa.database.model.report.changeevent.SummaChangeEventReportConfig",
			HelpID.create("SummaChangeEventReportConfig"),
			LicenseModule.FI_BASIS);

	/**
	 * Shares the display name and help ID of SummaChangeEventReport but needs only LN basis;
	 * getStandardReportMetaInfos never offers both together.
	 */
	public static final ReportMetaInfo ChangeEventReport =
			new ReportMetaInfo(113,
					UIName.DE("Änderungsprotokoll"),
					"com.calnolio.summa.database.model.report.changeevent.ChangeEventReportConfig",
					HelpID.create("SummaChangeEventReportConfig"),
					LicenseModule.LN_BASIS);

	//FI-Basis
	public static final ReportMetaInfo LNTDExport =
			new ReportMetaInfo(201,
					UIName.DE("Datenexport für Übernahme in andere Exampleco-Datenbank"),
					"com.calnolio.summa.database.model.report.lntdExport.LNTDExportConfig",
					HelpID.create("LNTDExportConfig"),
					LicenseModule.FI_BASIS,
					true);

	/**
	 * Registered like any other report, so it appears in getALLReportMetaInfos; its German name
	 * means no longer available.
	 */
	public static final ReportMetaInfo Placeholder =
			new ReportMetaInfo(999,
					UIName.DE("Nicht mehr verfügbar"),
					"com.calnolio.sarah.database.report.PlaceholderReportConfig",
					null,
					LicenseModule.LN_BASIS);


	/**
	 * Set on every constructor path; none of the static queries in this class filter on it.
	 */
	private final LicenseModule necessaryModule;
	private final boolean abortable;

	// Names of reports that are no longer available, by report ID
	private static final Map<Integer, UIName> legacyOldReportNames = new HashMap<Integer, UIName>() {{
		// Retired IDs map only to names and none is registered in metaInfosById, so get throws for
		// them while getLegacyOldReportName answers. Declaring this table after the constants is
		// harmless because only methods read it.
		put(111, UIName.DE("Ausführung von ETL Prozessen"));
		put(112, UIName.DE("Datenexport in das SAP System der Beispiel-Energie (RACE-E)"));
		put(114, UIName.DE("Datenexport nach Cognos"));
		put(103, UIName.DE("Datenexport nach Magnitude (Beispielkunde Nord)"));
		put(115, UIName.DE("Datenexport nach Magnitude (Beispielkunde Süd)"));
		put(105, UIName.DE("Datenexport nach Sage Line 500"));
		put(107, UIName.DE("Datenexport nach SQL-Datenbank (Beispielkunde West)"));
	}};

	public LicenseModule getNecessaryModule() {
		return necessaryModule;
	}

	public boolean isAbortable() {
		return abortable;
	}

}
