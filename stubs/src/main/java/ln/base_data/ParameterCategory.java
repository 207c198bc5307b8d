// Stand-in for the maker's library ln.base_data: the category a data type belongs to as a parameter.
package ln.base_data;

public enum ParameterCategory {
	NONE, TEXT, NUMBER, TIME, OTHER
}
