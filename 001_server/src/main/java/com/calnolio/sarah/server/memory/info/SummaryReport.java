/*
 * Builds one spreadsheet sheet that compares several database snapshots: a SUMME column followed
 * by one column per SizeInformation, with the largest exact size first. Ten fixed rows hold the
 * size factor, object totals, estimated and exact sizes in bytes and MB, and import and export
 * durations. After them comes one row per class found in any snapshot, holding its object count.
 * Totals and estimates are written as Excel formulas that refer to the count rows and the factor
 * cell, while exact sizes and durations are plain values. The constructor fixes the column and
 * class order once, and every getter maps row and column indices onto that layout.
 */
package com.calnolio.sarah.server.memory.info;

import com.calnolio.lisa.excel.export.ExcelExportTable;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.service.excel.ExcelFormula;
import calnolio.service.excel.ExcelUtil;

import org.jetbrains.annotations.NotNull;

public final class SummaryReport implements ExcelExportTable {
    /**
     * Locale-aware collation of simple names; classes with equal simple names keep their incoming
     * order, which comes from a HashSet and is unspecified.
     */
    private static Comparator<Class> CLASS_NAME_COMPARATOR = new Comparator<Class>() {
        @Override
        public int compare(Class c1, Class c2) {
            return Collator.getInstance().compare(c1.getSimpleName(), c2.getSimpleName());
        }

    };

    /**
     * The caller's own list, sorted in place by the constructor, so the caller also sees the new
     * order.
     */
    private final ArrayList<SizeInformation> sizeInformations;
    /**
     * Each format is a separate instance, so a border set on one in the constructor does not
     * change the others.
     */
    private final LNCellFormat valueFormat = LNCellFormatFactory.createCellFormat(true,
            (byte) 3, (byte) 11);
    private final LNCellFormat firstColumnFormat = LNCellFormatFactory.createCellFormat(true,
            (byte) 3, (byte) 11);
    private final LNCellFormat headerFormat = LNCellFormatFactory.createCellFormat(true,
            (byte) 3, (byte) 11);
    private final LNCellFormat rowLabelFormat = LNCellFormatFactory.createCellFormat(true,
            (byte) 3, (byte) 1);
    private final LNCellFormat totalFormat = LNCellFormatFactory.createCellFormat(true,
            (byte) 3, (byte) 1);
    private final LNCellFormat summaryFormat = LNCellFormatFactory.createCellFormat(true,
            (byte) 3, (byte) 1);
    private final LNBackupDefinitionFile definitionFile;

    /**
     * Union of all snapshot classes sorted by simple name; the class at index i is shown in data
     * row 10 + i.
     */
    private final ArrayList<Class> classes = new ArrayList<Class>();

    public SummaryReport(ArrayList<SizeInformation> sizeInformations, LNBackupDefinitionFile definitionFile) {
        this.sizeInformations = sizeInformations;
        this.definitionFile = definitionFile;

        headerFormat.setBorderStyle(2,
                LNCellBorderStyle.BLACK_THICK);
        rowLabelFormat.setBorderStyle(2,
                LNCellBorderStyle.BLACK_THICK);
        firstColumnFormat.setBorderStyle(2,
                LNCellBorderStyle.BLACK_THICK);
        totalFormat.setBorderStyle(0,
                LNCellBorderStyle.BLACK_THICK);
        summaryFormat.setBorderStyle(0,
                LNCellBorderStyle.BLACK_THICK);
        summaryFormat.setBorderStyle(2,
                LNCellBorderStyle.BLACK_THICK);

        // Sorting ascending by compareTo and then reversing puts the snapshot with the largest
        // exact size in the first column.
        Collections.sort(this.sizeInformations);
        Collections.reverse(sizeInformations);

        // A set, so a class counted in several snapshots gets only one row.
        Set<Class> classes = new HashSet<Class>();
        for (SizeInformation si : sizeInformations) {
            classes.addAll(si.getCountMap().keySet());
        }
        this.classes.addAll(classes);
        Collections.sort(this.classes, CLASS_NAME_COMPARATOR);
    }

    public void prepareExport() {

    }

    public int getColumnCount() {
        // Column 0 is SUMME; column c > 0 shows sizeInformations.get(c - 1).
        return sizeInformations.size() + 1;
    }

    public int getRowCount() {
        // Ten fixed summary rows plus one row per class.
        return 10 + classes.size();
    }

    public int getRowLabelColumnCount() {
        return 1;
    }

    public int getColumnLabelRowCount() {
        return 1;
    }

    public int getColumnSpanning(int row, int column) {
        return 1;
    }

