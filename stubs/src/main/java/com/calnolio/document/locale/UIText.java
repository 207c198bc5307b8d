// Stand-in for the maker's library com.calnolio.document: UIText with the members the project calls, values held in memory.
package com.calnolio.document.locale;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface UIText {
	Language value();

	/** The language the annotated text is written in. */
	enum Language {
		EN, DE
	}
}
