// Stand-in for the maker's library ln.base_data: a Data value that is a text.
package ln.base_data.text;

import ln.base_data.Data;

public interface TextData<T> extends Data<T> {
}
