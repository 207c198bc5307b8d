// Stand-in for the maker's library ln.base_data: makes a translated text out of one Data value (filled in as a parameter).
package ln.base_data.i18n;

import ln.base_data.Data;

@FunctionalInterface
public interface UIDataParamFunction<T> {

	T apply(Data<?> data);
}
