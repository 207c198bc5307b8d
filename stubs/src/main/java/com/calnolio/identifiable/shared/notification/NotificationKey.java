// Stand-in for the maker's library com.calnolio.identifiable: the key under which listeners register for model events.
package com.calnolio.identifiable.shared.notification;

import java.io.Serializable;

public class NotificationKey implements Serializable {

	private static final long serialVersionUID = 1L;
}
