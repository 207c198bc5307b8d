// Stand-in for the maker's library ln.base_data: a rule a value of a data type must meet.
package ln.base_data.constraints;

public interface DataConstraint<T> {

	boolean isValid(T value);
}
