// Stand-in for the maker's library calnolio.service: a formula to be written into a cell of an Excel sheet.
package calnolio.service.excel;

public class ExcelFormula {

	private final java.lang.String formula;

	private ExcelFormula(java.lang.String formula) {
		this.formula = formula;
	}

	/** A cell formula (without the leading '=') in the default notation. */
	public static ExcelFormula createDefault(java.lang.String formula) {
		return new ExcelFormula(formula);
	}

	@Override
	public java.lang.String toString() {
		return "=" + formula;
	}
}
