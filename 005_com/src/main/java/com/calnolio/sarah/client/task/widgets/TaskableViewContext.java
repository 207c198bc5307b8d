package com.calnolio.sarah.client.task.widgets;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskableManagerServlet;

/**
 * A class whose context can either be readonly or readwrite. It can optionally enforce server side constraints on the permission for modifying a taskable. 
 *
 */
public class TaskableViewContext {

   private final long taskableId;
   private final boolean readOnly;

   /**
    * 
    * @param taskableId The taskable id that gains the context
    * @param readOnly When true, the context is readonly, independent of server permissions.
    */
   public TaskableViewContext(long taskableId, boolean readOnly) {
      super();
      this.taskableId = taskableId;
      this.readOnly = readOnly;
   }
   
   /**
    * 
    * @return true Context is readwrite and server allows readwrite access.
    */
   public boolean hasWriteAccessForTaskable(UIContext context) {

      // A read-only context never asks the server.
      if (readOnly) {
         return false;
      }

      // Any server access failure is shown to the user and treated as no write access.
      try {
         TaskableManagerServlet task = ServletAccess.get(TaskableManagerServlet.class);

         // The server decides permission per taskable id.
         return task.readHasPermissionForTaskable(taskableId);

      } catch (ServerAccessException ex) {
         ServerAccessUIUtil.showErrorMessage(context, ex);
      }
      return false;
   }

   /**
    * 
    * @return True when the context is readonly.
    */
   public boolean isReadOnlyTaskNode() {
      return readOnly;
   }
   
}
