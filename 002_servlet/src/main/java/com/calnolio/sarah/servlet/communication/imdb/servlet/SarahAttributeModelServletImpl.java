/*
 * Builds and reads the library's attribute data for the client. The export walks every workspace
 * element once per requested dimension and writes one row per matching element into an Apache POI
 * workbook. It saves that workbook to a temporary file and returns a download key from the
 * session's download manager. The import works the other way: for each object ID it merges the
 * client's parsed cells into the element's current attribute values and returns a text report.
 * Both paths read the attribute model and the value model of the current ModelRoot, and toValue
 * turns each cell text into a typed value for the import.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.database.model.attribute.AttributeModel;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahAttributeModelServlet;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

import calnolio.service.excel.ExcelVersion;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jetbrains.annotations.NotNull;

/**
 * Attributes of the library: new attributes, and the attribute values of the attributables as an
 * Excel workbook, one sheet per dimension, in the form the client's import reads again (columns
 * "name", "oid", "type", then one column per attribute key).
 */
public class SarahAttributeModelServletImpl extends AbstractIMDBServlet implements SarahAttributeModelServlet {

    /**
     * The workbook is written to a temporary file, which the client downloads by the returned key.
     */
    @NotNull
    @Override
    public String executeReadingExportAttributes(@NotNull List<AttributableDimensionType> dimensionsToInclude, @NotNull ExcelVersion excelVersion)
            throws ServerAccessException {
        AttributeModel attributeModel = ModelRoot.current().getAttributeModel();
        AttributeValueModel valueModel = ModelRoot.current().getAttributeValueModel();
        // EXCEL_2003 gives the binary HSSF workbook and every other version the XML-based XSSF
        // one; try-with-resources closes the workbook after the file is written and the download
        // key is made, and also when an IOException leaves early.
        try (Workbook workbook = excelVersion == ExcelVersion.EXCEL_2003 ? new HSSFWorkbook() : new XSSFWorkbook()) {
            for (AttributableDimensionType dimension : dimensionsToInclude) {
                // Each sheet is named by the enum constant, so a dimension listed twice gives a
                // second sheet of the same name, which POI's createSheet refuses with an
                // IllegalArgumentException that the IOException catch does not take.
                Sheet sheet = workbook.createSheet(dimension.name());
                // The key order collected here fixes the column of each attribute in the header
                // and in every row: key i goes to column 3 + i, so with keys [a, b] a lands in
                // column 3 and b in column 4.
                List<String> keys = new ArrayList<>();
                for (PersistentAttribute attribute : attributeModel.getAllAttributesAssignedToAttributableDimension(dimension)) {
                    keys.add(attribute.getKey());
                }
                Row header = sheet.createRow(0);
                header.createCell(0).setCellValue("name");
                header.createCell(1).setCellValue("oid");
                header.createCell(2).setCellValue("type");
                for (int i = 0; i < keys.size(); i++) {
                    header.createCell(3 + i).setCellValue(keys.get(i));
                }
                // The whole workspace is walked again for each dimension and filtered by type
                // below, so an element appears only on the sheet of its own dimension; null
                // entries are skipped.
                Iterator<Attributable> attributables = ModelRoot.current().getWorkspaceManager().getAllWorkspaceElements(Attributable.class);
                while (attributables.hasNext()) {
                    Attributable attributable = attributables.next();
                    if (attributable == null || attributable.getAttributableDimensionType() != dimension) {
                        continue;
                    }
                    // getLastRowNum() is 0 while only the header exists, so the first element goes
                    // to row 1 and the next to row 2, with no separate counter.
                    Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                    row.createCell(0).setCellValue(attributable.getNameAsString());
                    // The object ID is written as text in the "oid" column, which is what the
                    // import maps back to elements.
                    row.createCell(1).setCellValue(String.valueOf(attributable.getObjectID()));
                    row.createCell(2).setCellValue(dimension.name());
                    Map<String, Object> values = valueModel.getAttributeValueMap(attributable);
                    for (int i = 0; i < keys.size(); i++) {
                        Object value = values.get(keys.get(i));
                        // A key without a value gives an empty cell, and every other value is
                        // written as its toString() text, so numbers and booleans reach the sheet
                        // as strings.
                        row.createCell(3 + i).setCellValue(value == null ? "" : value.toString());
                    }
                }
            }
            // The temp file name only needs the prefix and the version's extension; the client
            // sees the fixed name "attributes" plus that extension.
            File file = File.createTempFile("attributes", excelVersion.getFileExtension());
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            return ((CalnoLioClientSession) getSession()).getDownloadManager().createDownload(file, "attributes" + excelVersion.getFileExtension(), true);
        } catch (IOException e) {
            // IOException from the workbook, the temp file or the write reaches the client wrapped
            // in ServerAccessException.
            throw new ServerAccessException(e);
        }
    }

