/*
 * Lets an element's name be set, or forced, from name data.
 */
package com.calnolio.sarah.database.model.workspace;

import ln.base_data.text.NameData;

public interface NameEditable {

    void setName(NameData nameData);

    void forceName(NameData nameData);


}
