// Stand-in for the maker's library com.calnolio.document: TranslatableString with the members the project calls, values held in memory.
package com.calnolio.document.locale;

public class TranslatableString {
}
