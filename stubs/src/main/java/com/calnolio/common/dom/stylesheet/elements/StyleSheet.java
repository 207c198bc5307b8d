// Stand-in for the maker's library com.calnolio.common: StyleSheet, kept in memory.
package com.calnolio.common.dom.stylesheet.elements;

public class StyleSheet {
}
