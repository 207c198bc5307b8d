/*
 * Orders change-event column keys. Keys found in a fixed list come first, ranked by their position
 * in it, followed by all other keys, sorted by toString with case ignored. The list is filled once
 * in the static initialiser and is also exposed read-only through
 * getChangeEventParameterColumnKeySequence. Adding, removing or moving an entry therefore changes
 * both the sort order and that published sequence.
 */
package com.calnolio.sarah.database.model.changeevent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * define a new order for change event columns
 */
public class SarahChangeEventComparator implements Comparator<Object>
{
	/**
	 * Looked up with List.indexOf, so a key gets a fixed rank only if it equals one of these
	 * strings.
	 */
	private static final List<Object> parameterColumnKeys;
	
	
	static
	{
		// The first seven entries are the base columns, followed by parameter columns grouped by
		// subject; an entry's position in this list is its sort rank.
		parameterColumnKeys = new ArrayList<>();
		
		parameterColumnKeys.add("timeColumnKey");
		parameterColumnKeys.add("userColumnKey");
		parameterColumnKeys.add("categoryColumnKey");
		parameterColumnKeys.add("objectIDColumnKey");
		parameterColumnKeys.add("objectNameColumnKey");
		parameterColumnKeys.add("contextColumnKey");
		parameterColumnKeys.add("actionColumnKey");
		
		parameterColumnKeys.add("shortNameParameterColumnKey");
	    parameterColumnKeys.add("nameParameterColumnKey");
	    parameterColumnKeys.add("descriptionParameterColumnKey");
	    
	    parameterColumnKeys.add("loginNameParameterColumnKey");  
	    parameterColumnKeys.add("firstNameParameterColumnKey");
	    parameterColumnKeys.add("lastNameParameterColumnKey");
	    parameterColumnKeys.add("clientParameterColumnKey");
	    parameterColumnKeys.add("computerParameterColumnKey");
	     
	    parameterColumnKeys.add("monthParameterColumnKey");
	    parameterColumnKeys.add("activateUntilParameterColumnKey");
	    
	    parameterColumnKeys.add("fileNameParameterColumnKey");
	    parameterColumnKeys.add("fileLengthParameterColumnKey");
	    
	    parameterColumnKeys.add("registeredComponentsParameterColumnKey");
	    parameterColumnKeys.add("groupParameterColumnKey");
	    
	    parameterColumnKeys.add("elementParameterColumnKey");
	    parameterColumnKeys.add("legacyNewParentOIDParameterColumnKey");
	    parameterColumnKeys.add("legacyOldParentOIDParameterColumnKey");
	    parameterColumnKeys.add("parentParameterColumnKey");
	     
	    parameterColumnKeys.add("modelLocaleTypeParameterColumnKey");
	    parameterColumnKeys.add("modelLocaleKeyParameterColumnKey");
	    parameterColumnKeys.add("isModelLocaleParameterColumnKey");
	    
	    parameterColumnKeys.add("directoryKey");
	    parameterColumnKeys.add("proxyServer");
	    parameterColumnKeys.add("authenticationType");
	    parameterColumnKeys.add("authenticationKerberosDomain");
	    parameterColumnKeys.add("authenticationKerberosKDCServer");
	    parameterColumnKeys.add("authenticationKerberosServicePrincipal");
	    parameterColumnKeys.add("authenticationKerberosKeytabFileName");
	    parameterColumnKeys.add("authenticationJAASLoginModule");
	    parameterColumnKeys.add("authenticationJAASLoginModuleFile");
	    parameterColumnKeys.add("authenticationJAASAddedParameter");
	    parameterColumnKeys.add("ipAddressKey");
	    parameterColumnKeys.add("rqlReadLimitKey");
	    parameterColumnKeys.add("rqlWriteLimitKey");
	    parameterColumnKeys.add("maxLoginCountKey");
	    parameterColumnKeys.add("mailToKey");
	    parameterColumnKeys.add("httpPortKey");
	    parameterColumnKeys.add("httpsPortKey");
	    parameterColumnKeys.add("memoryKey");
	    parameterColumnKeys.add("criticalMemoryUsageMailKey");
	    parameterColumnKeys.add("bindingPortToIPKey");
	    parameterColumnKeys.add("enableHttpKey");
	    parameterColumnKeys.add("enableHttpsKey");
	    parameterColumnKeys.add("enableExternalJarsKey");
	    parameterColumnKeys.add("enableExternalJarsOnServerKey");
	    parameterColumnKeys.add("enableExternalJarsOnClientKey");
	    parameterColumnKeys.add("externalJarsKey");
	    
	    parameterColumnKeys.add("renameDatabaseKey");
	    
	    parameterColumnKeys.add("loginNameWithParameterKey");
	    parameterColumnKeys.add("twoFactorAuthenticationKey");
	    parameterColumnKeys.add("expiredPasswordKey");
	    parameterColumnKeys.add("permissionChangedKey");
	}
	
	
	
	@Override
	public int compare(Object thisObject, Object otherObject)
	{
		// Identical references compare as equal before any lookup happens.
		if(thisObject == otherObject)
			return 0;
		
		// Example: "userColumnKey" has index 1 and "nameParameterColumnKey" has index 8, so the
		// result is 1 - 8 = -7 and the user column sorts first.
		int parameterColumnKeysIndex1 = parameterColumnKeys.indexOf(thisObject);
		int parameterColumnKeysIndex2 = parameterColumnKeys.indexOf(otherObject);
		
		//keys not in the list are sorted after the listed keys
		if(parameterColumnKeysIndex1 == -1 && parameterColumnKeysIndex2 > -1) 
			parameterColumnKeysIndex1 = Integer.MAX_VALUE;
		else if(parameterColumnKeysIndex2 == -1 && parameterColumnKeysIndex1 > -1)
			parameterColumnKeysIndex2 = Integer.MAX_VALUE;
		

		// Reached only when neither key is listed. For example, "Zeta" against "alpha" compares
		// "zeta" with "alpha", so "alpha" comes first.
		if(parameterColumnKeysIndex1 == - 1 && parameterColumnKeysIndex2 == -1)
		{
			return thisObject.toString().compareToIgnoreCase(otherObject.toString());
		}
		
		// An unlisted key facing a listed one was raised to Integer.MAX_VALUE above. For example,
		// "timeColumnKey" against an unlisted key gives 0 - MAX_VALUE, a negative result. Both
		// indices are at least 0 here, so the difference stays within int range.
		return parameterColumnKeysIndex1 - parameterColumnKeysIndex2;
	}


	/**
	 * Returns a read-only view of the same list, so callers see the order used by compare but
	 * cannot change it.
	 */
	public static List<Object> getChangeEventParameterColumnKeySequence(){ return Collections.unmodifiableList(parameterColumnKeys); }
}
