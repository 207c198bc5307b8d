/*
 * Runs tax-data jobs for licensed servers by handing each request to an external Java plugin
 * process and returning that plugin's report. A request is parsed from the HTTP body and checked
 * against the license. GET_VERSIONS is answered from the configured plugin list. Validate, send
 * and test-send requests are written as Base64-decoded files into a temp directory, passed as a
 * command line to the plugin jar under the configured 32-bit JRE, and answered from the bit flags
 * the plugin prints as its status. Any exception on the way becomes a plain-text 400 response, and
 * the temp directory is removed in finally blocks.
 */
package com.calnolio.sarah.server.web;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.util.AbstractMessageAppender;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.web.connection.JettyServlet;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;
import com.calnolio.sarah.shared.web.EricRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_encode.Encodings;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.Base64;
import ln.base_util.StringUtil;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Servlet for requests to the Eric Service.
 */
public final class EricJettyServlet extends JettyServlet<EricRequest> {
	

	/**
	 * Bit flags the plugin combines in its printed status; each constant is a distinct power of
	 * two, so one status such as 3 (OK plus REPORT_WRITE_FAILED) carries several outcomes, each
	 * tested with a bitwise AND.
	 */
	private enum EricExitStatus {
		OK(1),
		REPORT_WRITE_FAILED(2),
		ERIC_PROCESS_FAILED(4),
		CLOSE_CERTHANDLE_FAILED(8);
		
		private int status;
		
		private EricExitStatus(int status) {
			this.status = status;
		}
		
		public int getStatus() {
			return status;
		}
	}

	@Override
	protected EricRequest createAccessRequest(@NotNull HttpRequest req, @NotNull HTTPExecutionContext context) throws LNAuthenticateException, IOException {
		// try-with-resources closes the request body tunnel once EricRequest has been parsed from
		// it, also when parsing throws.
		try (RByteTunnel content = req.content()) {
			return EricRequest.createFromHTTPRequest(content);
		}
	}

	@Override
	protected HTTPResponse doExecuteRequest(EricRequest request, HTTPExecutionContext context) {
		//check if service is enabled:
		if (LicenseController.getInstance().getLicense().isEricServiceEnabled()) {
			return executeEricRequest(request);
		} else {
			// Without the license flag no request type runs, not even GET_VERSIONS; the client
			// gets a 400 plain-text refusal naming the configured server.
			return createNotEricServerResponse();
		}
	}

	private HTTPResponse executeEricRequest(EricRequest request) {
		try {
			switch (request.getType()) {
			case VALIDATE:
			case SEND:
			case TESTSEND:
				Logger.info("ERIC", TextBlock.safeValueOf("start "	+request.getType()
						+ " for user " +request.getUserName()
						+ " database " + request.getDatabaseName()
						+ " serial number "	+ request.getSerialNumber()));
				// The directory holds file.xml and, for SEND and TESTSEND, certificate.pfx;
				// buildCommandLine refers to these same names.
				File tempDir = createTempRequestDir(request);
				//creates the temporary data before executing the jar file
				//so that an exception can be thrown here then (directly after this case statement)
				return runEricProcess(request, tempDir);
				
			case GET_VERSIONS:
				// GET_VERSIONS needs no temp files and no process.
				return createVersionsResponse();
				
			default:
				//should never happen.
				throw new IllegalStateException("snh: unknown type: " +request.getType());
			}
		} catch (Exception e) {
			// Every failure in any branch ends here and is returned as a 400 text response
			// carrying the exception message; this includes configuration errors from
			// getJre32File, a nonzero process exit and an unknown plugin status.
			Logger.fatal(e);
			return createErrorResponse(e);
		}
	}
	
	/**
	 * @return HTTPResponse with content text/plain that tells the error message that this Server is no Eric-Server.
	 * */
	private HTTPResponse createNotEricServerResponse() {
		HTTPResponse resp = new HTTPResponse("400 Bad Request");
		resp.setContentType("text/plain");
		UIText error = UIText.textDE("Der verbundene Server '%1' ist kein ERiC-Server!")
				.param("%1", Text.safeValueOf(ServerConfig.getInstance().getServerName())).build();
		
		resp.setContent(DisplayDataFormatContextManager.toDisplayString(error).getBytes());
		// Every response built in this class closes the connection afterwards.
		resp.setKeepAliveConnection(false);
		return resp;
	}

	/**
	 * @return a HTTPResponse object with gzipped content <b>byteArr</b> and request code <b>returnCode</b>
	 * and the connection closed afterwards
	 * */
	private HTTPResponse createGzipResponse(byte[] byteArr, String returnCode) {
		HTTPResponse response = new HTTPResponse(returnCode);
		response.setContentType("gzip");
		response.setContent(byteArr);
		response.setKeepAliveConnection(false);
		
		return response;
	}
	
