/*
 * Reports whether a JDBC database can be reached with the given host, credentials and port.
 */
package com.calnolio.sarah.server.communication.servlet.plain;

import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.RDBMSExportPlainServlet;

import java.sql.SQLException;

public class RDBMSExportPlainServletImpl extends AbstractPlainServlet implements RDBMSExportPlainServlet {

   public RDBMSExportPlainServletImpl() {
      super();
   }

   @Override
   public boolean executeIsConnectionPresent(String host, String user, String pass, String port) {
      try {
         JDBCDatabaseConfig config = new JDBCDatabaseConfig(host, user, pass, port);
         // Any SQLException from the test means false; other exceptions propagate to the caller.
         config.testConnection();
         return true;
      }
      catch (SQLException ex) {
         return false;
      }
   }

}
