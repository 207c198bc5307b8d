// Stand-in for the maker's library com.calnolio.api: SystemVariableAccess, kept in memory.
package com.calnolio.api.system;

public class SystemVariableAccess {
}
