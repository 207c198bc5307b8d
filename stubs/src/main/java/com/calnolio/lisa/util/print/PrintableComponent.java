// Stand-in for the maker's library com.calnolio.lisa.util: a component that can be printed (AWT printing).
package com.calnolio.lisa.util.print;

public interface PrintableComponent extends java.awt.print.Printable {
}
