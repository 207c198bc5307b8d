// Stand-in for the maker's library calnolio.service: ExcelUtil with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelUtil {

	public static java.lang.String getCellName(int a0, int a1) {
		return null;
	}

	public static java.lang.String getColumnName(int a0) {
		return null;
	}

	public static java.lang.String getRowName(java.lang.String a0, int a1) {
		return null;
	}

	public static Object buildException(Object a0, Object a1) {
		return null;
	}

	public static Object buildException(Object a0, ln.base_data.i18n.UIText a1) {
		return null;
	}
}
