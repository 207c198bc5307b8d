package com.calnolio.sarah.database.misc;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The unchecked suppression covers the casts to the caller-chosen T. A wrong T is not caught
 * inside these methods; it fails only where the caller uses the result, as a ClassCastException.
 */
@SuppressWarnings("unchecked")
public final class SarahServerUtil {

    /**
     * Holds static helpers only, so no instances are created.
     */
    private SarahServerUtil() {
    }

    /**
     * Transforms given Identifiable to its IdentifiableView or returns null
     * (if i==null).
     */
    public static <T extends IdentifiableView> T createIdentifiableViewOrNull(Identifiable i) {
        if (i == null) {
            return null;
        } else {
            return (T) i.createIdentifiableView();
        }
    }

    /**
     * Returns the related Identifiable instance of given IdentifiableView
     * instance or null (if ref==null).
     */
    public static <T extends Identifiable> T getIdentifiableOrNull(IdentifiableView ref) {
        if (ref == null) {
            return null;
        } else {
            // This lookup declares no checked exception, so callers need no
            // IdentifiableNotFoundException handling, unlike convertToIdentifiablesArrayList.
            return (T) IdentifiableManager.current().getIdentifiableThrowRuntimeException(ref.getObjectID());
        }
    }

    /**
     * Returns the oids of a given identifiable collection
     */
    public static long[] getOIDs(Collection<? extends Identifiable> list) {
        // A null collection gives an empty array, never null. Otherwise the array follows the
        // collection's iteration order, and duplicates keep their own slots: [a, a] gives two
        // equal OIDs.
        if (list == null) {
            return new long[0];
        }
        // The array is sized from size() before iterating, so the collection must not change while
        // this runs.
        long[] result = new long[list.size()];
        int i = 0;
        for (Identifiable idb : list) {
            result[i++] = idb.getObjectID();
        }
        return result;
    }

    /**
     * Returns the OID of all identifiables in a given collection.
     * Returns an empty set if collection is null.
     */
    @NotNull
    public static Set<Long> getOIDSet(@Nullable Collection<? extends Identifiable> list) {
        if (list == null) {
            // The empty result is immutable, while the non-null path returns a mutable HashSet.
            // Callers must not add to the result without checking which one they got.
            return Collections.emptySet();
        } else {
            Set<Long> set = new HashSet<>();
            for (Identifiable idb : list) {
                // Duplicate OIDs collapse here: a collection holding the same object twice yields
                // a one-element set.
                set.add(idb.getObjectID());
            }
            return set;
        }
    }

    /**
     * Converts a list of Identifiables to a list of IdentifiableViews
     */
    public static <T extends IdentifiableView> List<T> convertToIdentifiableViewArrayList(List<? extends Identifiable> orig) {
        // A null list throws here, unlike getOIDs and getOIDSet.
        List<T> identifiableViewList = new ArrayList<>(orig.size());
        for (Identifiable identifiable : orig) {
            identifiableViewList.add((T) identifiable.createIdentifiableView());
        }
        return identifiableViewList;
    }

    /**
     * Converts a collection of Identifiables to a set of IdentifiableViews
     */
    public static <T extends IdentifiableView> Set<T> convertToIdentifiableViewSet(Collection<? extends Identifiable> orig) {
        // Views that are equal to each other collapse into one entry, so the set can be smaller
        // than orig.
        Set<T> ref = new HashSet<>(orig.size());
        for (Identifiable identifiable : orig) {
            ref.add((T) identifiable.createIdentifiableView());
        }
        return ref;
    }

    /**
     * Returns an array of oid numbers from <ExtentObject oid="..."> elements
     * contained in the given LNElement.
     */
    public static long[] getElementOIDListFromXML(LNElement xml) {
        // Only direct children named ExtentObject are read, and their document order is kept.
        List<LNElement> eElements = xml.getChildren("ExtentObject");
        long[] oids = new long[eElements.size()];
        for (int i = 0; i < eElements.size(); i++) {
            oids[i] = XMLUtil.getLong(eElements.get(i), "oid");
        }
        return oids;
    }

