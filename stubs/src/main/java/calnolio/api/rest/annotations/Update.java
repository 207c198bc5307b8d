// Stand-in for the maker's library calnolio.api: the annotation @Update that the project's classes carry (kept at run time where they are read).
package calnolio.api.rest.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Update {
}
