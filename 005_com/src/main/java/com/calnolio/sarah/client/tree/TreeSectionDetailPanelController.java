/*
 * Decides which detail-panel section classes to show for a tree object, and gives their models the
 * tree's OID. Section class names come from the TreeServlet. They are kept in an application-wide
 * map cache keyed by the object's delegate class, which the constructor registers under one
 * CacheID shared by every instance. Names marked dynamic are fetched again on each call. The
 * static helpers strip views before sending them. On a ServerAccessException they show an error
 * message and return null, so callers must treat null as failure.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.task.TaskNodeDPSectionModel;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.LinkTreeDataNode;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.application.Application;
import ln.application.cache.CacheID;
import ln.application.cache.CacheOwner;
import ln.application.cache.MapBasedCacheContent;
import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

public class TreeSectionDetailPanelController extends AbstractDetailPanelController implements CacheOwner {

  public static NodeInfoContainer getNodeInfoContainer(IdentifiableView iView) {
    // Only views with a delegate class and a positive object ID are sent; the single-element
    // result list is unwrapped to its first entry, and a null server result or an unsent view
    // gives null.
    if (iView.getDelegateClass() != null && iView.getObjectID() > 0) {
      List<NodeInfoContainer> result = getNodeInfoContainers(Collections.singletonList(iView));
      return result == null ? null : result.get(0);
    }

    return null;
  }
  
  public static DPSectionJavaClassNameInfo getDpsectionJavaClassNames(IdentifiableView iView) {
    if (iView.getDelegateClass() != null && iView.getObjectID() > 0) {
      try {
        return ServletAccess.get(TreeServlet.class).readDPSectionJavaClassNameInfo(iView.strip());
      } catch (ServerAccessException e) {
        ServerAccessUIUtil.showErrorMessage(null, e);
        return null;
      }
    } else {
      return null;
    }
  }

  static List<NodeInfoContainer> getNodeInfoContainers(List<IdentifiableView> views) {
    // Raw list holding the result of strip for each view, in input order.
    List views2 = new ArrayList<>(views.size());
    for (IdentifiableView view : views) {
      views2.add(view.strip());
    }

    try {
      return ServletAccess.get(TreeServlet.class).readNodeInfoContainers(views2);
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(null, e);
      return null;
    }
  }

  static Map<IdentifiableView, NodeInfoContainer> getNodeInfoContainerMap(List<IdentifiableView> views) {
    List views2 = new ArrayList<>(views.size());
    for (IdentifiableView view : views) {
      views2.add(view.strip());
    }

    try {
      return ServletAccess.get(TreeServlet.class).readNodeInfoContainerMap(views2);
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(null, e);
      return null;
    }
  }

  /**
   * Static, so every controller, whatever its treeOID, reads and fills the same cache entry.
   */
  private final static CacheID cacheID = new CacheID(TreeSectionDetailPanelController.class);

  private long treeOID;

  
  public TreeSectionDetailPanelController(long treeOID) {
    // Ensure that our cache entry exists
    if (getCacheContent() == null) {
      // Only the first controller adds the entry; later ones find it and reuse it.
      Application.getApplicationCache().addCacheContent(getCacheID(), new MapBasedCacheContent(MapBasedCacheContent.Type.DEFAULT));
    }
    this.treeOID = treeOID;
  }

  public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object object) {

    IdentifiableView iView = (IdentifiableView) object;

    // Only a null object or ID -1 is turned away here; an ID of 0 passes, but
    // getDpsectionJavaClassNames then returns null because it needs a positive ID, so this method
    // returns null too.
    if (iView != null && iView.getObjectID() != -1L) {
      
      if (iView instanceof LinkTreeDataNode) {

        // link nodes own an object...
        iView = ((LinkTreeDataNode)iView).getOwner();
      }

      // Get info from cache if possible
      MapBasedCacheContent cache = (MapBasedCacheContent) Application.getApplicationCache().getCacheContent(getCacheID());

      // Because the key is the delegate class, all objects of one class share one cached list, and
      // for a link node the owner's class is used.
      DPSectionJavaClassNameInfo cachedClassNameInfo = (DPSectionJavaClassNameInfo) cache.get(iView.getDelegateClass());
      
      if (cachedClassNameInfo == null) {      
        DPSectionJavaClassNameInfo classNameContainer = getDpsectionJavaClassNames(iView);
        if (classNameContainer == null) {
          // The error has already been shown, and nothing was cached, so the next call asks the
          // server again.
          return null;
        } else {
          if (!classNameContainer.isDynamic()) {
            // only statically determined class names are cached
            cache.put(iView.getDelegateClass(), classNameContainer);
          } 
          return loadDPSectionClasses(classNameContainer.getClassNames());
        }
      } else {
        return loadDPSectionClasses(cachedClassNameInfo.getClassNames());
      }
    } else {
      return null;
    }
  }

  public void configureDPSectionModel(DPSectionModel dpSectionModel, boolean isTypeChanged) {
    // A TaskNodeDPSectionModel is accepted without receiving a tree OID; any other model type is
    // only logged as fatal and left unconfigured.
    if (dpSectionModel instanceof DefaultDPSectionModel) {
      ((DefaultDPSectionModel) dpSectionModel).setTreeOID(treeOID);
    } else if ((dpSectionModel instanceof TaskNodeDPSectionModel) == false) {
      // should not happen
      Logger.fatal((Data) Text.safeValueOf("snh: DPSectionModelClass must extend DefaultDPSectionModel for TreeOID: "
          + dpSectionModel.getClass().getName()));
    }
  }

  @Nullable
  private List<Class<? extends DPSection>> loadDPSectionClasses(@Nullable String[] classNames) {
    if (classNames == null) {
      return null;
    }
    int length = classNames.length;
    List<Class<? extends DPSection>> result = new ArrayList<Class<? extends DPSection>>(length);
    // Names that cannot be loaded are logged and skipped, so the list can be shorter than the
    // input: three names with one missing give two classes. The cast is unchecked, so a loaded
    // class is not verified to be a DPSection.
    for (String className : classNames) {
      try {
        result.add((Class<? extends DPSection>) Class.forName(className));
      } catch (ClassNotFoundException e) {
        Logger.fatal((Data) Text.NIL, e);
      }
    }
    return result;
  }

  public CacheID getCacheID() {
    return cacheID;
  }
}
