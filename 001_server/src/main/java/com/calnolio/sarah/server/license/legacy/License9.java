/*
 * Produces the gzipped, scrambled License file from fields set through the setters. The license
 * functions are held as a PersistentLicenseFunctions9_0 and are turned into LicenseFunctions only
 * when the element is built. createLicenseFileBytes runs buildLicenseElement, then
 * toCompressedBytes, which reverses the bytes and offsets them in place. The functions, type and
 * vendor must be set before that call, because building dereferences each of them.
 */
package com.calnolio.sarah.server.license.legacy;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.legacy.LicenseFunctions;
import com.calnolio.lisa.license.legacy.LicenseVendorInformation;
import com.calnolio.lisa.util.LNRandom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class License9 {

	/**
	 * Built from a different literal than the seeds of the other license classes, and fed to every
	 * scramble.
	 */
	private static final String seed = "" + new LNRandom(450250182L).nextLong();

	private String serialID;
	private String licenseOwner;
	private LicenseType licenseType;
	private LicenseVendorInformation vendorInformation;
	private PersistentLicenseFunctions9_0 licenseFunctions;

	public void setSerialID(String serialID) {
		this.serialID = serialID;
	}

	public void setLicenseType(LicenseType licenseType) {
		this.licenseType = licenseType;
	}

	public void setLicenseOwner(String licenseOwner) {
		this.licenseOwner = licenseOwner;
	}

	public void setLicenseFunctions(PersistentLicenseFunctions9_0 licenseFunctions) {
		this.licenseFunctions = licenseFunctions;
	}

	public void setVendorInformation(LicenseVendorInformation vendorInformation) {
		this.vendorInformation = vendorInformation;
	}

	public byte[] createLicenseFileBytes() throws IOException {
		LNElement xml = buildLicenseElement();
		return toCompressedBytes(xml);
	}

	private LNElement buildLicenseElement() {
		LNElement e = new LNElement("License");

		// Same rule as the other formats: a registered EQ module or a vendor other than CALNOLIO
		// gives version 3, anything else gives 2.
		if (licenseFunctions.getRegisteredModulesAsString().contains(LicenseModule.EQ.toString())
				|| vendorInformation != LicenseVendorInformation.CALNOLIO) {
			e.setAttribute("version", XMLUtil.toString(3));
		} else {
			e.setAttribute("version", XMLUtil.toString(2));
		}

		e.setAttribute("licenseOwner", XMLUtil.toString(licenseOwner));
		e.setAttribute("licenseType", XMLUtil.toString(licenseType.getIdentifier()));
		e.setAttribute("serialID", XMLUtil.toString(serialID));

		if (vendorInformation != LicenseVendorInformation.CALNOLIO) {
			e.setAttribute("oemVersion", vendorInformation.name());
		}

		// This local variable shadows the field; the stored functions are converted on each call,
		// and their XML becomes the LicenseFunctions child.
		LicenseFunctions licenseFunctions = this.licenseFunctions.createLicenseFunctions();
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
		LNRandom r = new LNRandom(seed.hashCode());

		int i1 = b.length;
		reverseBytes(b);

		// After reversing, each byte gets Math.abs of the next generator int added with
		// wraparound; for example, unsigned 250 plus 10 gives 4.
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
		// Clones first, because writing bytes[j] in place would overwrite the tail before it is
		// read.
		int i = bytes.length;
		byte copy[] = (byte[]) bytes.clone();
		for (int j = 0; j < i; j++)
			bytes[j] = copy[i - 1 - j];

	}

}
