/*
 * Stores a legacy license's company count, user counts and granted modules as a persistent object,
 * and converts it to and from XML and LicenseFunctions9_0. Modules are kept as enum names in a
 * persistent set and are turned back into LicenseModule values by getModules, which
 * createLicenseFunctions and getXMLElement both use. The XML constructor accepts documents that
 * list registeredModule children and older ones that carry a productLine or applicationType
 * attribute, which the private helpers expand into fixed module sets. Reading back what
 * getXMLElement writes takes the registeredModule path, because the output carries neither of
 * those attributes.
 */
package com.calnolio.sarah.server.license.legacy;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.legacy.LicenseFunctions;
import com.calnolio.lisa.license.legacy.LicenseFunctions9_0;
import com.calnolio.lisa.license.legacy.LoadLicenseException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_log.Logger;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Object-mapping wrapper for {@link LicenseFunctions9_0}.
 *
 */
@Persistent
public class PersistentLicenseFunctions9_0 extends DefaultPersistentObject implements DefaultObjectGraphMember {
	
	/**
	 * Holds module names rather than enums; getModules maps them back with LicenseModule.valueOf,
	 * so each stored name must match a constant's name() or that call throws
	 * IllegalArgumentException.
	 */
	private PersistentSet<String> moduleNames;
	private int companyBens;
	private int fullUsers;
	private int readOnlyUsers;
	
	/**
	 * Creates a persistent version of {@link LicenseFunctions9_0}
	 */
	public PersistentLicenseFunctions9_0(int companyBens, int fullUsers, int readOnlyUsers) {
		// Passing null for modules gives a license with an empty module set.
		this(companyBens, fullUsers, readOnlyUsers, null);
	}
    
    /**
     * Constructs a persistent LF objet, taking modules as argument.
     */
    public PersistentLicenseFunctions9_0(int companyBens, int fullUsers, int readOnlyUsers, Set<LicenseModule> modules) {
		this.companyBens = companyBens;
		this.fullUsers = fullUsers;
		this.readOnlyUsers = readOnlyUsers;
		
		if (modules != null) {
			// Stores name() of each module, which is the form getModules parses back with valueOf.
			moduleNames = modules.stream().map(LicenseModule::name).collect(Collectors.toCollection(PersistentHashSet::new));
		} else {
			moduleNames = new PersistentHashSet<>();
		}
	}
    
    /**
     * Called when loading the XML representation of a license, it retrieves received modules and parses relevant ones.
     */
	public PersistentLicenseFunctions9_0(LNElement elem) throws LoadLicenseException {
		this.companyBens = XMLUtil.getInteger(elem, "companyBens");
		this.fullUsers = XMLUtil.getInteger(elem, "fullUsers");
		this.readOnlyUsers = XMLUtil.getInteger(elem, "readOnlyUsers");
		// Older documents that have no readOnlyUsers attribute take the value from
		// restrictedUsers, replacing the value read on the line above.
		if (!XMLUtil.containsAttribute(elem, "readOnlyUsers")) {
			this.readOnlyUsers = XMLUtil.getInteger(elem, "restrictedUsers");
		}
		Set<String> moduleNames;
		// When either legacy attribute is present, the module set comes only from it and any
		// registeredModule children are ignored.
		if (XMLUtil.containsAttribute(elem, "productLine") || XMLUtil.containsAttribute(elem, "applicationType")) {
			moduleNames = loadModuleNames(elem);
		} else {
			List<LNElement> children = (List<LNElement>) (List) elem.getChildren("registeredModule");
			moduleNames = new HashSet<>();
			for (LNElement x : children) {
				try {
					moduleNames.add(XMLUtil.getString(x, "moduleName"));
				} catch (IllegalArgumentException ex) {
					Logger.fatal(ex);
					throw new LoadLicenseException(LoadLicenseException.LoadLicenseError.WRONG_VERSION);
				}
			}
		}
		
		// A FAST_CLOSE license also grants FI_BASIS
		if (moduleNames.contains(LicenseModule.FAST_CLOSE.name())) {
			moduleNames.add(LicenseModule.FI_BASIS.name());
		}
		// Copied into a persistent set only after the implied module has been added; the set drops
		// duplicates, so a module that was already listed is stored once.
		this.moduleNames = new PersistentHashSet<>(moduleNames);
	}

