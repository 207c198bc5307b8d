/*
 * Reads an Excel file and turns each sheet marked for import into an ExcelBESheetContainer holding
 * its non-null cell strings by row and column. The constructor opens the workbook once.
 * createBESheetContainers then checks every sheet with hasImportHeader, converts the qualifying
 * ones with convertSheet, and leaves the rest out.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.util.Token;
import com.calnolio.sarah.shared.SarahTokens;
import com.calnolio.sarah.shared.container.excel.ExcelBESheetContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ln.base_log.Logger;

import calnolio.plaf.jre.service.excel.JREExcelUtil;
import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelHandler;
import calnolio.service.excel.ExcelRow;
import calnolio.service.excel.ExcelSheet;
import calnolio.service.excel.ExcelWorkbook;

/**
 * Converts the sheets of the given Excel file to a list of Excel BE sheet containers.
 */
public class ExcelFileToBESheetContainerConverter {

    private final static Token summaImportToken = SarahTokens.SUMMA_IMPORT;
    private final static Token bookingToken = SarahTokens.BOOKING;
    private final static Token autoBookingToken = SarahTokens.AUTO_BOOKING;

    /**
     * fileName and sourceId are stamped on every container this converter creates.
     */
    private final String fileName;
    private ExcelWorkbook workbook = null;
    private final String sourceId;

    public ExcelFileToBESheetContainerConverter(File file, String sourceId) {
        this.sourceId = sourceId;
        this.fileName = file.getName();
        // If opening fails, the error is logged and workbook stays null, so
        // createBESheetContainers returns an empty list.
        try {
            workbook = ExcelHandler.get().createWorkbook(JREExcelUtil.getFileURI(file));
        } catch (ExcelException e) {
            Logger.fatal(e);
        }
    }

    /**
     * The returned list may be empty.
     */
    public List<ExcelBESheetContainer> createBESheetContainers() {

        List<ExcelBESheetContainer> result = new ArrayList<ExcelBESheetContainer>();
        if (workbook == null) {
            return result;
        }
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            ExcelBESheetContainer container = convertSheet(workbook.getSheet(i));
            if(container != null){
                result.add(container);
            }
        }

        return result;
    }

    /**
     * A sheet qualifies only if cell A1 matches the summa import token and some row's first cell,
     * row 0 included, matches the booking or auto booking token. Example: import text in A1 and
     * booking text in A5 gives true; import text in A1 with no booking row gives false.
     */
    private boolean hasImportHeader(final ExcelSheet excelSheet){
        String isImportString = excelSheet.getOrCreateRow(0).getOrCreateCell(0).getStringValue();
        if(!summaImportToken.contains(isImportString)){
            return false;
        }
        for (int i = 0; i < excelSheet.getRowCount(); i++) {
            ExcelRow orCreateRow = excelSheet.getOrCreateRow(i);
            String bookingOrAutoBooking = orCreateRow.getOrCreateCell(0).getStringValue();
            if(bookingToken.contains(bookingOrAutoBooking) ||
               autoBookingToken.contains(bookingOrAutoBooking)){
                return true;
            }
        }
        return false;
    }

    private ExcelBESheetContainer convertSheet(final ExcelSheet excelSheet) {
        if(!hasImportHeader(excelSheet)){
            return null;
        }
        ExcelBESheetContainer container = ExcelBESheetContainer.createExcelBESheetContainer(fileName, excelSheet.getName(), sourceId);
        // Rows whose first cell is null are skipped whole. In any other row, every non-null cell
        // up to the row's column count is stored under its zero-based indices; for row 5 with
        // values in A and B and null in C, only (5,0) and (5,1) are added.
        for (int row = 0; row < excelSheet.getRowCount(); row++) {
            ExcelRow orCreateRow = excelSheet.getOrCreateRow(row);
            if (orCreateRow.getOrCreateCell(0).getStringValue() != null) {
                for (int colIndex = 0; colIndex < orCreateRow.getColumnCount(); colIndex++) {
                    String stringValue = excelSheet.getOrCreateCell(row, colIndex).getStringValue();
                    if(stringValue != null){
                        container.addValue(row, colIndex, stringValue);
                    }
                }
            }
        }
        return container;
    }
}