	private HTTPResponse createErrorResponse(Exception e) {
		HTTPResponse response = new HTTPResponse("400 Bad Request");
		response.setContentType("text/plain");
		// The status is 400 for every kind of failure, so clients can tell causes apart only by
		// this text.
		response.setContent(e.getMessage().getBytes());
		response.setKeepAliveConnection(false);
		return response;
	}

	private File createTempRequestDir(EricRequest request) throws IOException, Base64.Base64FormatException {
		File tempDir = FileSupport.newTempDir(Application.getApplicationPaths().getTempDir());
		
		File file = new File(tempDir, "file.xml");
		writeDecodedFile(file,request.getData());
		
		// VALIDATE needs only the data file; the two sending types also need the client
		// certificate, which buildCommandLine passes along with the password.
		if (request.getType().equals(EricRequest.Type.SEND) || request.getType().equals(EricRequest.Type.TESTSEND))
		{
			file = new File(tempDir, "certificate.pfx");
			writeDecodedFile(file,request.getCertificate());
		}
		
		return tempDir;
	}

	private void writeDecodedFile(File file, byte[] data) throws IOException, Base64.Base64FormatException {
		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			// The stream is opened before decoding, so a malformed payload throws
			// Base64FormatException and leaves the file created but empty.
			fos.write(Base64.decode(data));
		}
		finally
		{
			FileSupport.close(fos);
		}
	}

	private HTTPResponse createVersionsResponse() throws IOException {
		List<EricVersionContainer> pluginVersions = ServerConfig.getInstance().getEricServiceConfig().getPluginVersionContainers();
		// Each configured version becomes one AVAILABLE_ERIC_VERSION element under an EricVersions
		// root; an empty list yields just the root.
		LNElement xml = buildVersionsXml(pluginVersions);
		byte[] byteArr = EricRequest.getByteArrayForHTTPContent(xml);
		return createGzipResponse(byteArr,"200 OK");
	}
	
	private HTTPResponse runEricProcess(EricRequest request, File tempDir) throws IOException {
		try
		{
			// The request's version selects which plugin jar runs, and that jar's parent directory
			// becomes the process working directory.
			File pluginFile = ServerConfig.getInstance().getEricServiceConfig().getPluginFile(request.getVersion());
			
			String[] command = buildCommandLine(request,tempDir,pluginFile);
			
			return runProcessAndRespond(tempDir, pluginFile.getParentFile(), command, request);
		}
		finally
		{
			// Removing the temp dir here covers failures in getPluginFile or buildCommandLine,
			// which occur before runProcessAndRespond can clean up; cleanUpDirectory returns at
			// once if the directory no longer exists.
			cleanUpDirectory(tempDir);
		}
	}

	private HTTPResponse runProcessAndRespond(File tempDir,
			File workingDir, String[] command, final EricRequest request) {
		try
		{
			// A one-element array lets the anonymous appender, which may only capture effectively
			// final locals, store the parsed status; it holds -1 until a status line arrives.
			final int[] ericExitCode = {-1};
			// Collects every output line that is not a status line, appended without separators;
			// it is the exception text on a nonzero process exit and the logged reason for flag
			// failures.
			final StringBuffer messageBuffer = new StringBuffer();
			AbstractMessageAppender appender = new AbstractMessageAppender() {
				
				@Override
				public void append(@NotNull Data message) {
					//eric exit code
					if ( DisplayDataFormatContextManager.toDisplayString(message).startsWith("ERIC_EXIT_STATUS = ") ) {
						// For the line "ERIC_EXIT_STATUS = 3" the prefix is cut, the rest is
						// trimmed and parsed, giving 3; a later status line overwrites an earlier
						// one.
						ericExitCode[0] = Integer.valueOf( StringUtil.trimToZeroLength(DisplayDataFormatContextManager.toDisplayString(message).substring("ERIC_EXIT_STATUS = ".length())) ); //cut of the prefix
					}
					else
					{
						messageBuffer.append(DisplayDataFormatContextManager.toDisplayString(message));
					}
				}
			};
			final ProcessExecutor executor = new ProcessExecutor(command,workingDir,appender);
			
			// The process exit code is separate from the printed status; a nonzero value means the
			// process itself failed, and its collected output becomes the exception message.
			int exitCode = executor.syncexecute();
			if ( exitCode != 0 ) //external process error
			{
				throw new RuntimeException(messageBuffer.toString());
			}
			
			// The report is read from tempDir into a byte array inside this try, so the finally
			// below deletes the directory only after the response content has been built.
			return createResponseForExitCode(tempDir, request, ericExitCode[0],messageBuffer.toString());
		}
		finally
		{
			cleanUpDirectory(tempDir);
		}
	}

	private HTTPResponse createResponseForExitCode(File tempDir, EricRequest request,
			int ericExitCode,String message) {
		// CLOSE_CERTHANDLE_FAILED and REPORT_WRITE_FAILED only log and pick the substitute body;
		// the outcome itself is chosen by the OK and ERIC_PROCESS_FAILED bits below.
		if ( (ericExitCode & EricExitStatus.CLOSE_CERTHANDLE_FAILED.getStatus()) > 0 ) {
			Logger.info("ERIC", TextBlock.safeValueOf("Could not close certhandle for "
					+"user " +request.getUserName()
					+ " database " + request.getDatabaseName()
					+ " serial number "	+ request.getSerialNumber()
					+ "\nreason is: "+message));
		}
		final boolean reportFailed = (ericExitCode & EricExitStatus.REPORT_WRITE_FAILED.getStatus()) > 0;
		if ( reportFailed ) {
			Logger.info("ERIC", TextBlock.safeValueOf("Could not write eric report for "
					+"user " +request.getUserName()
					+ " database " + request.getDatabaseName()
					+ " serial number "	+ request.getSerialNumber()
					+ "\nreason is: "+message));
		}
		
		// OK is tested first, so a status carrying both OK and ERIC_PROCESS_FAILED, such as 5,
		// counts as success; status 1 returns Eric_Bericht.xml and status 3 returns the substitute
		// success element.
		if ( (ericExitCode & EricExitStatus.OK.getStatus()) > 0 ) {			
			Logger.info("ERIC", TextBlock.safeValueOf("successful "
					+request.getType()
					+" for user " +request.getUserName()
					+" database " + request.getDatabaseName()
					+" serial number "	+ request.getSerialNumber()));
			// When the report could not be written, Eric_Bericht.xml is not read; an EricResponse
			// element with return code 0 and a German notice replaces it.
			if (reportFailed)
			{
				return createGzipResponse(EricRequest.getByteArrayForHTTPContent(createEricSuccessButReportFailedResponse()), "200 OK");
			}
			else 
			{			
				return createGzipResponse(EricRequest.getByteArrayForHTTPContent(new File(tempDir, "Eric_Bericht.xml")), 
						                  "200 OK");
			}
		}
		else if ( (ericExitCode & EricExitStatus.ERIC_PROCESS_FAILED.getStatus()) > 0 ) {
			// Failed runs still answer 200 OK; the failure travels in the report or, when the
			// report is missing (status 6), in an EricResponse with code -1 and a type-specific
			// message.
			Logger.info("ERIC", TextBlock.safeValueOf("failed "
					+request.getType()
					+" for user: " +request.getUserName()
					+" database: " +request.getDatabaseName()
					+" serial number: " +request.getSerialNumber()));
			if (reportFailed)
			{
				return createGzipResponse(EricRequest.getByteArrayForHTTPContent(createEricFailedButReportFailedResponse(request)), "200 OK");
			}
			else
			{
				return createGzipResponse(EricRequest.getByteArrayForHTTPContent(new File(tempDir, "Eric_Bericht.xml")), 
										  "200 OK");
			}
		}
		else {
			// A status with neither the OK bit nor the ERIC_PROCESS_FAILED bit, such as 0 or 2,
			// ends here and reaches the 400 error path in executeEricRequest.
			throw new IllegalStateException("unknown eric return code: " +ericExitCode);
		}
	}

	@NotNull
	private UIText getFailureMessage(EricRequest.Type type) {
		// Only the three process-running types have a message; any other type leaves the switch
		// and reaches the exception.
		switch (type) {
		case VALIDATE:
			return UIText.DE("Beim Validieren Ihrer Daten ist ein Fehler aufgetreten!");
		case SEND:
			return UIText.DE("Beim Senden Ihrer Daten ist ein Fehler aufgetreten!");
		case TESTSEND:
			return UIText.DE("Beim Testversand Ihrer Daten ist ein Fehler aufgetreten!");
		}
		throw new IllegalStateException("snh unknown type " + type);
	}

	private LNElement createEricSuccessButReportFailedResponse() {
		LNElement xml = new LNElement("EricResponse");
		xml.setAttribute("ericReturnCode", "0");
		xml.setAttribute("returnMessage", Encodings.encodeToXML(UIText.DE("Ihre Daten wurden erfolgreich an das Finanzamt übermittelt, jedoch konnte das Übertragungsprotokoll nicht übertragen werden!")));
		return xml;
	}

	private LNElement createEricFailedButReportFailedResponse(final EricRequest request) {
		LNElement xml = new LNElement("EricResponse");
		xml.setAttribute("ericReturnCode", "-1");
		xml.setAttribute("returnMessage", Encodings.encodeToXML(getFailureMessage(request.getType())));
		return xml;
	}

	private String[] buildCommandLine(EricRequest request, File tempDir,
			File pluginFile) {
		List<String> command = new ArrayList<String>();
		
		// The first element is the configured JRE binary; getJre32File throws a user-facing error
		// when it is unset or missing, before anything else is added.
		command.add(getJre32File().getPath());
		
		command.add("-jar");
		command.add(pluginFile.getAbsolutePath());
		
		// The flag is the lowercased type name; for example, TESTSEND becomes -testsend.
		String type = request.getType().toString().toLowerCase();
		command.add("-"+type);
		
		command.add("-output="+tempDir.getAbsolutePath());
		// These paths must match the file names written by createTempRequestDir.
		command.add("-data=" +tempDir.getAbsolutePath() +"\\file.xml");
		
		command.add("-dataSupplier=" +request.getDataSupplier());
		ProxyConfig proxyConfig = ServerConfig.getInstance().getWebProxyConfig();
		addProxyArguments(proxyConfig, command);
		
		if (request.getType().equals(EricRequest.Type.SEND) || request.getType().equals(EricRequest.Type.TESTSEND))
		{
			command.add("-certificate="+tempDir.getAbsolutePath() +"\\certificate.pfx");
			command.add("-pw=" + request.getPassword());
		}
		
		return command.toArray(new String[command.size()]);
	}
	
	private static void addProxyArguments(ProxyConfig config, List<String> command) {
		// Mode 4 calls this method again with the software manager proxy config, so the switch
		// runs a second time on that config's own mode.
		switch (config.getUseMode()) {
		case 4://software manager proxy
			addProxyArguments(ProxyConfig.getSoftwareManagerProxy(), command);
			return;
		case 3://browser proxy
			BrowserSettings bs = PlatformUtil.getInstance().currentBrowserSettings();
			if ( !bs.isProxyEnabled() ) {
				return;
			}
			// With the browser proxy enabled, its settings are merged into a new config and
			// execution falls through to the manual case, which then emits host, port and optional
			// credentials from the merged config.
			config = config.applyBrowserSettings(bs);
			//and fall through
		case 2://manual proxy
			command.add("-proxyHost="+config.getManualProxyHost());
			command.add("-proxyPort="+config.getManualProxyPort());
			
			if ( config.isUseProxyAuthentication() ) {
				command.add("-proxyPassword="+config.getPassword());
				command.add("-proxyUserName="+config.getUserName());
			}
			
			return;
		default://no proxy selected
			//do nothing
			return;
		}
	}

	/**
	 * @return the 32-bit JRE binary configured in the ServerConfig
	 * */
	private File getJre32File() {
		final String res = ServerConfig.getInstance().getEricServiceConfig().getJre32Binary();
		
		// Both checks throw IllegalUserActionException with a German message aimed at the
		// administrator: one for an unset path, one for a path that does not exist.
		if ( StringUtil.isEmpty(res) ) {//extra error message for the user
			throw new IllegalUserActionException(
					UIText.DE("Der ERiC-Server ist nicht richtig konfiguriert (fehlendes 32-Bit-JRE). "
							+"Bitte wenden Sie sich an Ihren ERiC-Administrator!")
					);
		}
		
		final File file = new File(res);
		
		if (!file.exists()) {
			throw new IllegalUserActionException(
					UIText.DE("Der ERiC-Server ist nicht richtig konfiguriert (falsches 32-Bit-JRE). "
							+"Bitte wenden Sie sich an Ihren ERiC-Administrator!")
					);
		}
		
		return file;
	}

	private LNElement buildVersionsXml(List<EricVersionContainer> pluginVersions) {
		LNElement rootElement = new LNElement("EricVersions");	
		for (EricVersionContainer ericVersion : pluginVersions) {
			LNElement elem = new LNElement("AVAILABLE_ERIC_VERSION");		
			elem.setAttribute("version", ericVersion.getVersion());
			elem.setAttribute("description", ericVersion.getDescription());
			rootElement.addChild(elem);
		}
		return rootElement;
	}
	
	private void cleanUpDirectory(File f)
	{
		// Returns without action when the path is not a directory, which also covers a directory
		// that an earlier call already removed.
		if ( !f.isDirectory() ) {
			return;
		}
		try {
			File files[] = f.listFiles();
			if (files != null)
			{
			  for ( File file : files ) {
				FileSupport.deleteFile(file, true);
			  }
			}
			// Deletion failures are logged and not rethrown, so cleanup in the finally blocks
			// never replaces the response or the original exception.
			FileSupport.deleteDirectoryIfEmpty(f);
		} catch (FileNotDeletedException e) {
			Logger.log("ERIC", LNException.getMessageDataFrom(e), e);
		}
	}
}
