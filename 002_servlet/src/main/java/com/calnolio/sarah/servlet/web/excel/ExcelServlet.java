/*
 * Declares a servlet that answers a named function call for a URL within a model's database,
 * returning HTTP content or database failures.
 */
package com.calnolio.sarah.servlet.web.excel;

import com.calnolio.sarah.shared.web.HTTPContent;

import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

public interface ExcelServlet {

  HTTPContent executeServlet(final ModelKey modelKey,
      final String sUrl, final String sFuncName) throws TimeoutException, DatabaseException, DatabaseAccessException;

}
