// Stand-in for the maker's library calnolio.plaf.jre.service.excel: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.excel;

public class JREExcelUtil  {

	public static Object getFileURI(java.io.File a) {
		return null;
	}
}
