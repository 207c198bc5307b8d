// Stand-in for the maker's library calnolio.service: ExcelHandler, kept in memory.
package calnolio.service.excel;

public class ExcelHandler {

	public static ExcelHandler get() {
		return null;
	}
}
