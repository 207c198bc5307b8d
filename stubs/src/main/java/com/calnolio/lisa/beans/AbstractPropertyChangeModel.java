// Stand-in for the maker's library com.calnolio.lisa.beans: a plain stand-in of the UI framework.
package com.calnolio.lisa.beans;

public abstract class AbstractPropertyChangeModel  {
}
