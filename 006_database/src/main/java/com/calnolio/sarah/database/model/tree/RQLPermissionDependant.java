/*
 * Reports whether an RQL permission is held, optionally allowing folders.
 */
package com.calnolio.sarah.database.model.tree;

interface RQLPermissionDependant {

    boolean hasRQLPermission(boolean allowOnFolder);

}
