/*
 * Runs a web service request inside a database access on the base IMDB for the given model. The
 * final execute builds a read or write access from req.isReadOnly() and runs it on that database's
 * executor. It returns the response that the subclass's execute(req) stored as the access result.
 * Access and database exceptions are logged as fatal and returned inside an error response, while
 * timeouts are logged as info and answered with a fixed code.
 */
package com.calnolio.sarah.server.webservice;

import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.soap.WebServiceRequest;
import com.calnolio.lisa.web.soap.WebServiceResponse;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;

import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.WriteTransaction;

public abstract class AbstractModelAccessWebService implements WebService {

  @Override
  public final WebServiceResponse execute(ModelKey key, WebServiceRequest req, HTTPExecutionContext ctx) {
    DatabaseAccess access = createAccess(req);

    try {
      // The cast holds because both access kinds built by createAccess store a WebServiceResponse
      // as their result.
      return (WebServiceResponse)IMDBManager.instance().getBaseIMDB(key).getDatabaseAccessExecutor().execute(access);

    } catch (DatabaseAccessException ex) {
      // Logs and returns the exception raised inside the access rather than the wrapper.
      Logger.fatal(ex.getTargetException());
      return new WebServiceResponse(req.getRealm(), req.getFunction(), ex.getTargetException());

    } catch (DatabaseException ex) {
      Logger.fatal(ex);
      return new WebServiceResponse(req.getRealm(), req.getFunction(), ex);

    } catch (TimeoutException ex) {
      SarahLogger.infoTimeout(ex);
      return new WebServiceResponse(req.getRealm(), req.getFunction(), (byte) 6);
    }
  }

  /**
   * Invoked inside the running access; for requests that are not read-only, that is a
   * normal-priority write access.
   */
  protected abstract WebServiceResponse execute(WebServiceRequest req);

  @Override
  public boolean checkApplicationIsRunning(WebServiceRequest request) {
    // Default: no check; subclasses may override it.
    return true;
  }

  private DatabaseAccess createAccess(final WebServiceRequest req) {
    if (req.isReadOnly()) {
      // The realm is put into the access description so that the access can be identified.
      return new SarahReadAccess("WebServiceRequest", "WebService-ReadAccess (Realm '" + req.getRealm() + "')") {
        @Override
        public void execute() throws Exception {
          setResult(AbstractModelAccessWebService.this.execute(req));
        }
      };
    }
    return new SarahWriteAccess("WebServiceRequest", "WebService-WriteAccess (Realm '" + req.getRealm() + "')",
        WriteTransaction.ExecutionPriority.NORMAL) {
      @Override
      public void execute() throws Exception {
        setResult(AbstractModelAccessWebService.this.execute(req));
      }
    };
  }
}
