package com.calnolio.sarah.database.model.task.taskNodeMailUpdate;

/**
 * Base Interface to send an Mail in Context of an {@link TaskNode}.
 * 
 * 
 */
public interface TaskNodeMailSender {

	//create the mail and send it
	public void send();

}
