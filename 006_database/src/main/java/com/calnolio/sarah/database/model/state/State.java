/*
 * Persistent state contract: builds a permission-filtered folder tree node and round-trips itself
 * through XML elements whose name the caller chooses.
 */
package com.calnolio.sarah.database.model.state;

import com.calnolio.sarah.shared.state.StateFolderTreeDataNode;

import ln.imdb.Persistent;
import ln.xml.LNElement;

@Persistent
public abstract interface State
{
  public abstract StateFolderTreeDataNode createStateTreeDataNode(com.calnolio.permission.SecurityManager securityManager);
  
  public abstract void initByXMLElement(LNElement element);
  
  public abstract LNElement getLNXMLElement(String elementName);
}
