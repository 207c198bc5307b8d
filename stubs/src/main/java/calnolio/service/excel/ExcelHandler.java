// Stand-in for the maker's library calnolio.service: opens Excel workbooks (.xls and .xlsx), handed on to Apache POI.
package calnolio.service.excel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelHandler {

	private static final ExcelHandler INSTANCE = new ExcelHandler();

	public static ExcelHandler get() {
		return INSTANCE;
	}

	/** The workbook of the file at the URI, read whole; a file that is no workbook is refused. */
	public ExcelWorkbook createWorkbook(URI fileURI) throws ExcelException {
		try (InputStream in = Files.newInputStream(new File(fileURI).toPath())) {
			return new ExcelWorkbook(WorkbookFactory.create(in));
		} catch (IOException | RuntimeException e) {
			throw new ExcelException("The Excel file " + fileURI + " can't be read: " + e.getMessage(), e);
		}
	}
}
