// Stand-in for the maker's library calnolio.api: Child, kept in memory.
package calnolio.api.rest.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Child {
	String value() default "";
}
