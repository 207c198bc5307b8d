/*
 * Extends the 9.1 persistent license with a consolidation unit count and a list of licensed
 * application URIs, keeping both in the object store and in XML. An instance can be built from
 * plain values, from a LicenseFunctions10, from an XML element or as a copy.
 * createLicenseFunctions turns it back into a LicenseFunctions10, and getXMLElement writes the
 * attribute and LicensedApp children that the XML constructor reads back.
 */
package com.calnolio.sarah.server.license.legacy;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.legacy.LicenseFunctions10;
import com.calnolio.lisa.license.legacy.LoadLicenseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.uri.URI;
import ln.base_encode.DecodingException;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Object-mapping wrapper for {@link LicenseFunctions10}.
 */
public class PersistentLicenseFunctions10 extends PersistentLicenseFunctions9_1 implements DefaultObjectGraphMember {
	private int consolidationUnitsCount;
	private PersistentList<URI> licensedApps;

	/**
	 * Constructs a persistent license.
	 */
	public PersistentLicenseFunctions10(int companyBens, int fullUsers, int readOnlyUsers, int docInstances,
			int maxDatabases, int consolidationUnitsCount, List<URI> licensedApps,
			Set<LicenseModule> modules) {
		super(companyBens, fullUsers, readOnlyUsers, docInstances, maxDatabases, modules);

		// The persistent list starts empty and is then filled, so this object owns its own list
		// rather than holding the caller's.
		this.licensedApps = new PersistentArrayList<>();
		this.consolidationUnitsCount = consolidationUnitsCount;
		this.licensedApps.addAll(licensedApps);
	}
    
    /**
     * Constructs this object by parsing an XML Element.
     */
	public PersistentLicenseFunctions10(LNElement elem) throws LoadLicenseException {
		super(elem);
		licensedApps = new PersistentArrayList<>();
		consolidationUnitsCount = XMLUtil.getInteger(elem, "consolidationUnitCount");
        List<URI> appList = new ArrayList<>();
        
        try {
		    // The cast through the raw List type is unchecked and converts the children list to
		    // LNElement.
		    for (LNElement appElem : (List<LNElement>) (List) elem.getChildren("LicensedApp")) {
			    appList.add((URI) URI.TYPE.decode(XMLUtil.getString(appElem, "programURI")));
		    }
        } catch (DecodingException ex) {
            throw new IllegalStateException(ex);
        }
		licensedApps.addAll(appList);
	}

	private PersistentLicenseFunctions10(PersistentLicenseFunctions10 copy) {
		super(copy);
		// The copy gets a fresh list holding the same URIs, so later changes to either object's
		// list do not reach the other.
		licensedApps = new PersistentArrayList<>();
		consolidationUnitsCount = copy.getConsolidationUnitsCount();
		licensedApps.addAll(copy.licensedApps);
	}

	public PersistentLicenseFunctions10(LicenseFunctions10 licenseFunctions) {
		// Maps the LicenseFunctions10 getters onto this class's parameters, for example
		// getFullRichClientUsers to fullUsers and getConsolidationUnitCount to
		// consolidationUnitsCount.
		this(licenseFunctions.getCompanyBens(), licenseFunctions.getFullRichClientUsers(),
				licenseFunctions.getReadOnlyRichClientUsers(), licenseFunctions.getDocumentInstancesCount(),
				licenseFunctions.getMaximumNumberOfDatabases(), licenseFunctions.getConsolidationUnitCount(),
				licenseFunctions.getLicensedApps(), licenseFunctions.getRegisteredModules());
	}

	public int getConsolidationUnitsCount() {
		return consolidationUnitsCount;
	}
    
    public List<URI> getLicensedApps() {
        // Returns a new ArrayList, so callers who change the result do not change the stored list.
        return new ArrayList<>(licensedApps);
    }
    
    @Override
	public PersistentLicenseFunctions9_1 createCopy() {
		// The declared return type is the 9.1 class, but the object returned is a full
		// PersistentLicenseFunctions10 copy.
		return new PersistentLicenseFunctions10(this);
	}

	@Override
	public LicenseFunctions10 createLicenseFunctions() {
		return new LicenseFunctions10(getCompanyBens(), getFullUsers(), getReadOnlyUsers(),
				getDocumentInstanceCount(), getMaximumNumberOfDatabases(), getConsolidationUnitsCount(),
				licensedApps, getModules());
	}

	@Override
	public LNElement getXMLElement(String elementName) {
		LNElement result = super.getXMLElement(elementName);
        // The attribute name is the singular consolidationUnitCount, the same name the XML
        // constructor reads.
        result.setAttribute("consolidationUnitCount", XMLUtil.toString(consolidationUnitsCount));
        // Writes one LicensedApp child per stored URI, in list order, each holding the encoded URI
        // as programURI.
        for (URI uri : licensedApps) {
            LNElement elem = new LNElement("LicensedApp");
            elem.setAttribute("programURI", XMLUtil.toString(uri.encode()));
            result.addChild(elem);
        }
		return result;
	}

}
