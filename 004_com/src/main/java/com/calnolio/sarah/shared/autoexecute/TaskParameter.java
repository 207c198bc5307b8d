/*
 * Maps the three task parameters user, password and oid to the fixed names returned by
 * getTaskParameterName.
 */
package com.calnolio.sarah.shared.autoexecute;

public enum TaskParameter
{
  USER("user"),
  PASSWORD("password"), 
  OID("oid");
  
  private String taskParameterName;
  
  private TaskParameter(String taskParameterName)
  {
    this.taskParameterName = taskParameterName;
  }
  
  public String getTaskParameterName()
  {
    return taskParameterName;
  }
}
