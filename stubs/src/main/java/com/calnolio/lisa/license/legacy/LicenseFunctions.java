// Stand-in for the maker's library com.calnolio.lisa.license: what an older licence grants (product line, company count, user counts); data only, with its XML form.
package com.calnolio.lisa.license.legacy;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import com.calnolio.lisa.license.LicenseModule;
import ln.xml.LNElement;

public class LicenseFunctions implements java.io.Serializable {

	public enum ProductLine {
		// The modules of each line as the server maps older licence files (PersistentLicenseFunctions9_0).
		CALNOLIO_ONE(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING, LicenseModule.POWER_IMPORT),
		CALNOLIO_CO(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING, LicenseModule.POWER_IMPORT),
		CALNOLIO_EQUITY(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING, LicenseModule.POWER_IMPORT),
		CALNOLIO_LC(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_CONSOLIDATION, LicenseModule.POWER_IMPORT),
		CALNOLIO_LC_CO(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING, LicenseModule.FI_CONSOLIDATION,
				LicenseModule.POWER_IMPORT),
		CALNOLIO_ADAM(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING, LicenseModule.FI_CONSOLIDATION,
				LicenseModule.GROUP_REPORTING, LicenseModule.E_BALANCE, LicenseModule.POWER_IMPORT, LicenseModule.CRM, LicenseModule.ADAM),
		CALNOLIO_OFFICE_CRM(LicenseModule.LN_BASIS, LicenseModule.CRM),
		CALNOLIO_TEST_SYSTEM(LicenseModule.LN_BASIS, LicenseModule.TEST_SYSTEM),
		CALNOLIO_SCRIPT_ENGINE(LicenseModule.LN_BASIS, LicenseModule.POWER_IMPORT),
		CALNOLIO_UPDATE_SERVER(LicenseModule.LN_BASIS, LicenseModule.ACTIVATION_SERVER, LicenseModule.UPDATE_SERVER);

		private final LicenseModule[] modules;

		ProductLine(LicenseModule... modules) {
			this.modules = modules;
		}

		public EnumSet<LicenseModule> getRegisteredModules() {
			EnumSet<LicenseModule> set = EnumSet.noneOf(LicenseModule.class);
			for (LicenseModule m : modules) {
				set.add(m);
			}
			return set;
		}
	}

	private final ProductLine productLine;
	private final int companyBens;
	private final int fullRichClientUsers;
	private final int readOnlyRichClientUsers;

	public LicenseFunctions(ProductLine productLine, int companyBens, int fullRichClientUsers, int readOnlyRichClientUsers) {
		this.productLine = productLine;
		this.companyBens = companyBens;
		this.fullRichClientUsers = fullRichClientUsers;
		this.readOnlyRichClientUsers = readOnlyRichClientUsers;
	}

	public LicenseFunctions(LNElement element) {
		this(element.getAttribute("productLine") == null ? null : ProductLine.valueOf(element.getAttribute("productLine")),
				intAttribute(element, "companyBens"), intAttribute(element, "fullUsers"), intAttribute(element, "readOnlyUsers"));
	}

	protected static int intAttribute(LNElement element, String name) {
		String v = element.getAttribute(name);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	public ProductLine getProductLine() {
		return productLine;
	}

	public String getProductLinePersistentName() {
		return productLine == null ? null : productLine.name();
	}

	public int getCompanyBens() {
		return companyBens;
	}

	public int getFullRichClientUsers() {
		return fullRichClientUsers;
	}

	public int getReadOnlyRichClientUsers() {
		return readOnlyRichClientUsers;
	}

	public Set<LicenseModule> getRegisteredModules() {
		return productLine == null ? EnumSet.noneOf(LicenseModule.class) : productLine.getRegisteredModules();
	}

	public String getRegisteredModulesAsString() {
		return getRegisteredModules().stream().map(LicenseModule::name).collect(Collectors.joining(","));
	}

	public LNElement getXMLElement(String name) {
		LNElement e = new LNElement(name);
		if (productLine != null) {
			e.setAttribute("productLine", productLine.name());
		}
		e.setAttribute("companyBens", Integer.toString(companyBens));
		e.setAttribute("fullUsers", Integer.toString(fullRichClientUsers));
		e.setAttribute("readOnlyUsers", Integer.toString(readOnlyRichClientUsers));
		e.setAttribute("modules", getRegisteredModulesAsString());
		return e;
	}
}
