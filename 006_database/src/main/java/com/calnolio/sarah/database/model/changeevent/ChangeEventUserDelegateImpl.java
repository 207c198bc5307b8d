/*
 * Maps user IDs for the change-event system. getCurrentUserOID supplies the ID recorded for
 * whoever is acting, and getNameForUserOID turns a stored ID back into a display name. The value
 * -2 is produced by the first method when no user is logged in and resolved to "System" by the
 * second, so both must keep the same value.
 */
package com.calnolio.sarah.database.model.changeevent;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.changeevent.database.model.ChangeEventUserDelegate;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import ln.base_data.i18n.UIName;
import ln.base_data.text.NameData;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

import org.jetbrains.annotations.NotNull;

public class ChangeEventUserDelegateImpl extends DefaultPersistentObject implements ChangeEventUserDelegate, DefaultObjectGraphMember
{
	//only for debugging 
	private static int instanceCount = 0;
	
	
	public ChangeEventUserDelegateImpl()
	{
	}
	
	
	public long getCurrentUserOID()
	{
		final User currentUser = UserModel.currentUser();
		if(currentUser == null)
			return -2L; //system user
		return currentUser.getObjectID();
	}

	@NotNull
	public NameData getNameForUserOID(long userOID)
	{
		// The checks run in order: the two fixed IDs first, then the ID from UserModel's
		// getOldLNConsultantUserOID, and only then a lookup in the ChangeEventManager.
		if (userOID == -1L) //unknown user
			return UIName.DE("Unbekannt");
		else if (userOID == -2L) //system user
			return UIName.DE("System");
		else if (userOID == ModelRoot.current().getUserModel().getOldLNConsultantUserOID())
			return ModelRoot.current().getUserModel().getOldLNConsultantUserName();
		else
		{
			final NameData userName = ChangeEventManager.current().getNameForOID(userOID);
			// A NIL result from the lookup falls back to "Unbekannt", the same name as ID -1, so a
			// caller always gets a displayable name.
			return (userName.isNIL() ? UIName.DE("Unbekannt") : userName);
		}
	}

	/**
	 * Both element constructors only hand their element on to DefaultPersistentObject.
	 */
	public ChangeEventUserDelegateImpl(LogConstructorElement constructorElement)
	{
		super(constructorElement);
	}

	public ChangeEventUserDelegateImpl(InstanceConstructorElement constructorElement)
	{
		super(constructorElement);
	}
}
