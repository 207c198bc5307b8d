// Stand-in for the maker's library calnolio.service: ExcelCell with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelCell {

	public java.lang.String getStringValue() {
		return null;
	}
}