    /**
     * The values of each attributable are put in place of those the workbook names; the report
     * tells what was taken and what was refused.
     */
    @NotNull
    @Override
    public MediaDocument executeWritingImportAttributes(@NotNull Map<Long, Map<String, String>> modifiedRefObjects, String contentAsCsvFileZip)
            throws ServerAccessException {
        AttributeModel attributeModel = ModelRoot.current().getAttributeModel();
        AttributeValueModel valueModel = ModelRoot.current().getAttributeValueModel();
        // The upload's name appears only in the report's first line; the values themselves come
        // from the map the client built.
        StringBuilder report = new StringBuilder("Import aus '" + contentAsCsvFileZip + "'");
        int imported = 0;
        for (Map.Entry<Long, Map<String, String>> entry : modifiedRefObjects.entrySet()) {
            // An unknown ID gives an empty Optional and so null, which fails the instanceof check
            // just like an element without attributes; both cases add an error line and skip the
            // entry.
            Identifiable identifiable = IdentifiableManager.current().getIdentifiableOptional(entry.getKey()).orElse(null);
            if (!(identifiable instanceof Attributable)) {
                report.append("\nFehler: Zur ObjectID ").append(entry.getKey()).append(" gibt es kein Element mit Attributen.");
                continue;
            }
            Attributable attributable = (Attributable) identifiable;
            // Starting from a copy of the current values means the update below replaces only the
            // keys the workbook names and keeps all others.
            Map<String, Object> values = new HashMap<>(valueModel.getAttributeValueMap(attributable));
            for (Map.Entry<String, String> value : entry.getValue().entrySet()) {
                // A column whose key names no attribute is dropped without a report line.
                PersistentAttribute attribute = attributeModel.getAttribute(value.getKey());
                if (attribute == null) {
                    // the name column is no attribute
                    continue;
                }
                try {
                    // The converted result is not kept; this call counts only by throwing for a
                    // text the attribute's type refuses, and in that case the old value stays and
                    // a report line names the value, key and element.
                    AttributableUtil.convertToData(value.getValue(), attribute.getType());
                    values.put(value.getKey(), toValue(value.getValue(), attribute.getType()));
                } catch (Exception e) {
                    report.append("\nFehler: Der Wert '").append(value.getValue()).append("' des Attributs '").append(value.getKey())
                            .append("' von '").append(attributable.getNameAsString()).append("' ist ungültig.");
                }
            }
            // The element is written and counted even when some of its values were refused, so the
            // final count tells how many elements were touched, not how many values were taken.
            valueModel.updateAttributeValues(attributable, values);
            imported++;
        }
        report.append("\nDie Attributwerte von ").append(imported).append(" Elementen wurden importiert.");
        return MediaDocument.fromString(report.toString(), false);
    }

    /**
     * The attribute is made below the folder (or the attribute model's root folder) that the client
     * selected.
     */
    @Override
    public void createAttribute(long parentOid, byte dimensionType, String identifier, Name name, @NotNull Symbol symbol, boolean isLibraryValue)
            throws ServerAccessException {
        Identifiable parent = IdentifiableManager.current().getIdentifiable(parentOid);
        // A parent that is the attribute model itself stands for its root folder; any other parent
        // is cast to Folder, so an ID naming neither ends in a ClassCastException.
        Folder<?> folder = parent instanceof AttributeModel ? ((AttributeModel) parent).getRootFolder() : (Folder<?>) parent;
        // Attaching the new attribute to the folder with setParent is what places it in the model.
        new PersistentAttribute(dimensionType, identifier, name, symbol, isLibraryValue).setParent(folder);
    }

    /**
     * The plain value of an attribute of the given data type (AttributableUtil's codes).
     */
    private static Object toValue(String text, byte dataType) {
        // Codes 2, 3 and 5 are parsed after trimming, so " 42 " under code 2 gives Long 42. A
        // number that fails to parse throws NumberFormatException, which the import's catch turns
        // into a report line. Boolean.valueOf never throws and gives false for any text other than
        // "true" in any case. Every other code keeps the text untrimmed.
        switch (dataType) {
        case 2:
            return Long.valueOf(text.trim());
        case 3:
            return Double.valueOf(text.trim());
        case 5:
            return Boolean.valueOf(text.trim());
        default:
            return text;
        }
    }
}
