// Stand-in for the maker's library ln.base_data: an object that shows as a Data value in a locale.
package ln.base_data;

import ln.base_data.locale.DataFormatContext;

public interface Translatable {

	Data toData();

	Data toData(DataFormatContext context);
}
