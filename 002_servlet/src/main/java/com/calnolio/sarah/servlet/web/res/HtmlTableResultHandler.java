/*
 * Streams a tabular result as HTML, writing each fragment directly to the output stream as UTF-8.
 * The caller must invoke writeHeaderContent, then writeRowContent once per row, then
 * writeFooterContent. The header writes a row of escaped column names, followed by a second row
 * with the display name of each column type. When withDocument is true, the header also opens
 * html, body and table tags and the footer closes them. Otherwise only the rows are written, so
 * the output can be embedded in an outer table.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.sarah.server.config.server.ServerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.UnicodeData;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;

import calnolio.plaf.jre.service.res.messaging.ColumnResult;
import calnolio.plaf.jre.service.res.messaging.ResponseResultHandler;

import org.apache.commons.lang.StringEscapeUtils;

class HtmlTableResultHandler implements ResponseResultHandler {

    /**
     * The resource path that is put into the link target of every URIPath cell.
     */
    private final URIPath path;
    private final boolean withDocument;

    HtmlTableResultHandler(URIPath path, boolean withDocument) {
        this.path = path;
        this.withDocument = withDocument;
    }

    @Override
    public String getContentType() {
        return "text/html";
    }

    @java.lang.Override
    public void writeHeaderContent(List<String> headers, List<DataType> types, OutputStream body) throws IOException {

        if (withDocument) {
            writeRaw(body, "<html>\n<body>\n<table>\n");
        }
        writeRaw(body, "<tr>");
        for (String header : headers) {
            writeRaw(body, "<th align=\"left\">");
            writeRaw(body, StringEscapeUtils.escapeHtml(header));
            writeRaw(body, "</th>");
        }
        writeRaw(body, "</tr>");
        // This second row describes the columns: it shows the localized UI name of each type, not
        // data values.
        writeRaw(body, "<tr>");
        for (DataType type : types) {
            String typeString = DisplayDataFormatContextManager.toDisplayString(type.getUIName());
            writeRaw(body, "<td>");
            writeRaw(body, StringEscapeUtils.escapeHtml(typeString));
            writeRaw(body, "</td>");
        }
        writeRaw(body, "</tr>");
    }

    @java.lang.Override
    public void writeRowContent(Iterator<ColumnResult> row, OutputStream body) throws IOException {
        writeRaw(body, "<tr>");
        while (row.hasNext()) {
            ColumnResult cr = row.next();
            Data value = cr.getColumnValueForField();
            String strValue = formatCell(value);
            writeRaw(body, "<td valign=\"top\">");
            // strValue is already escaped by formatCell and may contain anchor markup, so it is
            // written without further escaping.
            writeRaw(body, strValue);
            writeRaw(body, "</td>");
        }
        writeRaw(body, "</tr>");
    }

    @java.lang.Override
    public void writeFooterContent(OutputStream body) throws IOException {
        if (withDocument) {
            writeRaw(body, "</table>\n</body>\n</html>");
        }
    }

    private static void writeRaw(OutputStream os, String str) throws IOException {
        // Each fragment is encoded separately as UTF-8, so fragments never split a character.
        os.write(str.getBytes("utf-8"));
    }

    private String formatCell(Data value) {
        // A null cell is rendered as a dash.
        if (value == null) {
            return "-";
        }
        // UnicodeData is shown verbatim; other data is formatted with the current locale's data
        // format context. Either way the result is HTML-escaped.
        String strValue = StringEscapeUtils.escapeHtml(value instanceof UnicodeData ? ((UnicodeData) value).stringValue() : value.format(BaseLocaleManager.getDataFormatContext()).stringValue());
        // A non-NIL URIPath cell becomes a link whose href is the configured host + "/res/" + this
        // handler's path + "/" + the cell text, and whose label is the path's last segment. For
        // example, path "m/3" and cell "a/b" give ".../res/m/3/a/b", labeled "b".
        if (value instanceof URIPath && !value.isNIL()) {
            URIPath uriPath = (URIPath) value;
            strValue = "<a href=\"" + ServerConfig.getInstance().getHttpHost() + "/res/" + StringEscapeUtils.escapeHtml(path.stringValue()) + "/" + strValue + "\">" + StringEscapeUtils.escapeHtml(uriPath.getSegment(uriPath.getSegmentCount() - 1).stringValue()) + "</a>";
        }
        return strValue;
    }
}
