// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger;

public class ProcessLogger  {

	public static final Object EMPTY = null;

	private Object debugDetails;

	public Object getProcessLogElement() {
		return null;
	}

	public Object getRootStartTime() {
		return null;
	}

	public void logError(Object a) {
	}

	public void logError(ln.base_data.i18n.UIText a) {
	}

	public void logError(javax.mail.MessagingException a, ln.base_data.text.Text b) {
	}

	public void logInfo(ln.base_data.Data a) {
	}

	public ProcessLogger logProcess(ln.base_data.i18n.UIText a) {
		return this;
	}

	public ProcessLogger logProcess(ln.base_data.Data<?> a) {
		return this;
	}

	public void logWarning(ln.base_data.Data<?> a) {
	}

	public void setDebugDetails(ln.base_data.text.TextBlock a) {
		this.debugDetails = a;
	}

	public void setDebugDetails(Object a) {
		this.debugDetails = a;
	}

	public Object updateProgress(Object a) {
		return null;
	}
}
