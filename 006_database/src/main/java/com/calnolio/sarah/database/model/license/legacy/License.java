/*
 * Wraps one stored license node as a REST resource under the Licenses collection, whose path
 * segment is the node's object ID. Two constructors copy the serial ID, activation code and
 * licensee from either node type and turn a null activation code or owner into a NIL value. The
 * read handler fills a _License.Read response only after a permission check.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.sarah.database.model.license._message._License;

import ln.base_data.InvalidDataException;
import ln.base_data.text.TextBlock;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.VarChar;

import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Read;

public class License implements Resource {

	private final VarChar serialId;
	private final VarChar activationCode;
	private final TextBlock licensee;

	private final long objectId;

	private License(VarChar serialId, VarChar activationCode, TextBlock licensee, long objectId) {
		this.serialId = serialId;
		this.activationCode = activationCode;
		this.licensee = licensee;
		this.objectId = objectId;
	}

	/**
	 * A null activation code or owner maps to NIL instead of reaching the conversion call; the
	 * serial ID is converted without such a check. Any InvalidDataException from these conversions
	 * propagates to the caller.
	 */
	public License(ActivatableLicenseNode node) throws InvalidDataException {
		this(VarChar.valueOf(node.getSerialID()),
				(node.getActivationCode() == null) ? VarChar.NIL : VarChar.valueOf(node.getActivationCode()),
				(node.getLicenseOwner() == null) ? TextBlock.NIL : TextBlock.tryValueOf(node.getLicenseOwner()),
				node.getObjectID());
	}

	/**
	 * Same mapping as the ActivatableLicenseNode constructor, with the values read from a
	 * LicenseNode.
	 */
	public License(LicenseNode node) throws InvalidDataException {
		this(VarChar.valueOf(node.getSerialID()),
				(node.getActivationCode() == null) ? VarChar.NIL : VarChar.valueOf(node.getActivationCode()),
				(node.getLicenseOwner() == null) ? TextBlock.NIL : TextBlock.tryValueOf(node.getLicenseOwner()),
				node.getObjectID());
	}

	@Override
	public Resource getParentResource() {
		return new Licenses();
	}

	@Override
	public URIPathSegment getPathSegment() {
		// Example: objectId 42 gives the path segment "42".
		return URIPathSegment.valueOf(Long.toString(objectId));
	}

	@Read
	public void read(_License.Read read) {
		// Without permission the method returns and leaves the response with no values set, rather
		// than failing.
		if (!Licenses.validatePermission(this)) {
			return;
		}

		read.setActivationCode(activationCode);
		read.setLicensee(licensee);
		read.setSerialID(serialId);
	}

}