	/**
	 * Leaves all fields of this class unset and hands the element to DefaultPersistentObject.
	 */
	protected PersistentLicenseFunctions9_0(ln.imdb.persistent.LogConstructorElement<?> element) {
		super(element);
	}

	/**
	 * Likewise sets no fields here and only passes the element to the superclass.
	 */
	protected PersistentLicenseFunctions9_0(ln.imdb.snapshot.api.InstanceConstructorElement<?> element) {
		super(element);
	}

	/**
	 * Creates a copy of the given license.
	 */
	protected PersistentLicenseFunctions9_0(PersistentLicenseFunctions9_0 copy) {
		// The copy gets its own module set, so changes to one license's modules do not reach the
		// other.
		this.moduleNames = new PersistentHashSet<>();
		this.moduleNames.addAll(copy.moduleNames);
		this.companyBens = copy.companyBens;
		this.fullUsers = copy.fullUsers;
		this.readOnlyUsers = copy.readOnlyUsers;
	}
	
	/**
	 * Provides a new persistent instance of the current license.
	 */
	public PersistentLicenseFunctions9_0 createCopy() {
		return new PersistentLicenseFunctions9_0(this);
	}
	
	/**
	 * Translates the current model object into a corresponding {@link LicenseFunctions} instance.
	 */
	public LicenseFunctions9_0 createLicenseFunctions() {
		// Passes the LicenseModule set rebuilt by getModules, not the stored names.
		return new LicenseFunctions9_0(companyBens, fullUsers, readOnlyUsers, getModules());
	}

	/**
	 * Returns a XML representation of the current license.
	 */
	public LNElement getXMLElement(String elementName) {
		LNElement result = new LNElement(elementName);
        // clientServer is always written as true but is never read by the XML constructor.
        result.setAttribute("clientServer", XMLUtil.toString(true));
		result.setAttribute("companyBens", XMLUtil.toString(companyBens));
		result.setAttribute("fullUsers", XMLUtil.toString(fullUsers));
		result.setAttribute("readOnlyUsers", XMLUtil.toString(readOnlyUsers));
        // One registeredModule child per module; because the modules come from a set, the order of
        // the children is not fixed.
        for (LicenseModule module : getModules()) {
            LNElement elem = new LNElement("registeredModule");
            elem.setAttribute("moduleName", module.name());
            result.addChild(elem);
        }
		return result;
	}

	public int getCompanyBens() {
		return companyBens;
	}

	public int getFullUsers() {
		return fullUsers;
	}

	public int getReadOnlyUsers() {
		return readOnlyUsers;
	}

	public Set<LicenseModule> getModules() {
		// Builds a new set on each call, so changing the result does not change the stored names.
		return moduleNames.stream().map(LicenseModule::valueOf).collect(Collectors.toSet());
	}
	
