// Stand-in for the maker's library calnolio.plaf.jre.service.excel: the URI under which ExcelHandler opens a local file.
package calnolio.plaf.jre.service.excel;

public class JREExcelUtil  {

	public static java.net.URI getFileURI(java.io.File file) {
		return file.toURI();
	}
}
