// Stand-in for the maker's library com.calnolio.common: runs the jobs of a job map when its URL is called; URL, user, password and the days it is active are attributes of the job map.
package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

/**
 * The attributes: "url" (the whole URL, e.g. http://host:8080/job/token_123), "user", "password",
 * and the days as for every event trigger ("startDate", "useEndDay", "endDate").
 */
public class UrlExecutionConfig extends AbstractJobMapExecutionConfig.OnEvent {

	public UrlExecutionConfig(JobMapElement owner) {
		super(owner, JobExecutionTrigger.URL_CALL);
	}

	/** A setting of the URL call (e.g. "user", "password"); null if not set. */
	public Object getValue(java.lang.String attribute) {
		return owner.getValue(attribute);
	}

	/** The path and query of the URL, e.g. "/job/token_123"; null without a URL. */
	public java.lang.String getUrlWithoutHostAndProtocol() {
		Object url = owner.getValue("url");
		if (url == null) {
			return null;
		}
		String text = url.toString();
		int scheme = text.indexOf("://");
		int path = text.indexOf('/', scheme < 0 ? 0 : scheme + 3);
		return scheme < 0 ? text : path < 0 ? "/" : text.substring(path);
	}
}