	/**
	 * Returns an string representation of the contained modules.
	 */
	public String getRegisteredModulesAsString() {
        // Joins names with a comma and space and then cuts the trailing separator: for names A and
        // B the builder holds "A, B, " (length 6), deleting positions 4 to 6 leaves "A, B", and no
        // modules gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (String str : moduleNames) {
            builder.append(str).append(", ");
        }
        if (builder.length() > 0) {
            builder.delete(builder.length() - 2, builder.length());
        }
        return builder.toString();
    }

	// ~~~~~~~~ Begin private functions ~~~~~~~~ //
	
	private static Set<String> loadModuleNames(LNElement elem) throws LoadLicenseException {
		// productLine is checked first, so it wins when both legacy attributes are present.
		if (XMLUtil.containsAttribute(elem, "productLine")) {
			return modulesForProductLine(LicenseFunctions.ProductLine.valueOf(XMLUtil.getString(elem, "productLine")));
		} else if (XMLUtil.containsAttribute(elem, "applicationType")) {
			return modulesForApplicationType(XMLUtil.getByte(elem, "applicationType"));
		}
		// The constructor calls this method only when one of the two attributes exists, so this
		// line is not reached from there.
		throw new IllegalArgumentException("snh - unknown Legacycase");
	}

	/**
	 * Each product line maps to a new, fixed set of module names, and every set includes LN_BASIS;
	 * an unrecognized value throws IllegalArgumentException.
	 */
	private static Set<String> modulesForProductLine(LicenseFunctions.ProductLine pl) {
		Set<String> moduleNames;
		switch (pl) {
			// These three product lines fall through to the same case and share one module set.
			case CALNOLIO_ONE: 
			case CALNOLIO_CO:
			case CALNOLIO_EQUITY:
				moduleNames = Stream
						.of(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING,
								LicenseModule.POWER_IMPORT)
						.map(LicenseModule::toString).collect(Collectors.toSet());
				break;
			case CALNOLIO_LC:
				moduleNames = Stream
						.of(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_CONSOLIDATION,
								LicenseModule.POWER_IMPORT)
						.map(LicenseModule::toString).collect(Collectors.toSet());
				break;
			case CALNOLIO_LC_CO:
				moduleNames = Stream
						.of(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING,
								LicenseModule.FI_CONSOLIDATION, LicenseModule.POWER_IMPORT)
						.map(LicenseModule::toString).collect(Collectors.toSet());
				break;
			case CALNOLIO_SCRIPT_ENGINE:
				moduleNames = Stream.of(LicenseModule.LN_BASIS, LicenseModule.POWER_IMPORT)
						.map(LicenseModule::toString).collect(Collectors.toSet());
				break;
			case CALNOLIO_OFFICE_CRM:
				moduleNames = Stream.of(LicenseModule.LN_BASIS, LicenseModule.CRM).map(LicenseModule::toString)
						.collect(Collectors.toSet());
				break;
			case CALNOLIO_ADAM:
				moduleNames = Stream
						.of(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING,
								LicenseModule.FI_CONSOLIDATION, LicenseModule.GROUP_REPORTING,
								LicenseModule.E_BALANCE, LicenseModule.POWER_IMPORT, LicenseModule.CRM,
								LicenseModule.ADAM)
						.map(LicenseModule::toString).collect(Collectors.toSet());
				break;
			case CALNOLIO_UPDATE_SERVER:
				moduleNames = Stream
						.of(LicenseModule.LN_BASIS, LicenseModule.ACTIVATION_SERVER, LicenseModule.UPDATE_SERVER)
						.map(LicenseModule::toString).collect(Collectors.toSet());
				break;
			case CALNOLIO_TEST_SYSTEM:
				moduleNames = Stream.of(LicenseModule.LN_BASIS, LicenseModule.TEST_SYSTEM)
						.map(LicenseModule::toString).collect(Collectors.toSet());
				break;
			default:
				throw new IllegalArgumentException("snh - unknown productLine!");
		}
		return moduleNames;
	}

	private static Set<String> modulesForApplicationType(byte applicationType) throws LoadLicenseException {
		Set<String> moduleNames;
		switch (applicationType) {
		// Application type 0 is rejected as a WRONG_VERSION load error instead of being mapped to
		// modules.
		case 0:
			throw new LoadLicenseException(LoadLicenseException.LoadLicenseError.WRONG_VERSION);
		// Types 1, 2 and 7 give the same set as the first group of product lines: basis, FI basis,
		// budgeting and power import.
		case 1:
		case 2:
		case 7:
			moduleNames = Stream
					.of(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING,
							LicenseModule.POWER_IMPORT)
					.map(LicenseModule::toString).collect(Collectors.toSet());
			break;
		// Type 3 swaps budgeting for consolidation, giving the same set as the consolidation-only
		// product line.
		case 3:
			moduleNames = Stream
					.of(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_CONSOLIDATION,
							LicenseModule.POWER_IMPORT)
					.map(LicenseModule::toString).collect(Collectors.toSet());
			break;
		// This is the same set as CALNOLIO_LC_CO: the budgeting and consolidation modules together.
		case 4:
			moduleNames = Stream.of(LicenseModule.LN_BASIS, LicenseModule.FI_BASIS, LicenseModule.FI_BUDGETING,
					LicenseModule.FI_CONSOLIDATION, LicenseModule.POWER_IMPORT).map(LicenseModule::toString)
					.collect(Collectors.toSet());
			break;
		// Any other byte value, including negative ones, is rejected with an
		// IllegalArgumentException.
		default:
			throw new IllegalArgumentException("snh - unknown applicationtype!");
		}
		return moduleNames;
	}
}
