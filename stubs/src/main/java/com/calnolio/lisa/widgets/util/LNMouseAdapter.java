// Stand-in for the maker's library com.calnolio.lisa.widgets: a Swing mouse adapter (the base the project's mouse handlers extend).
package com.calnolio.lisa.widgets.util;

public class LNMouseAdapter extends java.awt.event.MouseAdapter {
}
