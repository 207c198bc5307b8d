/*
 * Holds a fiscal-year configuration tree node: a mnemonic, a description, a DeviantYear and a byte
 * array of activated periodicities, on top of the base node's ID, name, delegate class and URI
 * path. The constructor copies the array. stripToTreeDataNode rebuilds a node of this same class
 * from the getters. updateBy first applies the superclass update, then replaces the four own
 * fields.
 */
package com.calnolio.sarah.shared.datamodel.period;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;
import com.calnolio.lisa.time.DeviantYear;

import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public class DeviantYearConfigNode extends TreeDataNode
{
	private String mnemonic;
	private DeviantYear deviantYear;
	private byte[] activatedPeriodicities;
	private String description;
	
	public DeviantYearConfigNode(long objectID, @NotNull NameData nameData, String mnemonic, String delegateClass, String desc, DeviantYear deviantYear, byte[] activatedPeriodicities, URIPath uriPath)
	{
		super(objectID, nameData, delegateClass, uriPath);
		this.mnemonic = mnemonic;
		this.description = desc;
		this.deviantYear = deviantYear;
		
		// The array is copied here, so later changes to the caller's array do not reach this node;
		// a null array throws NullPointerException.
		this.activatedPeriodicities = new byte[activatedPeriodicities.length];
		System.arraycopy(activatedPeriodicities, 0, this.activatedPeriodicities, 0, activatedPeriodicities.length);
	}

	@NotNull
	public UIText getType()
	{
		return UIText.DE("Wirtschaftsjahr");
	}

	public String getMnemonic()
	{
		return mnemonic;
	}
	
	public DeviantYear getDeviantYear()
	{
		return deviantYear;
	}
	
	public byte[] getActivatedPeriodicities()
	{
		return this.activatedPeriodicities;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public TreeDataNode stripToTreeDataNode()
	{
		// Going through the constructor gives the new node its own copy of the periodicity array.
		return new DeviantYearConfigNode(getObjectID(), getNameData(), getMnemonic(), getDelegateClass(), getDescription(), getDeviantYear(), getActivatedPeriodicities(), getUriPath());
	}

	@Override
	public void updateBy(Updatable updatable)
	{
		super.updateBy(updatable);
		
		// Any other Updatable gets only the superclass update; the four own fields keep their
		// values.
		if (updatable instanceof DeviantYearConfigNode)
		{
			final DeviantYearConfigNode deviantYearNode = (DeviantYearConfigNode) updatable;
			this.deviantYear = deviantYearNode.getDeviantYear();
			this.activatedPeriodicities = deviantYearNode.getActivatedPeriodicities();
			this.description = deviantYearNode.getDescription();
			this.mnemonic = deviantYearNode.getMnemonic();
		}
	}
}
