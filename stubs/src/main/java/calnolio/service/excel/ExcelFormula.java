// Stand-in for the maker's library calnolio.service: ExcelFormula with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelFormula {

	public java.lang.Object createDefault(java.lang.String a0) {
		return null;
	}
}
