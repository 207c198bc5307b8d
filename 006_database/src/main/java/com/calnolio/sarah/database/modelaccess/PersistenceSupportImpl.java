/*
 * Singleton implementation of PersistenceSupport that forwards each call to the PersistenceManager
 * of the current context. Map conversions go straight through. The view-config methods wrap a
 * map's XML in an AppFrameViewConfig or UserViewConfig element on write, and read the map back
 * from such an element's first child.
 */
package com.calnolio.sarah.database.modelaccess;

import com.calnolio.identifiable.database.model.util.SimplePersistentObject;
import com.calnolio.user.database.util.PersistenceSupport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ln.imdb.persistent.maps.PersistentMap;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public final class PersistenceSupportImpl implements PersistenceSupport
{
   private static final PersistenceSupport INSTANCE = new PersistenceSupportImpl();

   public static PersistenceSupport getInstance()
   {
      return INSTANCE;
   }

   private PersistenceSupportImpl()
   {
   }

   @Override
   public HashMap<Serializable, Serializable> makeSerializable(Map map)
   {
      return PersistenceManager.current().makeSerializable(map);
   }

   @Override
   public PersistentMap<SimplePersistentObject, SimplePersistentObject> makePersistent(Map map)
   {
      return PersistenceManager.current().makePersistent(map);
   }

   @Override
   public Object newInstance(LNElement xmlElement)
   {
      // The returned manager is unused; only the static newInstance builds the object.
      PersistenceManager.current();
      return PersistenceManager.newInstance(xmlElement);
   }

   @Override
   public void addAppFrameViewConfigXMLElement(LNElement xmlRoot, Map<SimplePersistentObject, SimplePersistentObject> viewConfig,
         String viewConfigVersionNo)
   {
      PersistenceManager.XMLSupport xmlSupport = PersistenceManager.current().getXMLSupport();

      // A null config adds nothing to xmlRoot, though the XML support is still fetched first.
      if (viewConfig != null)
      {
         LNElement xmlViewConfig = new LNElement("AppFrameViewConfig");
         xmlRoot.addChild(xmlViewConfig);
         xmlViewConfig.addChild(xmlSupport.getXMLElement(viewConfig));
         // The version is stored as an attribute of the wrapper, next to the map element, and is
         // not read back by loadAppFrameViewConfig.
         xmlViewConfig.setAttribute("ViewConfigVersionNo", XMLUtil.toString(viewConfigVersionNo));
      }
   }

   @Override
   public void addUserViewConfigXMLElement(LNElement xmlRoot, Map<SimplePersistentObject, SimplePersistentObject> userViewConfig)
   {
      PersistenceManager.XMLSupport xmlSupport = PersistenceManager.current().getXMLSupport();
      if (userViewConfig != null)
      {
         LNElement xmlViewConfig = new LNElement("UserViewConfig");
         xmlRoot.addChild(xmlViewConfig);
         xmlViewConfig.addChild(xmlSupport.getXMLElement(userViewConfig));
      }
   }

   @Override
   public Map loadAppFrameViewConfig(LNElement xmlElement)
   {
      PersistenceManager.XMLSupport xmlSupport = PersistenceManager.current().getXMLSupport();
      // Expects the map element as the first child, as the add methods write it; an element
      // without children makes next() throw NoSuchElementException.
      LNElement xmlDataElement = xmlElement.getChildren().iterator().next();
      return xmlSupport.configureMapByXMLElement(xmlDataElement);
   }

   @Override
   public Map loadUserViewConfig(LNElement xmlElement)
   {
      PersistenceManager.XMLSupport xmlSupport = PersistenceManager.current().getXMLSupport();
      LNElement xmlDataElement = xmlElement.getChildren().iterator().next();
      return xmlSupport.configureMapByXMLElement(xmlDataElement);
   }
}
