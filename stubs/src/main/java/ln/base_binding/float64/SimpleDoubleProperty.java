// Stand-in for the maker's library ln.base_binding: a double property holding its value.
package ln.base_binding.float64;

import ln.base_binding.AbstractObservable;

public class SimpleDoubleProperty extends AbstractObservable<Double> implements DoubleProperty {

	private double value;

	public SimpleDoubleProperty(double value) {
		this.value = value;
	}

	@Override
	public synchronized double get() {
		return value;
	}

	@Override
	public void set(double newValue) {
		double old;
		synchronized (this) {
			old = value;
			value = newValue;
		}
		if (Double.compare(old, newValue) != 0) {
			fireValueChanged(old, newValue);
		}
	}
}
