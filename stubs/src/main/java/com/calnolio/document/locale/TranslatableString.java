// Stand-in for the maker's library com.calnolio.document: the type TranslatableString, which the project only names (no member of it is called).
package com.calnolio.document.locale;

public class TranslatableString {
}
