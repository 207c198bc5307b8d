/*
 * An abstract, persistent REST resource that turns a URI path segment into a domain object. It
 * decodes the segment to an integer domain ID with HexEncodings' Cesar decoding, then looks that
 * ID up in a DomainIDManager named by the subclass's identification name. The constructor calls
 * getIdentificationName, so a subclass's version runs before that subclass's own fields are
 * initialised. The register, create and remove methods keep the manager's ID table in step with
 * the objects it resolves. A segment that fails to decode becomes an invalid-path error, and an
 * unknown ID becomes a lookup failure.
 */
package com.calnolio.sarah.database.model.rest;

import com.calnolio.identifiable.database.model.DomainIDManager;
import com.calnolio.identifiable.server.model.DomainIdentifiable;
import com.calnolio.sarah.database.model.ModelRoot;

import ln.base_data.text.URIPathSegment;
import ln.base_encode.DecodingException;
import ln.base_encode.HexEncodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;

import calnolio.api.rest.Resource;
import calnolio.plaf.jre.service.res.operation.OperationException;

@Persistent
public abstract class AbstractDynamicRQLResourceManager
        extends DefaultPersistentObject
        implements Resource, DefaultObjectGraphMember {

    private URIPathSegment pathSegment;
    private DomainIDManager domainIDManager;

    protected AbstractDynamicRQLResourceManager(CharSequence pathSegmentValue) {
        pathSegment = URIPathSegment.valueOf(pathSegmentValue);
        domainIDManager = new DomainIDManager(getIdentificationName());

    }
    public abstract String getIdentificationName();

    public Resource getParentResource(){
        return ModelRoot.current();
    }

    @Override
    public final URIPathSegment getPathSegment() {
        return pathSegment;
    }

    public static String encode(int domainID){
        return HexEncodings.encodeCesar(domainID);
    }

    public static int decode(URIPathSegment pathSegment,Resource resource ) throws OperationException{
        try {
            return (int)HexEncodings.decodeCesar(pathSegment.stringValue());
        } catch (DecodingException ex) {
            throw OperationException.invalidPathSegment(pathSegment,resource);
        }
    }

    public DomainIdentifiable readResource(URIPathSegment pathSegment,
                                           Resource res) throws OperationException{
        int domainID = decode(pathSegment,res);
        // Lookup failures are reported against getParentResource(), the current model root, not
        // against the res argument that decode uses for its invalid-path error.
        return getRessource(pathSegment,getParentResource(),domainIDManager,domainID);
    }

    public static <T extends DomainIdentifiable> T getRessource(URIPathSegment pathSegment
            ,Resource resourceParent
            ,DomainIDManager<T> manager,int domainID)
            throws OperationException
    {
        try {
            return manager.getDomainIdentifiable(domainID);
        } catch (DomainIDManager.DomainIdentifiableNotFoundException ex) {
            throw OperationException.lookupFailed(pathSegment,resourceParent);
        }
    }
    /**
     * Registers the object under the domain ID it already carries, whereas createDomainID has the
     * manager assign an ID and returns it.
     */
    public void registerDomainID(DomainIdentifiable domainIdentifiable){
        domainIDManager.registerDomainID(domainIdentifiable,domainIdentifiable.getDomainID());

    }
    public int createDomainID(DomainIdentifiable domainIdentifiable){
        return domainIDManager.createDomainID(domainIdentifiable);
    }

    public void removeDomainID(DomainIdentifiable domainIdentifiable){
        domainIDManager.removeDomainID(domainIdentifiable);
    }

}
