// Stand-in for the maker's library com.calnolio.lisa.widgets.layout: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.layout;

public class FormGap  {
}
