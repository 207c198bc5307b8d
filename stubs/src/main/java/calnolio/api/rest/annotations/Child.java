// Stand-in for the maker's library calnolio.api: Child with the members the project calls, values held in memory.
package calnolio.api.rest.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Child {
	String value() default "";
}