    /**
     * Writes a collections of identifiables to a LNElement
     */
    public static void addIdentifiableOIDsToLNElement(LNElement xml, Collection<? extends Identifiable> identifiables,
            String tagName) {
        for (Identifiable i : identifiables) {
            LNElement e = new LNElement(tagName);
            // getIdentifiablesFromXmlReader reads this attribute name back, so the two must stay
            // in sync and be used with the same tagName.
            e.setAttribute("identifiableOID", XMLUtil.toString(i.getObjectID()));
            xml.addChild(e);
        }
    }

    /**
     * Loads identifiables which are referenced by a List of IdentifiableViews
     */
    public static <T extends Identifiable> List<T> convertToIdentifiablesArrayList(List<IdentifiableView> orig) throws IdentifiableNotFoundException {
        List<T> result = new ArrayList<>();
        for (IdentifiableView iRef : orig) {
            // The first OID that cannot be found throws the checked exception, and the elements
            // loaded so far are discarded.
            result.add((T) IdentifiableManager.current().getIdentifiable(iRef.getObjectID()));
        }
        return result;
    }

    /**
     * Fetches all identifiables related to a list of element tags from a
     * XMLReader and adds them to a collection
     */
    public static <T extends Identifiable> void getIdentifiablesFromXmlReader(Collection<T> list, String tagName,
            XMLReader xmlReader) {
        LNElement e;
        // Reads only consecutive tags with this name. It stops at the first other tag and leaves
        // that tag unread for the caller.
        while (xmlReader.peekNextTagIs(tagName)) {
            e = xmlReader.getNext();
            long oid = XMLUtil.getLong(e, "identifiableOID");
            list.add((T) IdentifiableManager.current().getIdentifiableThrowRuntimeException(oid));
        }
    }

    /**
     * Returns an OID-String for a given identifiable list that is suitable as a
     * db search condition
     */
    public static String getCommaSeparatedOIDString(List<? extends Identifiable> list) {
        // An empty list yields an empty string without calling buildListString.
        if (list.isEmpty()) {
            return "";
        }

        List<Long> oidList = new ArrayList<>();
        for (Identifiable identifiable : list) {
            oidList.add(identifiable.getObjectID());
        }
        return CollectionUtil.buildListString(oidList, ",");
    }

    /**
     * Returns a list of Longs for a comma separated string of OIDs.
     */
    public static List<Long> getOIDListFromCommaSeparatedOIDString(String oidList) {
        // Null or empty input gives the immutable raw EMPTY_LIST, so callers must not add to it.
        if (StringUtil.isEmpty(oidList))
            return Collections.EMPTY_LIST;

        List<Long> result = new ArrayList<>();
        // Parts are not trimmed: "5,7" gives [5, 7], but "5, 7" throws NumberFormatException on "
        // 7". split drops trailing empties, so "5,7," parses, while ",5" throws on the leading
        // empty part.
        for (String oid : oidList.split(",")) {
            result.add(Long.valueOf(oid));
        }
        return result;
    }

    /**
     * Returns a list of Identifiables for a comma separated string of OIDs.
     */
    public static <T extends Identifiable> List<T> getIdentifiableListFromCommaSeparatedOIDString(String oidList) {
        IdentifiableManager im = IdentifiableManager.current();
        List<T> resultList = new ArrayList<>();
        // The whole string is parsed before any lookup, so a malformed string fails before
        // anything is loaded.
        for (Long oid : getOIDListFromCommaSeparatedOIDString(oidList)) {
            resultList.add((T) im.getIdentifiableThrowRuntimeException(oid));
        }
        return resultList;
    }

    /**
     * Returns true if all licenseModules are allowed in the current license
     */
    @Deprecated
    public static boolean allLicensesMatch(Set<LicenseModule> licenseModules) {
        // containsAll is true for an empty set, so an empty requirement always matches.
        Set<LicenseModule> currentLicenseModules = LicenseController.getInstance().getLicense().getLicenseModules();
        return currentLicenseModules.containsAll(licenseModules);
    }
}
