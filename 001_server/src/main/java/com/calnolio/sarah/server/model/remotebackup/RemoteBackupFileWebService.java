/*
 * Web service that answers one function, a listing of the files in the remote backup directory;
 * any other function name gets an error response. The directory comes from the task management
 * configuration: exclusive execution groups are searched for activated backup jobs. A job that
 * uses all model keys overwrites any earlier choice, while other jobs only fill in a choice that
 * is still empty. The listing walks the directory recursively and hands the files to
 * RemoteBackupListSOAPBodyElement. A missing backup job or a SOAP failure is logged and returned
 * as an error response rather than thrown.
 */
package com.calnolio.sarah.server.model.remotebackup;

import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.soap.SOAPException;
import com.calnolio.lisa.web.soap.WebServiceRealm;
import com.calnolio.lisa.web.soap.WebServiceRequest;
import com.calnolio.lisa.web.soap.WebServiceResponse;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementUtil;
import com.calnolio.sarah.server.webservice.WebService;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;

public class RemoteBackupFileWebService implements WebService
{
    public static final String            REQUEST_BACKUP_LIST_FUNCTION = "remotebackup_request_backup_list";
    public static final String            UNKNOWN_FUNCTION = "UNKNOWN_FUNCTION";
    /**
     * The realm is a lambda returning calnolio; RemoteBackupListSOAPBodyElement uses it too, so
     * requests and responses share one realm.
     */
    public static final WebServiceRealm   REALM = () -> "calnolio";
    
    @Override
    public WebServiceRealm getRealm()
    {
        return REALM;
    }

    @Override
    public boolean checkApplicationIsRunning(WebServiceRequest request)
    {
        return true;
    }

    /**
     * Dispatches on the request's function name alone; modelKey and executionContext are not
     * consulted.
     */
    @Override
    public WebServiceResponse execute(final ModelKey modelKey,
                                      final WebServiceRequest request,
                                      final HTTPExecutionContext executionContext)
    {
        if(Util.equals(request.getFunction(), REQUEST_BACKUP_LIST_FUNCTION))
        {
            return buildBackupListResponse();
            
        }
        else
        {
            try
            {
                
                // The exception is thrown and caught at once only to wrap it in a response under
                // UNKNOWN_FUNCTION; for example, function foo gives the message Unknown function:
                // foo.
                throw new SOAPException ("Unknown function: " + request.getFunction());
                    
            
            }
            catch (SOAPException e)
            {
                return new WebServiceResponse(REALM, UNKNOWN_FUNCTION, e);
            }
        
            
        }
    }


    @Override
    public boolean isUseAllowed()
    {
        return true;
    }
    
    private WebServiceResponse buildBackupListResponse()
    {
        WebServiceResponse response;
        File backupDir = getRemoteBackupDir();
        
        // Null means that no activated backup job was found in any exclusive group.
        if (backupDir == null)
        {
            Exception e = new IllegalStateException("no backup job defined");
            Logger.fatal(e);
            return new WebServiceResponse(REALM, REQUEST_BACKUP_LIST_FUNCTION, e);
        }
        List<File> files = FileSupport.getAllFiles(backupDir, true, true);
        // The directory itself is dropped so that only entries below it are listed, since each
        // entry's name is taken as its path relative to this directory.
        files.remove(backupDir);
        
        try
        {
            
            response = new RemoteBackupListSOAPBodyElement((byte)1, backupDir, files);
            
                
        
        }
        catch (SOAPException sEE)
        {
           // Any IOException while checksumming a file arrives here as a SOAPException and turns
           // the whole listing into an error response; the cause is logged rather than the
           // wrapper.
           Logger.fatal(sEE.getCause());
           response =  new WebServiceResponse(REALM, REQUEST_BACKUP_LIST_FUNCTION, sEE);
        } 
        
        return response;
    }
    
    /**
     * Public so that callers can resolve the directory without building a response; it returns
     * null when no activated backup job exists.
     */
    public File getRemoteBackupDir()
    {
        
        File backupDir = null;
        
        try
        {
             
            // Only the execution groups, the keys of this mapping, are used; the mapped values are
            // ignored.
            Map<JobExecutionGroupElement, ?> mapping = TaskManagementConfig.getInstance().getExecutionGroupJobMapMapping();
            
            
            for (Map.Entry<JobExecutionGroupElement, ?> entry : mapping.entrySet())
            {
                final JobExecutionGroupType jobExecutionGroupType = entry.getKey().getType();
                
                // Backup jobs in groups that are not exclusive are never considered.
                if (jobExecutionGroupType == JobExecutionGroupType.EXCLUSIVE)
                {
                    
                    // Walks the group's tree and yields its job elements, each cast to
                    // AbstractJobElement below.
                    Iterator<?> jobElementIterator =
                                      TaskManagementUtil.getJobElements(entry.getKey().getTreeIterator());
                    
                    
                    jobElement:
                     while (jobElementIterator.hasNext())
                    {
                        
                        final AbstractJobElement abstractJobElement = (AbstractJobElement) jobElementIterator.next();
                        try
                        {
                            //backupfile gefunden
                            if (!(abstractJobElement instanceof BackupJobElement) || 
                                 !abstractJobElement.isActivated())
                            {
                                // Skips jobs that are not backup jobs and backup jobs that are
                                // deactivated.
                                continue jobElement;
                            }
                             
                        
                        }
                        catch (IllegalStateException iSEE)
                        {
                            throw iSEE;
                        } 
                        
                        
                        final BackupJobElement jobElement = (BackupJobElement)abstractJobElement; 
                        
                        //Standardbackupdir gefunden
                        try
                        {
                          // A job that covers all model keys overwrites any directory chosen
                          // earlier, even one taken from a previous group.
                          if (jobElement.isUseAllModelKeys())
                          {
                              if (jobElement.isUseStandardBackupDir())
                              {
                                  backupDir = 
                                  ServerConfig.getInstance().getDirectoriesConfig().getStandardBackupDir();
                              }
                              else
                              {
                                  backupDir = new File(jobElement.getBackupDir());
                              }
                                  
                              // Breaks only the inner loop, so later groups are still scanned and
                              // a later all-model-keys job can replace this choice.
                              break jobElement;
                              
                          }
                        
                        }
                        catch (IllegalStateException iSEE)
                        {
                            throw iSEE;
                        }
                       

                        // wird nur herangezogen, wenn noch kein backup dir gesetzt ist.
                        if (backupDir == null)
                        {
                            // Other backup jobs set the directory only while none is chosen, so
                            // the first such job is kept unless an all-model-keys job follows it.
                            backupDir = jobElement.isUseStandardBackupDir()
                                ? ServerConfig.getInstance().getDirectoriesConfig().getStandardBackupDir()
                                : new File(jobElement.getBackupDir());
                            
                        }
                        
                        
                    }
                    
                    
                    
                }

                
            }
            
            
        
        }
        catch (IllegalStateException iSEE)
        {
            throw iSEE;
        } 
        
         
        // Example: a group holds job X with a custom directory and then job Y using all model keys
        // with the standard directory; X sets the custom directory, then Y overwrites it with the
        // standard one.
        return backupDir;
    }
    
    
}
