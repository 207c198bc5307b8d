// Stand-in for the maker's library com.calnolio.lisa.excel: writes export tables as sheets of an .xlsx workbook (Office Open XML, written directly).
package com.calnolio.lisa.excel.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import calnolio.service.excel.ExcelVersion;

public final class ExcelExporter {

	private ExcelExporter() {
	}

	public static ExcelExporter createExporter(ExcelVersion version) {
		return new ExcelExporter();
	}

	public void execute(ExcelExportObject object, File file, boolean openAfterExport, boolean overwrite) throws IOException {
		execute(new ExcelExportObject[] { object }, file, openAfterExport, overwrite);
	}

	/** Writes one sheet per object; an existing file is replaced only if overwrite is set. */
	public void execute(ExcelExportObject[] objects, File file, boolean openAfterExport, boolean overwrite) throws IOException {
		if (file.exists() && !overwrite) {
			throw new IOException("File exists: " + file);
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			StringBuilder types = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
					+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
					+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
					+ "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>");
			StringBuilder sheets = new StringBuilder();
			StringBuilder rels = new StringBuilder();
			for (int i = 1; i <= objects.length; i++) {
				types.append("<Override PartName=\"/xl/worksheets/sheet").append(i)
						.append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
				String name = objects[i - 1].getSheetName() == null ? "Sheet" + i : String.valueOf(objects[i - 1].getSheetName());
				name = name.replaceAll("[\\\\/?*\\[\\]:]", "_");
				sheets.append("<sheet name=\"").append(esc(name.length() > 31 ? name.substring(0, 31) : name)).append("\" sheetId=\"").append(i)
						.append("\" r:id=\"rId").append(i).append("\"/>");
				rels.append("<Relationship Id=\"rId").append(i)
						.append("\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet")
						.append(i).append(".xml\"/>");
			}
			put(zip, "[Content_Types].xml", types.append("</Types>").toString());
			put(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
					+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
			put(zip, "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
					+ "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><sheets>" + sheets + "</sheets></workbook>");
			put(zip, "xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
					+ rels + "</Relationships>");
			for (int i = 1; i <= objects.length; i++) {
				objects[i - 1].prepareExport();
				put(zip, "xl/worksheets/sheet" + i + ".xml", sheetXml(objects[i - 1]));
			}
		}
	}

	private static String sheetXml(ExcelExportObject object) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
		if (object instanceof ExcelExportTable) {
			ExcelExportTable t = (ExcelExportTable) object;
			int labelRows = t.getColumnLabelRowCount();
			int labelCols = t.getRowLabelColumnCount();
			for (int r = 0; r < labelRows + t.getRowCount(); r++) {
				sb.append("<row r=\"").append(r + 1).append("\">");
				for (int c = 0; c < labelCols + t.getColumnCount(); c++) {
					Object v;
					if (r < labelRows) {
						v = c < labelCols ? null : t.getColumnLabel(r, c - labelCols);
					} else {
						v = c < labelCols ? t.getRowLabel(r - labelRows, c) : t.getDataItem(r - labelRows, c - labelCols);
					}
					cell(sb, v);
				}
				sb.append("</row>");
			}
		}
		return sb.append("</sheetData></worksheet>").toString();
	}

	private static void cell(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("<c/>");
		} else if (v instanceof Number) {
			sb.append("<c><v>").append(((Number) v).doubleValue()).append("</v></c>");
		} else {
			sb.append("<c t=\"inlineStr\"><is><t>").append(esc(String.valueOf(v))).append("</t></is></c>");
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void put(ZipOutputStream zip, String name, String content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		OutputStream out = zip;
		out.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
