/*
 * Keeps an app's URI, its name, its feature names and its limitable-object names as one persistent
 * object. One constructor copies these from an AvailableYouniversalAppInfo container and
 * createContainer builds a new container from them. The XML constructor reads the attributes and
 * child elements that getXMLElement writes. Equality and hashing look only at the URI. The _ln_
 * methods give the persistence layer an index-based table of the four fields.
 */
package com.calnolio.sarah.database.model.license;

import com.calnolio.sarah.shared.datamodel.app.AvailableYouniversalAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

@Persistent
public class PersistentLicensableYouniversalAppInfo extends DefaultPersistentObject implements
    DefaultObjectGraphMember
{
    private String appUri;

    private String appName;

    /**
     * Feature names, in the order they were added. Both constructors that fill this list create it
     * first.
     */
    private PersistentList<String> features;
    
    private PersistentList<String> limitableObjects;

    /**
     * Both lists must be created before addAll, since the fields start out null. The container's
     * lists are copied into them, so later changes to the container do not reach this object.
     */
    PersistentLicensableYouniversalAppInfo(AvailableYouniversalAppInfo appInfo)
    {
        features = new PersistentArrayList();
        limitableObjects = new PersistentArrayList();

        appUri = appInfo.getAppUri();
        appName = appInfo.getName();
        features.addAll(appInfo.features());
        limitableObjects.addAll(appInfo.limitableObjects());
    }

    /**
     * Each "Feature" child adds the value of its "feature" attribute, and each "LimitableObject"
     * child adds its "limitableObject" attribute, in document order. An element with no such
     * children leaves both lists empty. The (List) cast is an unchecked cast of whatever
     * getChildren returns to a list of LNElement.
     */
    PersistentLicensableYouniversalAppInfo(LNElement context)
    {
        features = new PersistentArrayList();
        limitableObjects = new PersistentArrayList();

        appUri = XMLUtil.getString(context, "appURI");
        appName = XMLUtil.getString(context, "appName");
        for (LNElement featureElem : (List<LNElement>) (List) context.getChildren("Feature")) {
            features.add(XMLUtil.getString(featureElem, "feature"));
        }
        for (LNElement limitableObject : (List<LNElement>) (List) context.getChildren("LimitableObject")) {
            limitableObjects.add(XMLUtil.getString(limitableObject, "limitableObject"));
        }
    }

    /**
     * Copies each persistent list into a new ArrayList, so the container gets lists that are
     * separate from the stored ones.
     */
    public AvailableYouniversalAppInfo createContainer()
    {
        return new AvailableYouniversalAppInfo(appUri, appName, new ArrayList<>(features), 
            new ArrayList<>(limitableObjects));
    }

    /**
     * Equality uses only appUri. Two instances with the same URI are equal even if their names,
     * features or limitable objects differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PersistentLicensableYouniversalAppInfo that = (PersistentLicensableYouniversalAppInfo)o;
        return appUri.equals(that.appUri);
    }

    /**
     * Hashes only appUri, the one field equals compares.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(appUri);
    }

    /**
     * Writes one "Feature" child for each feature and then one "LimitableObject" child for each
     * limitable object, in list order. This is the layout the XML constructor reads back.
     */
    public LNElement getXMLElement(final String elementTag)
    {
        LNElement element = new LNElement(elementTag);

        element.setAttribute("appURI", appUri);
        element.setAttribute("appName", appName);
        for (String feature : features) {
            LNElement featureElement = new LNElement("Feature");
            featureElement.setAttribute("feature", XMLUtil.toString(feature));
            element.addChild(featureElement);
        }
        for (String limitableObject : limitableObjects) {
            LNElement limitableObjectElement = new LNElement("LimitableObject");
            limitableObjectElement.setAttribute("limitableObject", XMLUtil.toString(limitableObject));
            element.addChild(limitableObjectElement);
        }
        return element;
    }

    String getAppUri()
    {
        return appUri;
    }

    /**
     * Slot table: 0 is appUri, 1 is appName, 2 is features and 3 is limitableObjects. The setter,
     * the name, swap and count methods use the same numbering. Any other index throws
     * IllegalStateException.
     */
    public Object _ln_getFieldValue(final int index)
    {
        switch (index)
        {
            case 0: return appUri;
            case 1: return appName;
            case 2: return features;
            case 3: return limitableObjects;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    public void _ln_setFieldValue(final int index, final Object value)
    {
        switch (index)
        {
            case 0:
                appUri = (String) value;
                break;
            case 1:
                appName = (String) value;
                break;
            case 2:
                // The value is cast without a check, so a list of another element type is only
                // caught when an element is read as a String.
                features = (PersistentList<String>) value;
                break;
            case 3:
                limitableObjects = (PersistentList<String>) value;
                break;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount()
    {
        // Four slots, so the valid indexes are 0 to 3.
        return 4;
    }

    public String _ln_getFieldName(final int index)
    {
        switch (index)
        {
            // Slot 0 is reported as "appURI", matching the XML attribute, not the field name
            // appUri.
            case 0: return "appURI";
            case 1: return "appName";
            case 2: return "features";
            case 3: return "limitableObjects";
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Each of the four fields returns false here.
     */
    public boolean _ln_isSwappedField(final int index)
    {
        switch (index)
        {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            case 3: return false;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    private Object readField(final int fieldIndex, final Transaction tx)
    {
        return _ln_getChangeManager(tx).getFieldValue(this, fieldIndex + 0, tx);
    }

    private void writeField(final Object fieldValue, final int fieldIndex, final Transaction tx)
    {
        _ln_getChangeManager(tx).setFieldValue(this, fieldIndex + 0, fieldValue, tx);
    }

    private Object readSwapField(final int fieldIndex, final Transaction tx)
    {
        return tx.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    private void writeSwapField(final Object fieldValue, final int fieldIndex, final Transaction tx)
    {
        tx.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) fieldValue);
    }

    /**
     * Passes the element to the superclass and sets no field, including neither list.
     */
    public PersistentLicensableYouniversalAppInfo(LogConstructorElement element)
    {
        super(element);
    }

    public PersistentLicensableYouniversalAppInfo(InstanceConstructorElement element)
    {
        super(element);
    }

    private static IllegalStateException forwardException(IllegalStateException e)
    {
        return e;
    }
}
