/*
 * Singleton REST resource under the current model root that deletes a batch of hierarchy elements.
 * execute reads the requested element paths into a set, hands the set to
 * DeleteRQLHierarchyElementUtil.deleteElements, and answers with the elements that could not be
 * deleted.
 */
package com.calnolio.sarah.database.model.workspace.rql.service;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.database.model.workspace.rql.service._message._DeleteMultiElementRQLService;

import ln.base_data.text.URIPathSegment;
import ln.base_util.IteratorUtil;

import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Execute;
import calnolio.api.rest.exceptions.ResourceException;

public enum DeleteMultiElementRQLService implements Resource {

  INSTANCE;

  private final URIPathSegment pathSegment;

  DeleteMultiElementRQLService() {
    pathSegment = URIPathSegment.valueOf("UUP");
  }

  @Override
  public Resource getParentResource() {
    return ModelRoot.current();
  }

  @Override
  public URIPathSegment getPathSegment() {
    return pathSegment;
  }

  @Execute
  public void execute(_DeleteMultiElementRQLService.ExecuteRequest request,
        _DeleteMultiElementRQLService.ExecuteResponse response)
        throws ResourceException {
    response.setIndelibleElementsIterator(DeleteRQLHierarchyElementUtil
        .deleteElements(IteratorUtil.<RQLHierarchyElement>buildSet(
            request.getElementsToDeleteIterator())).iterator());

    // Must run after setIndelibleElementsIterator, because fillRowData throws a mandatory-data
    // violation when no iterator has been set.
    response.fillRowData();
  }


}
