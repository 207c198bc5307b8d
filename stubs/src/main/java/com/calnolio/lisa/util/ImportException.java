// Stand-in for the maker's library com.calnolio.lisa.util: the checked exception of data to import that is not valid, which the project names; nothing here throws it.
package com.calnolio.lisa.util;

public class ImportException extends Exception {
}
