// Stand-in for the maker's library calnolio.api: Create, kept in memory.
package calnolio.api.rest.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Create {
}
