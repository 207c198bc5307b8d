/*
 * Serves a CSV export of the licenses in the serial-ID license index, and only on a license server
 * instance. createLicenseStatistics reads the anonymous user id and the user oid from request
 * properties. It then runs buildStatisticsCsv inside a read access through
 * LicenseDatabaseExecutor, which turns database failures into web exceptions. buildStatisticsCsv
 * writes a header row and one row for each license whose workspace the user may access: sixteen
 * fixed columns followed by one true/false column per module. The order of moduleProductNames
 * fixes both the module headers and the module cells.
 */
package com.calnolio.sarah.servlet.rest.license;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.license.ContractType;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseState;
import com.calnolio.lisa.license.SoftwarePackage;
import com.calnolio.lisa.util.csv.CSVWriter;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.license.license11.ActivationInfo;
import com.calnolio.sarah.database.model.license.license11.License11Node;
import com.calnolio.sarah.database.model.license.license11.PersistentLicenseRevision;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.servlet.rest.parameters.CommonHeader;
import com.calnolio.user.database.model.User;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import ln.base_data.permission.Permission;
import lombok.SneakyThrows;

/**
 * JAX-RS REST resource that provides the license disposition statistics.
 */
@Path("")
public class LicenseStatisticsResource
{
	private static final String UTF8_CHARSET = "utf-8";
	private static final char CSV_SEPARATOR = ',';
	private static final String STATISTICS_FILE_NAME = "license_statistics.csv";

	/**
	 * A linked map keeps insertion order, so the header names (values) and each license's module
	 * flags (keys streamed in the same order) line up column by column.
	 */
	private static final Map<LicenseModule, String> moduleProductNames;

	static {
		moduleProductNames = new LinkedHashMap<>();
		moduleProductNames.put(LicenseModule.FI_BASIS, "core");
		moduleProductNames.put(LicenseModule.FI_BUDGETING, "planner");
		moduleProductNames.put(LicenseModule.FI_CONSOLIDATION, "financialConsolidation1");
		moduleProductNames.put(LicenseModule.FI_CONSOLIDATION_2, "financialConsolidation2");
		moduleProductNames.put(LicenseModule.GROUP_REPORTING, "groupReport");
		moduleProductNames.put(LicenseModule.E_BALANCE, "eBalance");
		moduleProductNames.put(LicenseModule.POWER_IMPORT, "importer");
		moduleProductNames.put(LicenseModule.DRILLDOWN, "financialWarehouseDrillDown");
		moduleProductNames.put(LicenseModule.FAST_CLOSE, "smartAccounting");
		moduleProductNames.put(LicenseModule.ADAM, "adam");
	}

	/**
	 * Initiates the creation of the statistics.
	 * @param requestContext The current request context.
	 * @return Response containing the statistics as CSV attachment.
	 */
	@GET
	@Path("list")
	@Produces("text/csv")
	@SneakyThrows
	public Response createLicenseStatistics(@Context ContainerRequestContext requestContext)
	{
		// This is only possible on a license server instance.
		if (!LicenseController.getInstance().getLicense().isLicenseServer())
			return Response.status(Response.Status.NOT_FOUND).build();

		// userOid is unboxed to long, so a missing property fails with a NullPointerException
		// here.
		String anonUserId = (String) requestContext.getProperty("anonymousUserId");
		final long userOid = (Long) requestContext.getProperty("userOid");
		// The lambda runs inside the read access, so every index and node read in
		// buildStatisticsCsv happens under it.
		String responseBody = LicenseDatabaseExecutor.execute2(SarahReadAccess
				.createSarahReadAccess(anonUserId,
					"LicenseStatisticsResource.createLicenseStatistics",
					() -> this.buildStatisticsCsv(userOid)));

		return Response.ok()
			.type("text/csv; charset=" + UTF8_CHARSET)
			.header(CommonHeader.CONTENT_DISPOSITION_ATTACHMENT.getKey(),
				CommonHeader.CONTENT_DISPOSITION_ATTACHMENT.createValue(STATISTICS_FILE_NAME))
			.entity(responseBody)
			.build();
	}

