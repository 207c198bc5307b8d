package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

public interface Attributable
extends Identifiable,PersistentListenerSubject{

	/**
	 * The OID of the workspace that this attributable is contained in
	 * 
	 * @return The OID of the workspace
	 */
	public long getWorkspaceOID();
	
	public AttributableDimensionType getAttributableDimensionType();
	
	/**
	 * Used for differentiation between static not attribute updatable concept elements and
	 * normal editable attributable concept elements
	 * 
	 * @return true if the attributable is editable via attributes
	 */
	public default boolean isAttributableUpdatable() {
		return true;
	}
	
	/**
	 * 
	 * @return The type of the attributable
	 */
	public default AttributableType getAttributableType() {
		// The type follows isAttributableUpdatable(), so overriding only that method switches this
		// to NOT_AN_ATTRIBUTABLE.
		return isAttributableUpdatable() ? AttributableType.ATTRIBUTE_BASED_ATTRIBUTABLE
										 : AttributableType.NOT_AN_ATTRIBUTABLE;
	}
	
	/**
	 * 
	 * @return A describing name for the {@link AttributableType} of this attributable
	 */
	public default @NotNull Data getAttributableTypeDescription() {
		// Strips the package, e.g. "a.b.Foo" becomes "Foo". A nested class keeps "Outer$Inner",
		// and a class in the default package keeps its full name.
		String typeDesc = getClass().getName();
		if(typeDesc.contains(".")) {
			typeDesc = typeDesc.substring(typeDesc.lastIndexOf('.') + 1);
		}
		return Text.safeValueOf(typeDesc);
	}
	
	/**
	 * 
	 * @return The name of the attributable as a concept ID. <code>null</code> values are not allowed.
	 */
	public @NotNull Name getGlobalName();
	
	@Override
	public default boolean contextAllowsWriteAccess() {
		// Host access wins; otherwise write access is granted only during an attribute import.
		boolean attributableByHost = Identifiable.super.contextAllowsWriteAccess();
		if(attributableByHost) {
			return true;
		}else {
			//permit attribute import
			Transaction txn = Transaction.current();
			// The "attributeImport" context flag defaults to false, so a transaction that never
			// set it gets no write access here.
			boolean attributeImport = txn.getContext(txn,"attributeImport",false);
			if(attributeImport) {
				// Even during an import, the caller must also hold the ImportExportAttributes
				// permission.
				return AbstractModelRoot.current().checkPermissions(Set.of(SarahPermissions.AttributePermissions.ImportExportAttributes));
			}
		}
		
		return false;
	}
}
