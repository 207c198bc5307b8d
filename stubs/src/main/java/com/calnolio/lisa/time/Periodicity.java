// Stand-in for the maker's library com.calnolio.lisa.time: a periodicity (1 year, 2 half-year, 3 quarter, 4 month, 5 week, 6 day) within a deviant year; text form "firstMonth/type".
package com.calnolio.lisa.time;

public class Periodicity implements java.io.Serializable {

	private final DeviantYear deviantYear;
	private final byte type;

	Periodicity(DeviantYear deviantYear, byte type) {
		this.deviantYear = deviantYear;
		this.type = type;
	}

	public Periodicity(String persistent) {
		String[] p = persistent.split("/");
		this.deviantYear = DeviantYear.getDeviantYear(Integer.parseInt(p[0]));
		this.type = Byte.parseByte(p[1]);
	}

	public DeviantYear getDeviantYear() {
		return deviantYear;
	}

	public byte getType() {
		return type;
	}

	public String makePersistent() {
		return deviantYear.getFirstMonthOfCalenderYear() + "/" + type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Periodicity && ((Periodicity) o).makePersistent().equals(makePersistent());
	}

	@Override
	public int hashCode() {
		return makePersistent().hashCode();
	}
}