	/**
	 * Creates the statistics data as CSV string.
	 * @return CSV string containing the statistics.
	 */
	@SneakyThrows
	private String buildStatisticsCsv(long userOid)
	{
		StringWriter sw = new StringWriter();
		// Caches, per workspace OID, whether the user has that workspace's permission, so the
		// permission check runs once per workspace rather than once per license.
		Map<Long, Boolean> licenseTreeAccess = new HashMap<>();

		UserPermissionStore userPermissionStore;
		try {
			// The cast assumes the identifiable is a User; an oid that no longer resolves ends the
			// request with IllegalStateException.
			userPermissionStore = ((User) IdentifiableManager.current().getIdentifiable(userOid)).createPermissionStore();
		}
		catch (IdentifiableNotFoundException e) {
			throw new IllegalStateException(e);
		}

		// The writer targets sw, and try-with-resources closes it before sw.toString() is read.
		try (CSVWriter.RFC4180CSVWriter csvWtr = CSVWriter.RFC4180CSVWriter.create(sw, CSV_SEPARATOR)) {

			// Column names
			List<String> rowItems = new ArrayList<>(List.of("serialID",
				"name",
				"owner",
				"status",
				"validUntil",
				"type",
				"contractType",
				"softwarePackage",
				"previewFeaturesEnabled",
				"swUpdatePolicy",
				"customerID",
				"computerID",
				"installationID",
				"os",
				"softwareManager",
				"release"));
			// The module headings follow the sixteen fixed headings, in map order.
			rowItems.addAll(moduleProductNames.values());
			csvWtr.writeLine(rowItems);

			Iterator<?> it = IndexManager.current().getSerialIdToLicenseIndex().getAllElements();
			while (it.hasNext()) {
				// rowItems is reused for every line, so it must be cleared before each license's
				// cells are added.
				rowItems.clear();

				License11Node license = (License11Node) it.next();

				Tree licenseTree = license.getTree();

				// A license without a tree aborts the whole export instead of skipping that row.
				if (licenseTree == null)
					throw new IllegalStateException("The license's workspace could not be found.");

				Permission requiredPermission = licenseTree.getPermission(false);
				// For example, with two licenses in workspace 7, grantsPermission runs once and
				// the second license reuses the cached answer. Licenses the user may not access
				// are skipped without a row.
				if (!licenseTreeAccess.computeIfAbsent(licenseTree.getWorkspaceOID(),
					workspaceOid -> userPermissionStore.grantsPermission(requiredPermission)))
					continue;

				LicenseState licenseState = license.getEffectiveLicenseState();
				ActivationInfo licenseActivationInfo = license.getActivationInfo();

				rowItems.add(license.getSerialID());
				rowItems.add(license.getName().stringValue());
				rowItems.add(license.getLicenseOwner().stringValue());
				rowItems.add(licenseState.name());
				rowItems.add(license.getAutomaticLockTime().encode());
				// Without a current revision, the six revision columns get empty strings so that
				// the later cells keep their positions.
				if (license.getCurrentRevisionNumber() != License11Node.NO_REVISION_PRESENT) {

					PersistentLicenseRevision revision = license.getCurrentRevision();
					ContractType contractType = revision.getContractType();
					SoftwarePackage softwarePackage = revision.getSoftwarePackage();

					rowItems.add(revision.getLicenseType().name());
					rowItems.add(contractType == null ? "" : contractType.name());
					rowItems.add(softwarePackage == null ? "" : softwarePackage.name());
					rowItems.add(String.valueOf(revision.isPreviewFeaturesEnabled()));
					rowItems.add(revision.getSwUpdatePolicy().name());
					rowItems.add(revision.getCustomerID().stringValue());
				}
				else {
					rowItems.add("");
					rowItems.add("");
					rowItems.add("");
					rowItems.add("");
					rowItems.add("");
					rowItems.add("");
				}
				// Activation details are written only for activated licenses that carry activation
				// info; any other license gets five empty cells.
				if (licenseState == LicenseState.ACTIVATED && licenseActivationInfo != null) {
					rowItems.add(licenseActivationInfo.getComputerId().stringValue());
					rowItems.add(licenseActivationInfo.getInstallationId().stringValue());
					rowItems.add(licenseActivationInfo.getOsInfo().stringValue());
					rowItems.add(licenseActivationInfo.getSoftwareManagerInfo().stringValue());
					rowItems.add(licenseActivationInfo.getSoftwareRelease().stringValue());
				}
				else {
					rowItems.add("");
					rowItems.add("");
					rowItems.add("");
					rowItems.add("");
					rowItems.add("");
				}
				if (license.getCurrentRevisionNumber() != License11Node.NO_REVISION_PRESENT) {
					Set<LicenseModule> moduleSet = license.getCurrentRevision().getLicenseModules();
					// Writes "true" or "false" for each module in map order; a revision licensing
					// only FI_BASIS gives "true" followed by nine "false".
					rowItems.addAll(moduleProductNames.keySet().stream()
						.map(moduleSet::contains)
						.map(String::valueOf)
						.collect(Collectors.toList()));
				}
				else {
					// One empty cell per module keeps the row as wide as the header.
					for (int i = 0; i < moduleProductNames.size(); i++) {
						rowItems.add("");
					}
				}
				csvWtr.writeLine(rowItems);

			}
		}
		catch (IOException ioe) {
			// An IOException from writing or closing becomes unchecked.
			throw new IllegalStateException(ioe);
		}

		return sw.toString();
	}

}
