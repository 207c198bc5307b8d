/*
 * Abstract base for report builders that export data; it holds the report node OID and the report
 * executor for subclasses. It also offers an abort check that subclasses call while they work.
 * checkAbort asks an optional AbortController whether to stop, and if so it runs the overridable
 * clear hook and then throws a DBExportException wrapping a UserAbortedException.
 * requestNewModelAccess runs the same check and otherwise returns false.
 */
package com.calnolio.sarah.server.model.export;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.sarah.server.report.ReportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;

import org.jetbrains.annotations.Nullable;

public abstract class ExportBuilder implements ReportBuilder
{
    
    protected ReportExecutor reportExecutor;

    protected long reportNodeOID;
    
    protected ExportBuilder(long reportNodeOID, ReportExecutor reportExecutor)
    {
        this.reportNodeOID = reportNodeOID;
        this.reportExecutor = reportExecutor;
    }
    
    protected final boolean requestNewModelAccess(@Nullable AbortController abortController) throws DBExportException
    {
        try
        {
            
            checkAbort(abortController);
            return false;
            
            
        }
        catch (DBExportException dbEE)
        {
            throw dbEE;
        } 
      
    }
    
    protected final void checkAbort(@Nullable AbortController abortController) throws DBExportException
    {
        try
        {
            
            // A null controller means an abort can never be requested, so the check passes at
            // once.
            if((abortController == null) || !abortController.isPleaseAbort())
            {
                return;
            }
            
            // clear runs before the abort exception is built, so a DBExportException thrown by
            // clear propagates in place of the abort exception.
            clear();
                
            throw new DBExportException(new UserAbortedException());
                
            
        }
        catch (DBExportException dbEE)
        {
            throw dbEE;
        } 
      
    }
    
    /**
     * Empty by default; subclasses override it to drop their state when checkAbort stops an
     * export.
     */
    protected void clear() throws DBExportException
    {
        
    }
    
    public interface AbortController
    {
        
        boolean isPleaseAbort();
    }

}
