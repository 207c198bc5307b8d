package com.calnolio.sarah.database.model.license;

import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.user.database.model.User;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Records which user licensed a LicenseNode and when.
 * 
 * It carries the referenced LicenseNode and user; when either is deleted the
 * reference is dropped, and the user's symbol and name are kept instead.
 */
@Persistent
public class LicensableNodeInformation
    extends ln.imdb.persistent.DefaultPersistentObject
    implements PersistentListener, ln.imdb.snapshot.api.DefaultObjectGraphMember
{
    
    /**
     * Slot 0. It is cleared to null by subjectKilled once the referenced LicenseNode is deleted.
     */
    private LicenseNode licenseNode; 
    
    /**
     * Slot 1. It holds the node's serial ID, taken when this object is built, so the ID survives
     * after the node is deleted.
     */
    private Text licenseID;
    
    /**
     * Slot 2. It is null once the user has been deleted; userSymbol and userName then stand in for
     * it.
     */
    private User   user;
    
    /**
     * Slot 3. It is Symbol.NIL until the user is deleted, or until it is restored from XML without
     * a userOID.
     */
    private Symbol userSymbol;
    
    /**
     *  Name of the user, kept after the user has been deleted
     */
    private Name userName;
    
    /**
     *  Creation time
     */
    private ln.base_data.time.point.UTC timeStamp;
    
    
    /**
     * Slot indices 0 to 5 must stay in the same order here, in _ln_setFieldValue, in
     * _ln_getFieldName and in _ln_isSwappedField.
     */
    public Object _ln_getFieldValue(final int index)
    {
        switch( index )
        {
            case 0: { 
                return licenseNode; 
            }
            case 1: { 
                return licenseID; 
            }
            case 2: { 
                return user; 
            }
            case 3: { 
                return userSymbol; 
            }
            case 4: { 
                return userName; 
            }
            case 5: { 
                return timeStamp; 
            }
            default: {
                throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    public void _ln_setFieldValue(final int index, final Object value)
    {
        switch( index )
        {
            case 0: { 
                licenseNode = (LicenseNode) value;
                break;
            }
            case 1: {
                licenseID = (ln.base_data.text.Text)value;
                break;
            }
            case 2: {
                user = (User) value ; 
                break;
            }
            case 3: {
                userSymbol = (ln.base_data.other.Symbol) value;
                break;
            }
            case 4: {
                userName = (ln.base_data.text.Name)value;
                break;
            }
            case 5: {
                timeStamp = (ln.base_data.time.point.UTC)value;
                break;
            }
            default: {
                throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    @Override
    public int _ln_getFieldCount()
    {
        // Must equal the number of slots handled by the index switches; adding a field means
        // raising this and extending every switch.
        return 6;
    }

    public String _ln_getFieldName(final int index)
    {
        switch( index )
        {
            case  0: return "licenseNode";
            case  1: return "licenseID";
            case  2: return "user";
            case  3: return "userSymbol";
            case  4: return "userName";
            case  5: return "timeStamp";
            default: {
                throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    public boolean _ln_isSwappedField(final int index)
    {
        switch( index )
        {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            case 3: return false;
            case 4: return false;
            case 5: return false;
            default: {
                throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    /**
     * returns the value of the field with the given slot index and transaction.
     * @param fieldIndex slot index of the field to be read
     * @param tx transaction under which the field has to be read
     * @return the field value
     */
    private Object readField(final int fieldIndex, final ln.imdb.txn.Transaction tx)
    {
        return _ln_getChangeManager(tx).getFieldValue(this, 0 + fieldIndex, tx);
    }

    /**
     * writes the value of the field with the given slot index and transaction.
     * @param fieldValue value to be written
     * @param fieldIndex slot index of the field to be written
     * @param tx transaction under which the field has to be written
     */
    private void writeField(
            final Object fieldValue, final int fieldIndex, final ln.imdb.txn.Transaction tx) {
        _ln_getChangeManager(tx).setFieldValue(this, 0 + fieldIndex, fieldValue, tx);
    }
    
    /**
     * returns the swapped value of the field with the given slot index and transaction.
     * @param fieldIndex slot index of the field to be read
     * @param tx transaction under which the field has to be read
     * @return the field value
     */
    private Object readSwapField(final int fieldIndex, final ln.imdb.txn.Transaction tx)
    {
        // Swap slots come after the base class's fields. For example, with a base count of 3,
        // field 1 maps to slot 4.
        return tx.readSwapData(this, fieldIndex + super._ln_getFieldCount());
    }

    /**
     * writes the swapped value of the field with the given slot index and transaction.
     * @param fieldValue value to be written
     * @param fieldIndex slot index of the field to be written
     * @param tx transaction under which the field has to be written
     */
    private void writeSwapField(
            final Object fieldValue, final int fieldIndex, final ln.imdb.txn.Transaction tx) 
    {
        tx.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), 
            (ln.base_data.Data)fieldValue);
    }

    /**
     * Subscribes to the node and the user so that deleting either calls subjectKilled. A reference
     * that is already null is skipped.
     */
    public void register(final ListenerRegistrationHelper helper) 
    {
        ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();
        if ((LicenseNode) readField(0, tx) != null)
        {
            helper.register((LicenseNode) readField(0, tx));
        }
        if ((User) readField(2, tx) != null)
        {
            helper.register((User) readField(2, tx));
        }
    }

    public void subjectKilled(final PersistentListenerSubject subject)
    {
        ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();
        // Copies the symbol and name from the dying user before dropping the reference, so
        // getUserView and getXMLElement can fall back on them.
        if (subject instanceof User)
        {
            // keep data of user though user is no longer available.
            writeField(((User) subject).getSymbol(), 3, tx);
            writeField(((User) subject).getName(), 4, tx);
            
            // remove user
            writeField( null, 2, tx);
        }
        
        // This is a separate check, not an else, so each kind of subject clears only its own slot.
        if (subject instanceof LicenseNode)
        {
            writeField(null, 0, tx);
        }
    }

    public Text getLicenseID(){
        ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();
        return (Text)readField(1, tx);
    }
    
    /**
     * Returns null when the node has been deleted or when no navigation point can be built for it.
     */
    public java.lang.String getLicenseReference()
    {
        ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();
        if( ((LicenseNode)this.readField(0,tx)) == null )
            return null;
        
        try
        {
            return ((LicenseNode)this.readField(0,tx)).createNavigationPoint().getInternalURL().toString();
        }
        catch(NavigationException e)
        {
            return null;
        }
    }
    
    public IdentifiableView getUserView()
    {
        ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();
        // A user id of -1 marks a deleted user. The view is built from the stored name and symbol
        // instead.
        if ((User) readField(2, tx) == null)
        {
            // User is not present in DB anymore
            IdentifiableView userView = new IdentifiableView(-1);
            userView.setNameData((Name)readField(4, tx));
            userView.setSymbol((Symbol)readField(3, tx));
            return userView;
                   
        }
        return ((User) readField(2, tx)).createIdentifiableView();
    }
    
    public ln.base_data.time.point.UTC getTimeStamp()
    {
        return timeStamp;
    }

    LicenseNode getLicenseNode() {
        ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();
        return (LicenseNode)readField(0 , tx);
    }
    
    /**
     * Creates the XML element describing this information.
     *
     * @param elementTag Tag name for the element
     *
     * @return XML element carrying all attributes
     */
    LNElement getXMLElement( final String elementTag )
    {
        // Any Throwable, checked or not, is passed on unchanged by rethrow.
        try
        {
            final ln.imdb.txn.Transaction tx=ln.imdb.txn.Transaction.current();
            LNElement e=new LNElement(elementTag);

            // The license ID is always written, whether or not the node still exists.
            e.setAttribute( "licenseID" , ln.base_encode.Encodings.encodeToXML((ln.base_data.Data)readField(1, tx)));
            // The attribute is left out once the node is deleted, and restoring then leaves slot 0
            // null.
            if ((LicenseNode)readField(0 , tx) != null) {
                e.setAttribute( "licenseNodeOID" , ln.xml.XMLUtil.toString(((LicenseNode)readField(0 , tx)).getObjectID()));
            }

            // Exactly one form is written: either userOID, or the userName and userSymbol pair.
            // The XML constructor expects the same choice.
            if ((User) readField(2, tx) == null) {
            
                e.setAttribute( "userName" , ln.base_encode.Encodings.encodeToXML((ln.base_data.Data)readField(4 , tx)));
                e.setAttribute( "userSymbol" , ln.base_encode.Encodings.encodeToXML((ln.base_data.Data)readField(3 , tx)));
            }
            else {
                e.setAttribute( "userOID" , ln.xml.XMLUtil.toString(((User)readField(2 , tx)).getObjectID()));                
            }

            e.setAttribute( "timeStamp" , ln.base_encode.Encodings.encodeToXML(timeStamp));            

            return e;
        }
        catch (final Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
    
    /**
     * The node must not be null, because its serial ID is read here. The user's name and symbol
     * start as NIL and are replaced only when the user is deleted.
     */
    public LicensableNodeInformation(User user, LicenseNode node)
    {
        super();

        final ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();

        // These placeholders keep slots 3 and 4 from holding null while the user is still
        // referenced.
        writeField( Symbol.NIL, 3, tx);
        writeField( Name.NIL, 4, tx);
       
        writeField( node, 0, tx);
        writeField( Text.valueOf(node.getSerialID()), 1, tx);

        writeField( user, 2, tx);
        
        timeStamp = ln.base_data.time.point.UTC.now();
        
        // Called only after every slot and the timestamp have been set.
        fireListenerModified(); 
    }

    /**
     * Restores the information from the given XML element.
     *
     * @param element XML element as created by getXMLElement
     */
    public LicensableNodeInformation(LNElement element)
    {
        super();
        ln.imdb.txn.Transaction tx = ln.imdb.txn.Transaction.current();

        // These NIL defaults remain when the element carries a userOID.
        writeField( Symbol.NIL, 3, tx);
        writeField( Name.NIL, 4, tx);

        try {
            writeField((Text) ln.base_encode.Encodings.decodeFromXML(XMLUtil.getString(element, "licenseID")), 1, tx); 

            if( XMLUtil.containsAttribute(element, "licenseNodeOID") ) {
                writeField((LicenseNode) XMLRestoreContext.getIdentifiableThrowRuntimeException(element, "licenseNodeOID"), 0, tx);
            }
            
            // A userOID takes precedence. Without one, the userName and userSymbol attributes must
            // be present.
            if( XMLUtil.containsAttribute(element, "userOID") ) {
                writeField((User) XMLRestoreContext.getIdentifiableThrowRuntimeException(element, "userOID"), 2, tx);
            }
            else {
                writeField((Name) ln.base_encode.Encodings.decodeFromXML(XMLUtil.getString(element, "userName")), 4, tx);
                writeField((Symbol) ln.base_encode.Encodings.decodeFromXML(XMLUtil.getString(element, "userSymbol")), 3, tx);
            }
            
            timeStamp = (UTC)ln.base_encode.Encodings.decodeFromXML(XMLUtil.getString(element, "timeStamp"));

            fireListenerModified(); 
            
        } 
        catch (final Throwable thrown) {
            throw rethrow(thrown);
        }       
    }

    public LicensableNodeInformation(LogConstructorElement element)
    {
        super(element);
    }

    public LicensableNodeInformation(InstanceConstructorElement element)
    {
        super(element);
    }

    private static Exception forwardException(Exception e) {
        return(e);
    }

    /**
     * Throws the given throwable unchanged, without declaring it.
     */
    private static <SOMEEXCEPTION extends java.lang.Throwable>RuntimeException rethrow(Throwable thrown)
            throws SOMEEXCEPTION {
        // The cast to the type parameter is erased, so the throwable leaves unchanged and nothing
        // is ever returned. The RuntimeException return type lets callers write "throw
        // rethrow(...)" so the compiler sees the path end.
        throw((SOMEEXCEPTION)thrown);
    }
}
