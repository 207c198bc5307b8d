// Stand-in for the maker's library com.calnolio.document: the annotation @UIText that the project's classes carry (kept at run time where they are read).
package com.calnolio.document.locale;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface UIText {
	Language value();

	/** The language the annotated text is written in. */
	enum Language {
		EN, DE
	}
}
