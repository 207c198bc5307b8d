/*
 * Holds the root folder of the text-template tree in the one persistent field it adds to the three
 * inherited from DefaultIdentifiable. That field is read and written only through the change
 * manager of the current transaction. exportXML writes the root folder as a "Root" child tagged
 * with version "1.1". importXML accepts only that version and replaces the root with a folder
 * built from the same child. The _ln_ accessor methods expose the field to the persistence layer
 * by absolute index 3.
 */
package com.calnolio.sarah.database.model.tree.doc;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent object for all TextBlocks and TextTemplateFolders.
 */
public class TextTemplateManager extends DefaultIdentifiable
                                 implements DefaultObjectGraphMember
                                 
{
	private static String previousVersionID        = "1.0";
	public static String versionID                 = "1.1";
	private static Set<Permission> allTemplatesPermissions = Set.of(SarahPermissions.TextTemplatePermissions.createAllTextTemplatesPermission(true));
	
	/**
	 * Absolute field index 3. Getters read it through readField rather than directly, so the value
	 * comes from the transaction's change manager.
	 */
	private PersistentTextTemplateFolder textTemplateRootFolder;
	
	/**
	 * Relative index; readField and writeField add 3, so 0 addresses absolute field 3.
	 */
	private static int rootFolderIndex = 0;
	private static int secondFieldIndex = 1;
	
	public TextTemplateManager(long aObjectID)
	{
		super(aObjectID, (NameData)Name.valueOf("TextTemplateManager"));
	}
	
	/**
	 * Returns the PersistentTextTemplateFolder that contains all child modelElements.
	 */
	public PersistentTextTemplateFolder getTextTemplateRootFolder()
	{
		// Requires a current transaction; the cast assumes the field holds a
		// PersistentTextTemplateFolder, which is the only type written to it here.
		final Transaction aTransaction = Transaction.current();
		return (PersistentTextTemplateFolder) readField(rootFolderIndex, aTransaction);
	}
	
	@NotNull
	public Set<Permission> getWriteAccessPermissions()
	{
		return allTemplatesPermissions;
	}
	
	/**
	 * Writes the root folder as XML into the passed writer.
	 */
	public void exportXML(XMLFileWriter aWriter)
	{
		final Transaction aTransaction = Transaction.current();
		// The version written here must match the only version importXML accepts, or an exported
		// file could not be re-imported.
		aWriter.setVersionID("1.1");
		
		// The child is named "Root", the same name createOldVersionPath looks up on import.
		aWriter.getRootElement().addChild(((PersistentTextTemplateFolder) readField(rootFolderIndex, aTransaction)).getLNXMLElement("Root"));
		
	}
	
	/**
	 * Imports the passed file and puts its data in this object.
	 */
	public void importXML(XMLFileReader aReader)
	{
		final Transaction aTransaction = Transaction.current();
		String importVersionID = "";
		
		try
		{
			importVersionID = aReader.getVersionID();
			// Only "1.1" is accepted; any other value, such as "1.0", throws an
			// IllegalArgumentException that names the version. Nothing is written in that case.
			if(importVersionID.equals("1.1"))
			{
				createOldVersionPath(aReader,aTransaction);
				return;
			}
			else
			{
				throw new IllegalArgumentException("unsupported versionID = " + aReader.getVersionID());
			}
		}
		catch(IllegalArgumentException communicatedError)
		{
			throw communicatedError;
		}
	}
	
	/**
	 * There are no reasons to add.
	 */
	protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> aReasons)
	{
	}
	
	/**
	 * Creates a new PersistentTextTemplateFolder from the data of the passed file
	 * and stores it as the root folder.
	 */
	private void createOldVersionPath(XMLFileReader aReader, Transaction aTransaction)
	{
		// Builds a fresh folder from the "Root" child and writes it into the root field within the
		// given transaction, replacing the previous root folder.
		final LNElement rootLNXMLElement = aReader.getRootLNElement();
		final LNElement textTemplatesElement = rootLNXMLElement.getChild("Root");
		PersistentTextTemplateFolder aRootFolder = new PersistentTextTemplateFolder(textTemplatesElement);
		
		writeField(aRootFolder,rootFolderIndex,aTransaction);
	}
	
	
//----------field-accessors---------------------------------------------------
	@Override
	public Object _ln_getFieldValue(int anIndex)
	{
		// Indices 0 to 2 belong to the superclass. Index 3 gives 3 - 3 = 0 and returns the root
		// folder, and any index of 4 or more throws.
		if(anIndex < 3)
		{
			return super._ln_getFieldValue(anIndex);
		}
		switch(anIndex - 3)
		{
			case 0:
				return textTemplateRootFolder;
		}
		throw new IllegalStateException("wrong index: " + anIndex);
	}
	
	@Override
	public void _ln_setFieldValue(int anIndex, Object aValue)
	{
		if(anIndex < 3)
		{
			super._ln_setFieldValue(anIndex, aValue);
			return;
		}
		switch(anIndex - 3)
		{
			case 0:
				textTemplateRootFolder = (PersistentTextTemplateFolder) aValue;
				return;
		}
		throw new IllegalStateException("wrong index: " + anIndex);
	}
	
	@Override
	public int _ln_getFieldCount()
	{
		// Three inherited fields plus the one root-folder field added here.
		return 4;
	}
	
	@Override
	public String _ln_getFieldName(int anIndex)
	{
		if(anIndex < 3)
		{
			return super._ln_getFieldName(anIndex);
		}
		switch(anIndex - 3)
		{
			case 0:
				// The persistent name of field 3 differs from the Java field name.
				return "textTemplateFolderRoot";
		}
		throw new IllegalStateException("wrong index: " + anIndex);
	}
	
	@Override
	public boolean _ln_isSwappedField(int anIndex)
	{
		if(anIndex < 3)
		{
			return super._ln_isSwappedField(anIndex);
		}
		switch(anIndex - 3)
		{
			case 0:
				// The root folder is not swapped, which is why it is accessed through readField
				// and writeField rather than the swap helpers.
				return false;
		}
		throw new IllegalStateException("wrong index: " + anIndex);
	}

	/**
	 * Adds 3 to convert the relative index into the absolute field index that the change manager
	 * expects.
	 */
	private Object readField(int fieldIndex, Transaction aTransaction) {
		return _ln_getChangeManager(aTransaction).getFieldValue(this, fieldIndex + 3, aTransaction);
	}

	private void writeField(Object value, int fieldIndex, Transaction aTransaction) {
		_ln_getChangeManager(aTransaction).setFieldValue(this, fieldIndex + 3, value, aTransaction);
	}

	/**
	 * These helpers offset by the superclass field count, the same base of 3 that readField uses
	 * when that count is 3.
	 */
	private Object readSwapField(int fieldIndex, Transaction aTransaction) {
		return aTransaction.readSwapData(this, fieldIndex + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int fieldIndex, Transaction aTransaction) {
		aTransaction.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data)value);
	}

	public TextTemplateManager(LogConstructorElement aElement)
	{
		super(aElement);
	}

	public TextTemplateManager(InstanceConstructorElement aElement)
	{
		super(aElement);
	}

}
