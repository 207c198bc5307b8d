/*
 * Collects permissions from a REST contract's resource roles and attaches them to the root node of
 * the IMDB module tree. initPermission must run before createBaseIMDBTreeDataNode for the node to
 * carry any permissions. Each call to initPermission appends to the same list, so calling it twice
 * with the same contract adds every permission twice.
 */
package com.calnolio.sarah.database.model.rest;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.shared.datamodel.app.IMDBModuleTreeDataNode;

import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;
import ln.base_util.IteratorUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;

import calnolio.api.rest.contract.RESTContract;
import calnolio.api.rest.contract.ResourceRole;

@Persistent
public final class AppPermissionModel extends DefaultPersistentObject
        implements DefaultObjectGraphMember {

    private PersistentList<Permission> appPermissions;

    public AppPermissionModel() {
        this.appPermissions = new PersistentArrayList<>();
    }
    
    public void initPermission(RESTContract restContract,String urlName){
        // One permission is added for each identifier the iterator yields, each created with the
        // flag true and the given urlName.
        IteratorUtil.getTypeFilterIterator(restContract.getResourceRoles().iterator(),
                ResourceRole::getIdentifier).forEachRemaining(id->appPermissions.add(Permission.createPermission(true, id, urlName)));
    }
    
    public IMDBModuleTreeDataNode createBaseIMDBTreeDataNode() {
        // The node takes the current model root's object ID, a fixed name, this class's name as
        // its type and the NIL path.
        IMDBModuleTreeDataNode startNode=new IMDBModuleTreeDataNode(
                ModelRoot.current().getObjectID(),Name.valueOf("LN.FIS"),
                this.getClass().getName(), URIPath.NIL);

        startNode.addPermissions(this.appPermissions);
        startNode.setSymbol(Symbol.DATABASE_16);
        return startNode;
    }

}
