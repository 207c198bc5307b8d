// Stand-in for the maker's library com.calnolio.lisa.locale: TODO.
package com.calnolio.lisa.locale.uilangueandformatting;

public class UILanguageAndFormattingDialogCreator {
}
