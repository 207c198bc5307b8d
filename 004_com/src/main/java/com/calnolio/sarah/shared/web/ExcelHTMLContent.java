package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.web.shared.HTMLContent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTML;

import ln.base_util.EncodingUtil;

/**
 * The content of a desktop HTTP request where the content is inside an excel cell. In the table data no html-tags are used.
 */
public class ExcelHTMLContent {

    public static final String OK = "OK";
    public static final String END = "_ENDE_";

    private String title;
    private List<String> tableData = new ArrayList<>();

    public ExcelHTMLContent(String title) {
        this.title = title;
    }

    public void addTableData(String data) {
        // Line breaks are encoded on entry, because each item becomes the text of a single table
        // cell.
        tableData.add(EncodingUtil.encodeCRLF(data));
    }

    /**
     * Create some suitable html content text for the http archive.
     *
     * @return the html text
     */
    public String createHTMLText() {
        HTMLContent content = new HTMLContent(title);

        content.addStartTag(HTML.Tag.TABLE);
        // Each item becomes one row with one cell, in insertion order. Without items, the table is
        // empty.
        for (String s : tableData) {
            content.addStartTag(HTML.Tag.TR);
            content.addStartTag(HTML.Tag.TD);
            content.addContent(s);
            content.addEndTag(HTML.Tag.TD);
            content.addEndTag(HTML.Tag.TR);
        }
        content.addEndTag(HTML.Tag.TABLE);

        return content.createHTMLText();
    }
}
