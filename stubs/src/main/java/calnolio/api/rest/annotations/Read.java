// Stand-in for the maker's library calnolio.api: the annotation @Read that the project's classes carry (kept at run time where they are read).
package calnolio.api.rest.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Read {

	/** The column with the path of the read resource. */
	@SuppressWarnings("unchecked")
	calnolio.plaf.jre.service.res.messaging.DataField<ln.base_data.uri.URIPath> URI_COLUMN = calnolio.plaf.jre.service.res.messaging.DataField.valueOf("URI", ln.base_data.uri.URIPath.TYPE, false);
}