    public Object getDataItem(int row, int column) {
        if (row == 0 && column == 0) {
            // The factor cell in the SUMME column; its row is labelled as the estimation factor in
            // bytes.
            return definitionFile.getPersistentObjectSize();
        } else if (row >= 1 && column == 0) {
            // Row-wise sum across the snapshot columns of the same row, with cell names built from
            // (row + 1, 2) and (row + 1, getColumnCount()); for row 3 and three snapshots these
            // are (4, 2) and (4, 4).
            int first_row = row + 1;
            int first_column = column + 2;
            String cell1 = ExcelUtil.getCellName(first_row, first_column);

            int last_row = first_row;
            int last_column = getColumnCount();
            String cell2 = ExcelUtil.getCellName(last_row, last_column);
            return ExcelFormula.createDefault("Sum(" + cell1 + ":" + cell2 + ")");
        } else if (row == 0 && column > 0) {
            // Each snapshot column refers to cell B2 instead of repeating the factor value.
            return ExcelFormula.createDefault("B2");
        } else if (row == 1 && column > 0) {
            final String column_name = ExcelUtil.getColumnName(column + 1);
            // Sums the class-count rows, which the formula addresses as rows 12 to 12 +
            // classes.size().
            return ExcelFormula.createDefault("Sum(" + column_name + "12:" + column_name + (12 + classes.size()) + ")");
        } else if (row == 2 && column > 0) {
            final String column_name = ExcelUtil.getColumnName(column + 1);
            final String cell = ExcelUtil.getCellName(1, column + 1);
            // The same count sum multiplied by the cell built from (1, column + 1), giving factor
            // times object count.
            return ExcelFormula.createDefault(cell + "*Sum(" + column_name + "12:" + column_name + (12 + classes.size()) + ")");
        } else if (column == 0) {
            return "";
        } else if (row == 3) {
            // Shifts past the SUMME column to get the list index; the branches below do the same.
            column--;
            final long deepTotalSize = sizeInformations.get(column).getDeepTotalSize();
            // A deep size of 0 is shown as N/A instead of a number.
            if (deepTotalSize == 0) {
                return "N/A";
            } else {
                return deepTotalSize;
            }
        } else if (row == 4) {
            column--;
            String cell = ExcelUtil.getCellName(3, column + 2);
            // Divides the cell built from (3, column + 2) by 1024 * 1024; after column-- this is
            // the original column + 1.
            return ExcelFormula.createDefault(cell + " / (1024 * 1024)");
        } else if (row == 5) {
            column--;
            // Converted in Java instead of by formula; 3,145,728 bytes gives 3.0.
            final double deepTotalSize = (double) (sizeInformations.get(column).getDeepTotalSize()) / (1024 * 1024);
            if (deepTotalSize == 0) {
                return "N/A";
            } else {
                return deepTotalSize;
            }
        } else if (row == 6) {
            column--;
            return sizeInformations.get(column).getImportDuration();
        } else if (row == 7) {
            column--;
            return sizeInformations.get(column).getExportDuration();
        } else if (row == 8) {
            column--;
            // Milliseconds to minutes: 90,000 ms gives 1.5.
            return sizeInformations.get(column).getImportDuration() / 60000.0;
        } else if (row == 9) {
            column--;
            return sizeInformations.get(column).getExportDuration() / 60000.0;
        } else if (row > 9) {
            column--;
            // Class rows start at 10; getCount yields 0 when this snapshot lacks the class.
            row -= 10;
            return sizeInformations.get(column).getCount(classes.get(row));
        } else {
            return "";
        }
    }

    public Object getColumnLabel(int row, int column) {
        // Column -1 is the row-label column.
        if (column == 0) {
            return "SUMME";
        } else if (column > 0) {
            return sizeInformations.get(column - 1).getName();
        } else if (column == -1) {
            return "Klasse";
        } else {
            return "";
        }
    }

    public Object getRowLabel(int row, int column) {
        if (column == -1 && row == 0) {
            return "Schätzfaktor in Bytes:";
        } else if (column == -1 && row == 1) {
            return "Anzahl Objekte:";
        } else if (column == -1 && row == 2) {
            return "geschätzte Größe in Bytes:";
        } else if (column == -1 && row == 3) {
            return "exakte Größe in Bytes:";
        } else if (column == -1 && row == 4) {
            return "geschätzte Größe in MB:";
        } else if (column == -1 && row == 5) {
            return "exakte Größe in MB:";
        } else if (column == -1 && row == 6) {
            return "Importdauer in ms:";
        } else if (column == -1 && row == 7) {
            return "Exportdauer in ms:";
        } else if (column == -1 && row == 8) {
            return "Importdauer in min:";
        } else if (column == -1 && row == 9) {
            return "Exportdauer in min:";
        } else if (column == -1 && row > 0) {
            // Class rows start at row 10. Anonymous classes have an empty simple name, so the text
            // after the last dot of the full name is used instead, e.g. a.b.Outer$1 becomes
            // Outer$1.
            final Class aClass = classes.get(row - 10);
            final String name = aClass.getName();
            String label = aClass.getSimpleName();
            if (label.isEmpty()) {
                label = name.substring(name.lastIndexOf(".") + 1);
            }
            return label;
        } else {
            return "";
        }
    }

    public LNCellFormat getCellFormat(int row, int column) {
        // Negative rows are the column-label row.
        if (row < 0) {
            return LNCellFormatFactory.FORMAT_ROW_TITLE_CENTER;
        } else if (row >= 0 && row < 10) {
            if (column == 1) {
                return firstColumnFormat;
            }
            return valueFormat;
        } else {
            // In rows 10 and above, only row 10 (the first class row) and column 1 get the formats
            // that the constructor gave thick borders.
            if (column == 1) {
                if (row < 10) {
                    return headerFormat;
                } else if (row == 10) {
                    return summaryFormat;
                }
                return rowLabelFormat;
            } else if (row == 10) {
                return totalFormat;
            } else {
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT;
            }
        }
    }

    public int getRowHeight(int row) {
        return 20;
    }

    public int getColumnWidth(int column) {
        // Width for the row-label column; every data column uses 80.
        if (column == -1) {
            return 350;
        } else {
            return 80;
        }
    }

    @NotNull
    public Data getSheetName() {
        // The title includes the snapshot count, e.g. three snapshots give "Zusammenfassung (3
        // Datenbanken)".
        return Text.valueOf("Zusammenfassung (" + sizeInformations.size() + " Datenbanken)");
    }
}
