package com.calnolio.sarah.database.apps;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.SortChildrenEvent;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.util.List;

/**
 * A {@link FolderElement} supporting programs.
 * 
 */
public interface AppSupportingFolderElement extends FolderElement
{
	/**
	 * @return children that this folder element offers for creating programs 
	 */
	List<TreeDataNode> getProgramChildren();
	
	/**
	 * This event is thrown if the program children of a folder have been sorted.
	 */
	public static class ProgramChildrenSortedEvent extends SortChildrenEvent
	{
		public ProgramChildrenSortedEvent(AppSupportingFolderElement folderElement)
		{
			// The key uses the interface name rather than the concrete folder class, so every
			// implementing folder sends these events under one shared key.
			super(new ClassNotificationKey(AppSupportingFolderElement.class.getName()), folderElement);
		}
		
		@Override
		public AppSupportingFolderElement getParent()
		{
			// The cast holds because the constructor only accepts an AppSupportingFolderElement as
			// the event object.
			return (AppSupportingFolderElement) getObject();
		}
		
		/**
		 * @return the new list of program children
		 */
		public List<TreeDataNode> getNewChildren()
		{
			// Read from the folder at call time rather than captured when the event was created,
			// so a later change to the folder shows here.
			return getParent().getProgramChildren();
		}
	}
}
