/*
 * Keeps an app's URI and name as a persistent object and converts them to and from two other
 * forms: the AvailableAppInfo container and an XML element. One constructor copies the values from
 * a container and createContainer builds a new container from them. The XML constructor reads the
 * attributes that getXMLElement writes. The _ln_ methods give the persistence layer an index-based
 * table of the two fields, which also sets the fields through _ln_setFieldValue when the object is
 * rebuilt from the log and snapshot constructors.
 */
package com.calnolio.sarah.database.model.license;

import com.calnolio.sarah.shared.datamodel.app.AvailableAppInfo;

import java.util.Objects;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

@Persistent
public class PersistentLicensableAppInfo extends DefaultPersistentObject implements DefaultObjectGraphMember
{
    private String appUri;
    
    private String appName;

    /**
     * Copies the URI and name from the container into the plain fields. Because the constructor is
     * package-private, only code in this package can create an instance this way.
     */
    PersistentLicensableAppInfo(AvailableAppInfo appInfo)
    {
        appUri = appInfo.getAppUri();
        appName = appInfo.getName();
    }

    /**
     * Reads the attributes "appURI" and "appName", the same names getXMLElement writes, so an
     * element written by getXMLElement restores the same values.
     */
    PersistentLicensableAppInfo(LNElement context)
    {
        appUri = XMLUtil.getString(context, "appURI");
        appName = XMLUtil.getString(context, "appName");
    }

    /**
     * Builds a new container on each call from the two stored values, which reverses the container
     * constructor.
     */
    public AvailableAppInfo createContainer()
    {
        return new AvailableAppInfo(appUri, appName);
    }

    /**
     * Two instances are equal only when both the URI and the name match. Objects.equals lets a
     * null field equal another null field.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PersistentLicensableAppInfo that = (PersistentLicensableAppInfo)o;
        return Objects.equals(appUri, that.appUri) && Objects.equals(appName, that.appName);
    }

    /**
     * Hashes the same two fields that equals compares, so equal instances give equal hash codes.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(appUri, appName);
    }
    
    public LNElement getXMLElement( final String elementTag )
    {
        LNElement element=new LNElement(elementTag);
                
        element.setAttribute("appURI", appUri);
        element.setAttribute("appName", appName);
        return element;
    }

    String getAppUri()
    {
        return appUri;
    }

    /**
     * Slot table for the persistence layer: index 0 is appUri and index 1 is appName. The getter,
     * the setter, _ln_getFieldName, _ln_isSwappedField and _ln_getFieldCount must keep this
     * numbering in step. Any other index throws IllegalStateException.
     */
    public Object _ln_getFieldValue(final int index)
    {
        switch (index)
        {
            case 0: return appUri;
            case 1: return appName;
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
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount()
    {
        // Two slots, so the only valid indexes are 0 and 1.
        return 2;
    }

    public String _ln_getFieldName(final int index)
    {
        switch (index)
        {
            // Slot 0 is reported as "appURI", the spelling the XML attribute uses, not the Java
            // field name appUri.
            case 0: return "appURI";
            case 1: return "appName";
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Each of the two fields returns false here.
     */
    public boolean _ln_isSwappedField(final int index)
    {
        switch (index)
        {
            case 0: return false;
            case 1: return false;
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
     * Passes the log element to the superclass and sets no field itself.
     */
    public PersistentLicensableAppInfo(LogConstructorElement element)
    {
        super(element);
    }

    public PersistentLicensableAppInfo(InstanceConstructorElement element)
    {
        super(element);
    }

    private static IllegalStateException forwardException(IllegalStateException e)
    {
        return e;
    }
}
