// Stand-in for the maker's library com.calnolio.lisa.connections: a window that lists the tables of a JDBC database (from its metadata); chosen tables go to the callback.
package com.calnolio.lisa.connections.jdbc.test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

public final class JDBCTestFrame {

	private JDBCTestFrame() {
	}

	public static void createAndShowAndRequestTableInformation(Object context, Object anchor, JDBCDatabaseConfig config,
			TestFrameCallback callback) {
		Component parent = anchor instanceof Component ? (Component) anchor : null;
		List<TableSchemaContainer> tables = new ArrayList<>();
		try (Connection c = config.openConnection()) {
			DatabaseMetaData md = c.getMetaData();
			try (ResultSet rs = md.getTables(null, null, "%", new String[] { "TABLE", "VIEW" })) {
				while (rs.next()) {
					String schema = rs.getString("TABLE_SCHEM");
					String table = rs.getString("TABLE_NAME");
					List<String> columns = new ArrayList<>();
					try (ResultSet cs = md.getColumns(null, schema, table, "%")) {
						while (cs.next()) {
							columns.add(cs.getString("COLUMN_NAME"));
						}
					}
					tables.add(new TableSchemaContainer(schema, table, columns));
				}
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(parent, "Die Verbindung zur Datenbank ist fehlgeschlagen:\n" + e.getMessage(), config.getURL(),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		DefaultListModel<TableSchemaContainer> model = new DefaultListModel<>();
		tables.forEach(model::addElement);
		JList<TableSchemaContainer> list = new JList<>(model);
		list.setSelectionMode(callback.isSingleSelection() ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JFrame frame = new JFrame(config.getURL());
		frame.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		if (callback.isAddTableHyperlinkVisible()) {
			JButton add = new JButton("Tabellen übernehmen");
			add.addActionListener(e -> {
				callback.addTables(list.getSelectedValuesList());
				frame.dispose();
			});
			frame.getContentPane().add(add, BorderLayout.SOUTH);
		}
		frame.setSize(500, 400);
		frame.setLocationRelativeTo(parent);
		frame.setVisible(true);
	}
}
