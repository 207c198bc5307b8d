/*
 * Lists proxy settings, each constant paired with the fixed lowercase name that getParameterName
 * returns.
 */
package com.calnolio.sarah.shared.autoexecute;

public enum ProxyParameter {
      
	SERVER("proxyserver"),
	PORT("proxyport"),
	USER("proxyuser"),
	PASSWORD("proxypassword"),
	MODE("proxymode"),
	LNPROXY("lnproxy"),
    WEBPROXY("webproxy");
	
	private String parameterName;
	
	private ProxyParameter(String parameterName)
	{
		this.parameterName = parameterName;
	}
	
	public String getParameterName()
	{
		return parameterName;
	}
	
}
