// Stand-in for the maker's library com.calnolio.fi_app_ui: TranslationSupport, kept in memory.
package com.calnolio.fi_app_ui.translation;

public class TranslationSupport {
}
