/*
 * Lays out one spreadsheet sheet of per-class object counts and estimated memory sizes for export.
 * The constructor fixes the class order from the SizeInformation's sorted map and derives the
 * footer row positions. The exporter then asks getRowCount, getDataItem, getRowLabel and
 * getCellFormat cell by cell. The first twelve rows are a header filled from the static FORMATTERS
 * map. Then come one row per class, a sum row, a factor row, a total-estimate row and a final
 * measured-size row, and the footer formulas address the class rows by sheet coordinates computed
 * from these positions.
 */
package com.calnolio.sarah.server.memory.info;

import com.calnolio.lisa.excel.export.ExcelExportTable;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.service.excel.ExcelFormula;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SizeInformationExportTable implements ExcelExportTable, Comparable<SizeInformationExportTable>
{

    private final SizeInformation sizeInformation;
    private final String companyCode;
    private final String sourceLabel;
    private final String bookingDate;
    private final String valuationLevel;
    /**
     * Per-class stats in the map's key order; classes copies that order so that data rows can be
     * addressed by index.
     */
    private final TreeMap<Class, SizeInformation.SizeStats> sizesByClass;
    private final List<Class> classes = new ArrayList<>();
    private final int sumRow;
    private final int factorRow;
    private final int totalRow;
    private final long bytesPerObject;

    SizeInformationExportTable(SizeInformation sizeInformation, String companyCode, String sourceLabel,
            final long bytesPerObject, String bookingDate, final String valuationLevel)
    {
        this.sizeInformation = sizeInformation;
        this.companyCode = companyCode;
        this.sourceLabel = sourceLabel;
        this.bookingDate = bookingDate;
        this.valuationLevel = valuationLevel;
        this.bytesPerObject = bytesPerObject;
        this.sizesByClass = sizeInformation.getSortedCountMap();
        this.classes.addAll(this.sizesByClass.keySet());
        // Footer positions are data indexes, counted after the header: with 3 classes sumRow=3,
        // factorRow=4 and totalRow=5, which are table rows 15, 16 and 17.
        this.sumRow = this.classes.size();
        this.factorRow = this.sumRow + 1;
        this.totalRow = this.factorRow + 1;
    }

    @Override
    public int compareTo(SizeInformationExportTable o)
    {
        // Tables sort in the same order as their SizeInformation objects.
        return this.sizeInformation.compareTo(o.sizeInformation);
    }

    @Override
    public void prepareExport()
    {

    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    @Override
    public int getRowCount()
    {
        // The four extra rows are the sum, factor, total-estimate and measured-size rows; with 3
        // classes this gives 3+4+12 = 19 rows.
        return this.sizesByClass.size() + 1 + 1 + 1 + 1 + (HEADER_ROW_COUNT);
    }

    @Override
    public int getRowLabelColumnCount()
    {
        return 1;
    }

    @Override
    public int getColumnLabelRowCount()
    {
        return 1;
    }

    @Override
    public int getColumnSpanning(int row, int col)
    {
        return 1;
    }

    @Nullable
    @Override
    public Object getDataItem(int row, int col)
    {
        // Same value as HEADER_ROW_COUNT; both the header test and the sheet row numbers in the
        // formulas below rely on it.
        final int FIXED_ROW_COUNT = 12;
        final int dataRow = toDataIndex(row);

        if(row < FIXED_ROW_COUNT)
        {
            {
                Function<SizeInformationExportTable, String> formatter = FORMATTERS.get(new CellKey(row, col));
                // Header cells without a FORMATTERS entry stay empty (null).
                return formatter != null ? formatter.apply(this) : null;
            }
        }

        if(dataRow < this.classes.size())
        {
            Class clazz = this.classes.get(dataRow);
            SizeInformation.SizeStats stats = this.sizesByClass.get(clazz);

            switch(col)
            {
                case 0:
                    String className = clazz.getName();
                    String simpleName = clazz.getSimpleName();
                    // Anonymous classes have an empty simple name, so the part of the binary name
                    // after the last dot is used instead; for example, a.b.Outer$1 gives Outer$1.
                    if(simpleName.isEmpty())
                    {
                        simpleName = className.substring(className.lastIndexOf(".") + 1);
                    }
                    return simpleName;
                case 1:
                    return stats.getCount();
                case 2:
                    return stats.getMemorySize();
                case 3:
                    // Only the part of bookingDate before its first dot is shown, so bookingDate
                    // must contain a dot.
                    return this.bookingDate.substring(0, this.bookingDate.indexOf('.'));
                default:
                    throw new RuntimeException("row: " + toDataIndex(dataRow) + " col: " + col);
            }
        }
        else if(dataRow == this.sumRow)
        {
            switch(col)
            {
                case 0:
                    return "total:";
                case 1:
                    // The range starts at sheet row 14, where the first class row sits, and ends
                    // at sumRow+13, the last class row; with 3 classes this is Sum(C14:C16) over
                    // the counts.
                    return ExcelFormula.createDefault("Sum(C14:C" + (this.sumRow + 1 + FIXED_ROW_COUNT) + ")");
                case 2:
                    // Same range over column D, which holds the memory sizes of data column 2.
                    return ExcelFormula.createDefault(
                            "Sum(D14:D" + (this.sumRow + 1 + FIXED_ROW_COUNT) + ")");
                default:
                    return "";
            }
        }
        else if(dataRow == this.factorRow)
        {
            switch(col)
            {
                case 0:
                    return "Schätzfaktor pro Persistent Object in Byte:";
                case 1:
                    // This factor cell is referenced by both total-row formulas.
                    return this.bytesPerObject;
                case 2:
                    return "";
                default:
                    return "";
            }
        }
        else if(dataRow == this.totalRow)
        {
            switch(col)
            {
                case 0:
                    return "geschätzte Gesamtgröße in GB:";
                case 1:
                    // Multiplies the summed count (sheet row sumRow+14) by the factor (sheet row
                    // factorRow+14) and divides by 1024^3 to get gigabytes; with 3 classes this
                    // reads C17*C18/ (1024*1024*1024).
                    return ExcelFormula.createDefault(
                            "C" + (this.sumRow + 2 + FIXED_ROW_COUNT) + "*C" + (this.factorRow + 2 + FIXED_ROW_COUNT)
                                    + "/ (1024*1024*1024)");
                case 2:
                    // Same product, left in bytes.
                    return ExcelFormula.createDefault("C" + (this.sumRow + 2 + FIXED_ROW_COUNT) + "*C"
                            + (this.factorRow + 2 + FIXED_ROW_COUNT));
                default:
                    return "";
            }
        }
        else
        {
            // Reached by the last row, the one after totalRow.
            switch(col)
            {
                case 0:
                    return "gemessene Größe";
                case 1:
                    // A deep total size of 0 counts as not measured; otherwise the byte count is
                    // placed into a formula that converts it to gigabytes.
                    return this.sizeInformation.getDeepTotalSize() == 0L ? "nicht gemessen" : ExcelFormula
                            .createDefault(this.sizeInformation.getDeepTotalSize() + "/ (1024*1024*1024)");
                case 2:
                    return this.sizeInformation.getDeepTotalSize() == 0L ? "nicht gemessen" : FileUtil
                            .toReadableFilesizeString(this.sizeInformation.getDeepTotalSize());
                default:
                    return "";
            }
        }
    }

    @Nullable
    @Override
    public Object getColumnLabel(int x, int y)
    {
        switch(y)
        {
            // Only the label position -1 gets a fixed text; all other column-label cells are
            // empty.
            case -1:
                return "CalnoLio";
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Object getRowLabel(int x, int y)
    {
        // Header rows get labels that match the FORMATTERS rows 1 to 5, 8 and 10; class rows are
        // labelled Buchung and the footer rows get none.
        if(x < HEADER_ROW_COUNT)
        {
            switch(x)
            {
                case 1:
                    return "Name";
                case 2:
                    return "Buchungskreis";
                case 3:
                    return "Datenebene";
                case 4:
                    return "Bewertungsebene";
                case 5:
                    return "Buchungsdatum";
                case 8:
                    return "Spaltendefinition";
                case 10:
                    return "Transaktionswährung";
                default:
                    return null;
            }
        }
        if(toDataIndex(x) < this.classes.size())
        {
            return "Buchung";
        }
        return null;
    }

    @Nullable
    @Override
    public LNCellFormat getCellFormat(int x, int y)
    {
        // Turns x into a data index, so header rows become negative.
        x = toDataIndex(x);
        // y == -1 is the row-label column.
        if(y == -1)
        {
            return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
        }
        if(x < 0)
        {
            return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT_BOLD;
        }

        if(x == this.sumRow)
        {
            return LNCellFormatFactory.FORMAT_ROW_SUM_RIGHT;
        }

        if(x == this.getRowCount())
        {
            return LNCellFormatFactory.FORMAT_ROW_SUM_RIGHT;
        }

        return LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT;
    }

    @Override
    public int getRowHeight(int row)
    {
        return 20;
    }

    @Override
    public int getColumnWidth(int column)
    {
        switch(column)
        {
            // -1 is the row-label column and 0 the class-name column.
            case -1:
                return 100;
            case 0:
                return 300;
            default:
                return 80;
        }
    }

    @NotNull
    @Override
    public Data getSheetName()
    {
        // The sheet is named by the company code followed by the source label in parentheses.
        return Text.valueOf(this.companyCode + " (" + this.sourceLabel + ")");
    }

    private int toDataIndex(int row)
    {
        return row - HEADER_ROW_COUNT;
    }

    /**
     * Number of header rows before the first class row; toDataIndex subtracts it.
     */
    private static final byte HEADER_ROW_COUNT = 12;

    /**
     * Header cell contents keyed by (row, column); each function reads the table it is given and
     * is run again on every call.
     */
    private static final Map<CellKey, Function<SizeInformationExportTable, String>> FORMATTERS = new HashMap<>();

    static
    {
        FORMATTERS.put(new CellKey(3, 0), table -> "" + VersionService.getSoftwareVersion().getMajorVersion());
        FORMATTERS.put(new CellKey(4, 0), table -> table.valuationLevel);
        FORMATTERS.put(new CellKey(5, 0), table -> table.bookingDate);
        FORMATTERS.put(new CellKey(8, 0), table -> "Konto");
        FORMATTERS.put(new CellKey(8, 1), table -> "Wert");
        FORMATTERS.put(new CellKey(8, 2), table -> "Wert");
        FORMATTERS.put(new CellKey(8, 3), table -> "Partner");
        FORMATTERS.put(new CellKey(10, 1), table -> "Anzahl");
        FORMATTERS.put(new CellKey(10, 2), table -> "geschätzte Größe");
        FORMATTERS.put(new CellKey(2, 0), table -> table.companyCode);
        // The Name cell joins company code, booking date, valuation level (through the row 4
        // entry) and the current time in milliseconds, so it differs on every call.
        FORMATTERS.put(new CellKey(1, 0), table -> table.companyCode + " " + table.bookingDate + " "
            + FORMATTERS.get(new CellKey(4, 0)).apply(table) + " " + System.currentTimeMillis());
    }

    /**
     * Value key for FORMATTERS; equals and hashCode use only the row and column.
     */
    private static final class CellKey
    {

        private final int rowIndex;
        private final int columnIndex;

        private CellKey(int rowIndex, int columnIndex)
        {

            this.rowIndex = rowIndex;
            this.columnIndex = columnIndex;
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o)
            {
                return true;
            }
            if(!(o instanceof CellKey))
            {
                return false;
            }
            CellKey cellKey = (CellKey)o;
            if(columnIndex != cellKey.columnIndex)
            {
                return false;
            }
            if(rowIndex != cellKey.rowIndex)
            {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode()
        {
            // For example, (8, 1) hashes to 31*8+1 = 249.
            return 31 * rowIndex + columnIndex;
        }
    }

}
