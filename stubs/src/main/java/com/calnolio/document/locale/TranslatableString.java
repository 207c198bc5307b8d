// Stand-in for the maker's library com.calnolio.document: TranslatableString, kept in memory.
package com.calnolio.document.locale;

public class TranslatableString {
}
