// Stand-in for the maker's library com.calnolio.lisa.web: TODO.
package com.calnolio.lisa.web.client;

public class ProxyConfigEditorDialogCreator {
}
