// Stand-in for the maker's library com.calnolio.lisa.license: the licence content of version 9.1: adds document instances and the number of databases.
package com.calnolio.lisa.license.legacy;

import java.util.Set;

import com.calnolio.lisa.license.LicenseModule;
import ln.xml.LNElement;

public class LicenseFunctions9_1 extends LicenseFunctions9_0 {

	private final int documentInstancesCount;
	private final int maximumNumberOfDatabases;

	public LicenseFunctions9_1(int companyBens, int fullRichClientUsers, int readOnlyRichClientUsers, int documentInstancesCount,
			int maximumNumberOfDatabases, Set<LicenseModule> modules) {
		super(companyBens, fullRichClientUsers, readOnlyRichClientUsers, modules);
		this.documentInstancesCount = documentInstancesCount;
		this.maximumNumberOfDatabases = maximumNumberOfDatabases;
	}

	public int getDocumentInstancesCount() {
		return documentInstancesCount;
	}

	public int getMaximumNumberOfDatabases() {
		return maximumNumberOfDatabases;
	}

	@Override
	public LNElement getXMLElement(String name) {
		LNElement e = super.getXMLElement(name);
		e.setAttribute("documentInstances", Integer.toString(documentInstancesCount));
		e.setAttribute("maxDatabases", Integer.toString(maximumNumberOfDatabases));
		return e;
	}
}
