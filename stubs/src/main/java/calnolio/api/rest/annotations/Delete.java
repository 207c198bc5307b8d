// Stand-in for the maker's library calnolio.api: Delete with the members the project calls, values held in memory.
package calnolio.api.rest.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Delete {
}
