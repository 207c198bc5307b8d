/*
 * Serializable holder that names a class through getServerClass.
 */
package com.calnolio.sarah.shared.datamodel;

import java.io.Serializable;

public interface DataContainer extends Serializable {

    Class<?> getServerClass();
}
