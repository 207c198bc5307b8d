/*
 * Builds a five-column table report of the operation protocol that is stored on the current
 * ModelRoot. The column headers are created first, and then each protocol entry adds one row whose
 * values follow the same column order.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.operation.OperationProtocolEntry;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.OperationProtocolServlet;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;

public class OperationProtocolServletImpl extends AbstractIMDBServlet implements OperationProtocolServlet {
    public SimpleTableReport readOperationProtocol() {
        final SimpleTableReport tableModel = new SimpleTableReport();

        Name COLUMN_OCCURRENCE = UIName.DE("Zeitpunkt");
        Name COLUMN_SOFTWARE_VERSION = UIName.DE("Acme-Release");
        Name COLUMN_JAVA_VERSION = UIName.DE("Java-Release");
        Name COLUMN_COMPUTER_ID = UIName.DE("Installationsschlüssel");
        Name COLUMN_SERIAL_NUMBER = UIName.DE("Seriennummer");

        // Each column gets type byte 1, one header cell and the flag true. The order of these
        // calls sets the column order that the row values below must match.
        tableModel.addColumn((byte) 1, new Data[]{ (Data) COLUMN_OCCURRENCE },true);
        tableModel.addColumn((byte) 1, new Data[]{ (Data) COLUMN_SOFTWARE_VERSION },true);
        tableModel.addColumn((byte) 1, new Data[]{ (Data) COLUMN_JAVA_VERSION },true);
        tableModel.addColumn((byte) 1, new Data[]{ (Data) COLUMN_COMPUTER_ID },true);
        tableModel.addColumn((byte) 1, new Data[]{ (Data) COLUMN_SERIAL_NUMBER },true);

        ModelRoot modelRoot = ModelRoot.current();
        Iterator iterator = modelRoot.getOperationProtocol().iterator();

        // An empty protocol yields a table that holds only the five headers.
        while(iterator.hasNext()) {
            OperationProtocolEntry entry = (OperationProtocolEntry)iterator.next();
            // The five addValue calls must stay in the same order as the addColumn calls, or
            // values end up under the wrong header.
            SimpleTableReport.Row row = tableModel.addRow();
            row.addValue(entry.getOccurrence());
            row.addValue(entry.getSoftwareVersion());
            row.addValue(entry.getJavaVersion());
            row.addValue(entry.getComputerID());
            row.addValue(entry.getSerialNumber());
        }

        return tableModel;
    }
}
