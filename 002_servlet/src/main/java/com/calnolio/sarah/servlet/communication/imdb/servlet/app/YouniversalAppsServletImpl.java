/*
 * Handles client requests that create app-backed workspaces and tree nodes, and that rerun an
 * app's update while holding a lock on it. Both create methods look up the app descriptor by its
 * type string, resolve the parent by object ID, build and name the new object and attach it. Only
 * then do they install the app with that object's ID, so the installation refers to an object
 * already placed in the model. The update method takes the lock owner of the current write access
 * and locks the app. It then runs the updater with the app's prepared script and its finalization
 * callback, and releases the lock in the finally block only if it was taken.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.app;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.platform_api.parameters.InstallationConfiguration;
import com.calnolio.sarah.database.apps.PlatformBasedAppIdentifiable;
import com.calnolio.sarah.database.apps.YouniversalAppNode;
import com.calnolio.sarah.database.apps.YouniversalAppWorkspace;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.server.session.CalnoLioDatabaseUserSession;
import com.calnolio.sarah.server.youniversal_apps.YouniversalAppsComponent;
import com.calnolio.sarah.server.youniversal_apps.YouniversalAppsUpdater;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.servlet.communication.imdb.servlet.lock.LockingHandler;
import com.calnolio.sarah.shared.communication.servlet.imdb.YouniversalAppsServlet;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.WriteAccess;
import ln.imdb.locking.LockOwner;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

/**
 * The implementation of the {@link YouniversalAppsServlet}.
 */
public final class YouniversalAppsServletImpl extends AbstractIMDBServlet implements YouniversalAppsServlet {
  @Override
  public void createYouniversalAppWorkspace(long parentId, @NotNull String workspaceType, @NotNull String workspaceName) {
    // The type string picks the descriptor, and the same descriptor is used both to build the
    // workspace and to configure the installation, so the two always match.
    AppDescriptor descriptor = YouniversalAppsComponent.getInstance().getAppDescriptor(workspaceType);
    AbstractFolder folder = IdentifiableManager.current().getIdentifiableThrowRuntimeException(parentId);
    YouniversalAppWorkspace workspace = new YouniversalAppWorkspace(descriptor);
    // The name is set without firing change notifications, before the workspace is attached to a
    // parent.
    workspace.setNameWithoutFiring((NameData) Name.safeValueOf(workspaceName));
    workspace.setParent(folder);
    // Installation runs after setParent, so the configuration carries the object ID of a workspace
    // that is already in the folder.
    YouniversalAppsComponent.getInstance().installApp(InstallationConfiguration.of(descriptor, workspace.getObjectID()));
  }

  @Override
  public void createYouniversalAppNode(long parentId, @NotNull String nodeType, @NotNull String nodeName) {
    AppDescriptor descriptor = YouniversalAppsComponent.getInstance().getAppDescriptor(nodeType);
    Node parent = IdentifiableManager.current().getIdentifiableThrowRuntimeException(parentId);
    Node node = new YouniversalAppNode(descriptor);
    node.setNameWithoutFiring((NameData) Name.safeValueOf(nodeName));
    // Only nodes get the APPS symbol here; the workspace variant sets no symbol.
    node.setSymbol(Symbol.APPS);
    // Unlike the workspace, which is linked through setParent, the node is attached through its
    // parent's addChild.
    parent.addChild(node);
    YouniversalAppsComponent.getInstance().installApp(InstallationConfiguration.of(descriptor, node.getObjectID()));
  }


  @Override
  public void updateApp(long appOID) {
    LockOwner lockOwner = WriteAccess.current().getLockOwner();
    // Records whether acquireLockOn returned normally. If it threw because of a lock conflict or a
    // missing object, the finally block must not release a lock this call never held.
    boolean lockAcquired = false;
    try {
      LockingHandler.acquireLockOn(appOID, (CalnoLioDatabaseUserSession)getSession(), lockOwner);
      lockAcquired = true;
      // Looked up after locking, so if the object is missing here the finally block still releases
      // the lock.
      PlatformBasedAppIdentifiable app = IdentifiableManager.<PlatformBasedAppIdentifiable>current().getIdentifiable(appOID);
      // The script is prepared before the updater is called, and runFinalization is passed as a
      // method reference for the updater to call.
      YouniversalAppsUpdater.updateApp(appOID, app.prepareScript(), app::runFinalization);
    } catch (LockingException e) {
      // A lock conflict reaches the user as an illegal user action carrying the lock exception's
      // message data.
      throw new IllegalUserActionException(e.getMessageData());
    } catch (IdentifiableNotFoundException e) {
      throw e.getRuntimeException();
    } finally {
      if (lockAcquired) {
        try {
          // Release uses the same session and lock owner as acquisition.
          LockingHandler.releaseLockOn(appOID, (CalnoLioDatabaseUserSession)getSession(), lockOwner);
        } catch (IdentifiableNotFoundException e) {
          // A failed release is only logged, so it does not replace the result or exception of the
          // update itself.
          Logger.fatal(Text.valueOf("Error while releasing a lock on the app " + appOID + " during update!"), e);
        }
      }
    }
  }
}
