/*
 * REST collection resource for FileNode2 instances, mounted under the current model root with the
 * path segment "QS". Create requests build a new FileNode2 from the request data. Child lookup
 * decodes a path segment into a domain ID and resolves it through the model root's file node
 * domain ID manager.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.tree._message._FileNodes;

import ln.base_data.text.URIPathSegment;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

import calnolio.api.rest.DefaultPersistentResource;
import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Child;
import calnolio.api.rest.annotations.Create;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.operation.OperationException;

@SuppressWarnings("UnusedDeclaration")
public class FileNodes extends DefaultPersistentResource implements DefaultObjectGraphMember {

	private static int unusedCounter = 0;

	public FileNodes() {
		super();
	}

    public URIPathSegment getPathSegment() {
        return URIPathSegment.valueOf("QS");
    }

    public Resource getParentResource() {
        // The parent is the model root that is current at call time, not one stored in the
        // resource.
        return ModelRoot.current();
    }

    @Create
    public FileNode2 create(_FileNodes.Create requestData) throws ResourceException {
        // Exceptions from the FileNode2 constructor propagate to the REST layer.
        return new FileNode2(requestData);
    }

    @Child
    public FileNode2 getChild(URIPathSegment pathSegment) throws OperationException {
        // The segment is first decoded into a domain ID, and the same segment, parent, manager and
        // ID are then passed on to the lookup. The result is cast to FileNode2, so a resource of
        // another type throws a ClassCastException.
        int domainId = AbstractDynamicRQLResourceManager.decode(pathSegment, this);
        return (FileNode2) AbstractDynamicRQLResourceManager.getRessource(pathSegment, getParentResource(), ModelRoot.current().getFileNodeDomainIDManager(), domainId);
    }
    
    public FileNodes(LogConstructorElement element) {
        super(element);
    }
    
    public FileNodes(InstanceConstructorElement element) {
        super(element);
    }
}
