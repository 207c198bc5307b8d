package com.calnolio.sarah.server.license.legacy;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.legacy.LicenseFunctions;
import com.calnolio.lisa.license.legacy.LicenseVendorInformation;
import com.calnolio.lisa.util.LNRandom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import ln.base_data.time.point.Date;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class License8_0 {

	/**
	 * Computed once when the class loads and used as the activation code after activate().
	 */
	private static final String defaultActivationCode = "" + new LNRandom(450250188L).nextLong();

	private String activationCode;
	private String serialID;
	private String licenseOwner;
	private byte licenseType;
	private LicenseVendorInformation vendorInformation;
	private LicenseFunctions licenseFunctions;
	private boolean activated = false;
	private Date activationDate;
	private Date expirationDate;

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	/**
	 * A second call changes nothing, so the first activation date is kept. Activation replaces any
	 * code set earlier, and that code seeds scrambleBytes.
	 */
	public void activate() {
		if (activated)
			return;
		activated = true;
		activationDate = Date.today();
		activationCode = defaultActivationCode;
	}

	/**
	 * Sets the serial ID.
	 * 
	 * @param serialID
	 *            The serialID to set
	 */
	public void setSerialID(String serialID) {
		this.serialID = serialID;
	}

	/**
	 * Sets the license type.
	 * 
	 * @param licenseType
	 *            The licenseType to set
	 */
	public void setLicenseType(byte licenseType) {
		this.licenseType = licenseType;
	}

	/**
	 * Sets the license owner.
	 * 
	 * @param licenseOwner
	 *            The licenseOwner to set
	 */
	public void setLicenseOwner(String licenseOwner) {
		this.licenseOwner = licenseOwner;
	}

	/**
	 * Sets the expiration day.
	 * 
	 * @param expirationDate
	 *            The expiration day to set
	 */
	public void setExpirationDay(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public LicenseFunctions getLicenseFunctions() {
		return licenseFunctions;
	}

	/**
	 * Sets the licenseFunctions.
	 * 
	 * @param licenseFunctions
	 *            The licenseFunctions to set
	 */
	public void setLicenseFunctions(LicenseFunctions licenseFunctions) {
		this.licenseFunctions = licenseFunctions;
	}

	/**
	 * Sets the vendor information.
	 * 
	 * @param vendorInformation
	 *            The vendorInformation to set
	 */
	public void setVendorInformation(LicenseVendorInformation vendorInformation) {
		this.vendorInformation = vendorInformation;
	}

	public byte[] createLicenseFileBytes() throws IOException {
		LNElement xml = buildLicenseElement();
		return toCompressedBytes(xml);
	}

	/**
	 * Needs licenseFunctions, vendorInformation and expirationDate set beforehand, or this throws
	 * NullPointerException.
	 */
	private LNElement buildLicenseElement() {
		LNElement e = new LNElement("License");

		// The module test is a substring match on the registered-modules string.
		if (licenseFunctions.getRegisteredModulesAsString().contains(LicenseModule.EQ.toString())
				|| vendorInformation != LicenseVendorInformation.CALNOLIO) {
			e.setAttribute("version", XMLUtil.toString(3));
		} else {
			e.setAttribute("version", XMLUtil.toString(2));
		}

		e.setAttribute("licenseOwner", XMLUtil.toString(licenseOwner));
		e.setAttribute("licenseType", XMLUtil.toString(licenseType));
		e.setAttribute("serialID", XMLUtil.toString(serialID));
		e.setAttribute("expirationDay", XMLUtil.toString(expirationDate.getDateAsInteger()));
		e.setAttribute("expired", XMLUtil.toString(false));
		e.setAttribute("activated", XMLUtil.toString(activated));
		// This is the build day, not stored state, so builds on different days differ.
		e.setAttribute("lastStartingDay", XMLUtil.toString(Date.today().getDateAsInteger()));
		// activationDate is only set by activate(), so it is read only when activated.
		if (activated)
			e.setAttribute("activationDay", XMLUtil.toString(activationDate.getDateAsInteger()));
		if (vendorInformation != LicenseVendorInformation.CALNOLIO)
			e.setAttribute("oemVersion", vendorInformation.name());

		LNElement lf = licenseFunctions.getXMLElement("LicenseFunctions");
		e.addChild(lf);
		return e;
	}

	private byte[] toCompressedBytes(LNElement xml) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream o = new GZIPOutputStream(out);
		XMLUtil.flushDocument(xml, o, true);

		byte[] result = out.toByteArray();
		scrambleBytes(result);
		return result;
	}

	/**
	 * Scrambles the given byte array.
	 * 
	 * @param b
	 *            The byte array to be scrambled
	 */
	private void scrambleBytes(byte[] b) {
		// Seeded from the activation code's hash, so a reader needs the same code. A null code
		// fails here.
		LNRandom r = new LNRandom(activationCode.hashCode());

		int i1 = b.length;
		// Reverses first, then adds an offset to each byte. Undoing means subtracting the same
		// sequence, then reversing.
		reverseBytes(b);

		for (int i = 0; i < i1; i++)
			b[i] += Math.abs(r.nextInt());
		return;
	}

	/**
	 * Reverses the given byte array.
	 * 
	 * @param bytes
	 *            The byte array to be reversed
	 */
	private void reverseBytes(byte bytes[]) {
		int i = bytes.length;
		// Reads from a copy so the in-place reversal never sees overwritten values.
		byte copy[] = (byte[]) bytes.clone();
		for (int j = 0; j < i; j++)
			bytes[j] = copy[i - 1 - j];

	}

}
