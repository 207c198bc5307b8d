/*
 * Persistent folder in a text-template tree that accepts only text-template elements as children,
 * validating each insert and rebuilding every child read from XML as a PersistentTextTemplate. All
 * construction paths (by name, by XML element, by ID, by copy, and from log or instance
 * construction elements) delegate to AbstractFolder. The folder with object ID 551 is
 * special-cased: it shows a fixed German name and reports that its attributes cannot be updated.
 * All instances share one static notification key and one write-permission set.
 */
package com.calnolio.sarah.database.model.tree.doc;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent folder in which text templates can be saved.
 */
public class PersistentTextTemplateFolder extends AbstractFolder
                                          implements PersistentTextTemplateElement,
                                                     DefaultObjectGraphMember
                                       
{
	
	/**
	 * Built from the class name, so every folder of this class reports changes under the same key.
	 */
	private static ClassNotificationKey changeNotificationKey = new ClassNotificationKey(PersistentTextTemplateFolder.class.getName());
	/**
	 * Set.of makes the set immutable, so the instance returned by getWriteAccessPermissions cannot
	 * be changed by callers.
	 */
	private static Set<Permission> writeAccessPermissionSet = Set.of(SarahPermissions.TextTemplatePermissions.create("TextTemplatesDefault",true));
	private static int sequence = 0;
	
	public PersistentTextTemplateFolder(NameData aName)
	{
		super(aName);
	}
	
	public PersistentTextTemplateFolder(LNElement aLNXMLElement)
	{
		super(aLNXMLElement);
	}
	
	/**
	 * Creates a PersistentTextTemplateFolder with the passed object ID.
	 */
	PersistentTextTemplateFolder(long aID, NameData aName)
	{
		super(aID, aName );
	}
	
	/**
	 * Only reached through createFolderCopy, which the folder copy logic in AbstractFolder uses to
	 * get an instance of this exact class.
	 */
	private PersistentTextTemplateFolder(PersistentTextTemplateFolder aFolder)
	{
		super(aFolder);
	}
	
	@Override
	public boolean isAttributableUpdatable()
	{
		// Object ID 551 is the only folder whose attributes cannot be updated; every other ID
		// returns true. getNameData special-cases the same ID.
		final int specialFolderID = 551;
		return getObjectID() != specialFolderID;
	}
	
	@Override
	public AttributableDimensionType getAttributableDimensionType()
	{
		return null;
	}
	
	@Override
	public NotificationKey getNotificationKey()
	{
		return changeNotificationKey;
	}
	
	@Override
	public final InternalNavigationPoint createNavigationPoint()
	{
		return null;
	}
	
	public short getChangeEventCategoryID()
	{
		return 11;
	}
	
	@Override
	@NotNull
	public NameData getNameData()
	{
		// For ID 551 the stored name is ignored and a fixed German UI name is returned; any other
		// ID uses the name held by AbstractFolder.
		final int internalRootFolderID = 551;
		if(getObjectID() == internalRootFolderID)
		{
			return (NameData) UIName.DE("Alle Textbausteine");
		}
		return super.getNameData();
	}
	
	@Override
	public String getNameAsString()
	{
		// Goes through getNameData, so the fixed name for ID 551 also applies to the display
		// string.
		return DisplayDataFormatContextManager.toDisplayString(getNameData());
	}
	
	@Nullable
	public Set<Permission> getWriteAccessPermissions()
	{
		return writeAccessPermissionSet;
	}
	
	protected HelpID getFolderElementHelpID()
	{
		// A folder with no parent gets no help ID; every folder below it gets the "HTMLEditor"
		// help ID.
		if(getParent() == null)
		{
			return null;
		}
		return HelpID.create("HTMLEditor");
	}
	
	@Override
	protected PersistentTextTemplateFolder createFolderCopy()
	{
		return new PersistentTextTemplateFolder(this);
	}
	
	protected boolean isChildElementCopyable(FolderElement aElement)
	{
		return true;
	}
	
	protected int getRootFolderListIndex()
	{
		return 0;
	}
	
	protected void validate(FolderElement aNode) throws IllegalUserActionException
	{
		// Any node that is not a PersistentTextTemplateElement is rejected with a German user
		// message naming the node through the %1 parameter. Instances of this class pass, because
		// the class implements that interface.
		if(!(aNode instanceof PersistentTextTemplateElement))
		{
			throw new IllegalUserActionException(
					UIText.textDE("Das Element '%1' kann nicht eingefügt werden, da es kein Textbaustein-Element ist!").param("%1", aNode.getName()).build());
		}
		
	}
	
	/**
	 * @see com.calnolio.sarah.database.model.AbstractFolder#createChildByXMLElement(ln.xml.LNElement)
	 */
	@Override
	protected FolderElement createChildByXMLElement(LNElement anElement)
	{
		// Every child element read from XML becomes a PersistentTextTemplate, whatever the element
		// contains.
		return new PersistentTextTemplate(anElement);
	}
	
	/**
	 * Nothing is added to the XML elements of the children.
	 */
	protected void enrichChildXMLElement(LNElement aXMLAssistantNode, FolderElement aChild)
	{
	}
	
	public PersistentTextTemplateFolder(LogConstructorElement aElement)
	{
		super(aElement);
	}
	
	public PersistentTextTemplateFolder(InstanceConstructorElement aElement)
	{
		super(aElement);
	}
	
}
