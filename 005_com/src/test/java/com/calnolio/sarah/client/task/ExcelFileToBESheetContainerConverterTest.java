/*
 * Writes a workbook with two sheets to a temporary folder using Apache POI, runs the converter on
 * that file and checks which sheets come back and how their cells read as text.
 */
package com.calnolio.sarah.client.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.sarah.shared.container.excel.ExcelBESheetContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Excel import of postings reads an .xlsx workbook: only a sheet with the import marker in A1
 * and a posting row is taken, each cell as the text it shows (a whole number without decimals).
 */
class ExcelFileToBESheetContainerConverterTest {

    /**
     * JUnit creates this folder before the test and deletes it after, so the written workbook
     * never outlives the test.
     */
    @TempDir
    Path folder;

    @Test
    void onlyTheSheetsWithTheImportHeaderAreRead() throws Exception {
        File file = folder.resolve("postings.xlsx").toFile();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet postings = workbook.createSheet("Postings");
            postings.createRow(0).createCell(0).setCellValue("SummaImport");
            // Row 1 is left empty, so the zero-based positions asked of getValue below are the
            // same as POI's row and cell indices.
            Row posting = postings.createRow(2);
            posting.createCell(0).setCellValue("posting");
            posting.createCell(1).setCellValue(4711);
            posting.createCell(2).setCellValue(12.5);
            // This sheet has a value in A1 but not the marker, so it must be dropped; that is why
            // exactly one sheet is expected.
            workbook.createSheet("Notes").createRow(0).createCell(0).setCellValue("posting");
            workbook.write(out);
        }

        List<ExcelBESheetContainer> sheets = new ExcelFileToBESheetContainerConverter(file, "source").createBESheetContainers();

        assertEquals(1, sheets.size());
        ExcelBESheetContainer sheet = sheets.get(0);
        assertEquals("Postings", sheet.getName());
        assertEquals("postings.xlsx", sheet.getExcelFileName());
        assertEquals("SummaImport", sheet.getValue(0, 0));
        // POI stores 4711 as a double, so expecting "4711" checks that a whole number loses its
        // ".0", while 12.5 keeps its fraction.
        assertEquals("4711", sheet.getValue(2, 1));
        assertEquals("12.5", sheet.getValue(2, 2));
    }
}
