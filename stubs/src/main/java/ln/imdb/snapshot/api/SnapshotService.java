// Stand-in for the maker's library ln.imdb: writes the objects reachable from a root to snapshot streams and reads them back.
package ln.imdb.snapshot.api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

import ln.imdb.ClassLoaderDelegate;
import ln.imdb.DatabaseException;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.txn.Transaction;

/**
 * The snapshot stream holds the root and then the fields of each object that is not serializable (the
 * persistent objects among them) in Java serialization, such an object standing as a reference to its
 * number; the meta stream lists the class of each numbered object. Hash based and sorted JDK collections
 * are written as their elements and filled again once all objects have their fields. The value of a
 * static final field is written as that field; an object of the JDK that cannot be serialized is read
 * back as a new one of its class.
 */
public final class SnapshotService {

	private static final SnapshotService INSTANCE = new SnapshotService();

	private static final class Ref implements Serializable {

		private static final long serialVersionUID = 1L;

		final int number;

		Ref(int number) {
			this.number = number;
		}
	}

	private static final class Constant implements Serializable {

		private static final long serialVersionUID = 1L;

		final String className;
		final String fieldName;

		Constant(String className, String fieldName) {
			this.className = className;
			this.fieldName = fieldName;
		}
	}

	/** An object of the JDK that cannot be serialized, e.g. a lock: read back as a new one, if it can be made so. */
	private static final class Fresh implements Serializable {

		private static final long serialVersionUID = 1L;

		final String className;

		Fresh(String className) {
			this.className = className;
		}
	}

	/** A hash based or sorted collection: its kind, comparator and elements (keys and values of a map). */
	private static final class Elements implements Serializable {

		private static final long serialVersionUID = 1L;

		final String className;
		final Object comparator;
		final Object[] keys;
		final Object[] values;

		Elements(String className, Object comparator, Object[] keys, Object[] values) {
			this.className = className;
			this.comparator = comparator;
			this.keys = keys;
			this.values = values;
		}
	}

	private static final Set<Class<?>> REFILLED = Set.of(HashMap.class, LinkedHashMap.class, Hashtable.class, TreeMap.class,
			ConcurrentHashMap.class, ConcurrentSkipListMap.class, HashSet.class, LinkedHashSet.class, TreeSet.class,
			ConcurrentSkipListSet.class, ConcurrentHashMap.newKeySet().getClass(), WeakHashMap.class);

	/** The instance fields of a class and its superclasses outside the JDK, but the transient ones. */
	private static final ClassValue<List<Field>> FIELDS = new ClassValue<List<Field>>() {
		@Override
		protected List<Field> computeValue(Class<?> type) {
			List<Field> result = new ArrayList<>();
			for (Class<?> c = type; c != null && !isJdk(c); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
						field.setAccessible(true);
						result.add(field);
					}
				}
			}
			return result;
		}
	};

	/** The values of the static final fields of a class and its superclasses outside the JDK. */
	private static final ClassValue<Map<Object, Constant>> CONSTANTS = new ClassValue<Map<Object, Constant>>() {
		@Override
		protected Map<Object, Constant> computeValue(Class<?> type) {
			Map<Object, Constant> result = new IdentityHashMap<>();
			for (Class<?> c = type; c != null && !isJdk(c); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
						try {
							field.setAccessible(true);
							Object value = field.get(null);
							if (value != null && !result.containsKey(value)) {
								result.put(value, new Constant(c.getName(), field.getName()));
							}
						} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
							// a field that cannot be read holds no constant
						}
					}
				}
			}
			return result;
		}
	};

	/** Makes an instance without running a constructor of the class, as Java serialization does. */
	private static final ClassValue<Constructor<?>> CONSTRUCTORS = new ClassValue<Constructor<?>>() {
		@Override
		protected Constructor<?> computeValue(Class<?> type) {
			try {
				return sun.reflect.ReflectionFactory.getReflectionFactory()
						.newConstructorForSerialization(type, Object.class.getDeclaredConstructor());
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			}
		}
	};

	private SnapshotService() {
	}

	public static SnapshotService get() {
		return INSTANCE;
	}

	public void persistObjects(Object root, OutputStream snapshotStream, OutputStream metaStream) throws IOException {
		Map<Object, Integer> numbers = new IdentityHashMap<>();
		List<Object> objects = new ArrayList<>();
		Deque<Object> todo = new ArrayDeque<>();
		ObjectOutputStream out = new ObjectOutputStream(snapshotStream) {
			{
				enableReplaceObject(true);
			}

			@Override
			protected Object replaceObject(Object obj) {
				Class<?> type = obj.getClass();
				// a persistent set or map too: its elements hash only once they have their fields
				if (REFILLED.contains(type) || obj instanceof ln.imdb.persistent.collections.PersistentSet
						|| obj instanceof ln.imdb.persistent.maps.PersistentMap) {
					return elements(obj);
				}
				if (isJdk(type) || type.isArray() || obj instanceof Enum || obj instanceof Ref || obj instanceof Constant
						|| obj instanceof Elements || obj instanceof Fresh) {
					return isJdk(type) && !(obj instanceof Serializable) ? new Fresh(type.getName()) : obj;
				}
				Constant constant = constantOf(obj);
				if (constant != null) {
					return constant;
				}
				if (obj instanceof Serializable && !(obj instanceof PersistentObject)) {
					return obj;
				}
				if (type.isHidden() || type.isRecord()) {
					return null;
				}
				Integer number = numbers.get(obj);
				if (number == null) {
					number = objects.size();
					numbers.put(obj, number);
					objects.add(obj);
					todo.add(obj);
				}
				return new Ref(number);
			}
		};
		out.writeObject(root);
		Transaction txn = Transaction.getNullableCurrent();
		while (!todo.isEmpty()) {
			Object object = todo.poll();
			for (Field field : fields(object.getClass())) {
				try {
					out.writeObject(field.get(object));
				} catch (IllegalAccessException e) {
					throw new IOException(e);
				}
			}
			if (object instanceof PersistentObject) {
				out.writeObject(swapData((PersistentObject) object, txn));
			}
		}
		out.flush();
		DataOutputStream meta = new DataOutputStream(metaStream);
		meta.writeInt(objects.size());
		for (Object object : objects) {
			meta.writeUTF(object.getClass().getName());
		}
		meta.flush();
	}

	public Object readObjects(InputStream snapshotStream, InputStream metaStream, ClassLoaderDelegate delegate)
			throws IOException, DatabaseException {
		ClassLoaderDelegate loader = delegate != null ? delegate : ClassLoaderDelegate.DEFAULT;
		DataInputStream meta = new DataInputStream(metaStream);
		int size = meta.readInt();
		List<Object> objects = new ArrayList<>(size);
		try {
			for (int i = 0; i < size; i++) {
				objects.add(allocate(loadClass(loader, meta.readUTF())));
			}
		} catch (ReflectiveOperationException e) {
			throw new DatabaseException(e);
		}
		List<Object[]> toFill = new ArrayList<>();
		ObjectInputStream in = new ObjectInputStream(snapshotStream) {
			{
				enableResolveObject(true);
			}

			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				try {
					return loadClass(loader, desc.getName());
				} catch (ClassNotFoundException e) {
					return super.resolveClass(desc);
				}
			}

			@Override
			protected Object resolveObject(Object obj) throws IOException {
				if (obj instanceof Ref) {
					return objects.get(((Ref) obj).number);
				} else if (obj instanceof Constant) {
					try {
						Field field = loadClass(loader, ((Constant) obj).className).getDeclaredField(((Constant) obj).fieldName);
						field.setAccessible(true);
						return field.get(null);
					} catch (ReflectiveOperationException e) {
						throw new IOException(e);
					}
				} else if (obj instanceof Fresh) {
					try {
						return Class.forName(((Fresh) obj).className).getConstructor().newInstance();
					} catch (ReflectiveOperationException | RuntimeException e) {
						return null;
					}
				} else if (obj instanceof Elements) {
					Object collection = emptyCollection((Elements) obj);
					toFill.add(new Object[] {collection, obj});
					return collection;
				}
				return obj;
			}
		};
		try {
			Object root = in.readObject();
			Transaction txn = Transaction.getNullableCurrent();
			for (Object object : objects) {
				for (Field field : fields(object.getClass())) {
					field.set(object, in.readObject());
				}
				if (object instanceof PersistentObject) {
					Map<?, ?> swapped = (Map<?, ?>) in.readObject();
					if (txn != null) {
						for (Map.Entry<?, ?> entry : swapped.entrySet()) {
							txn.writeSwapData((PersistentObject) object, (Integer) entry.getKey(), (ln.base_data.Data) entry.getValue());
						}
					}
				}
			}
			fill(toFill);
			int lastLNID = Transaction.getFirstLnid();
			for (Object object : objects) {
				if (object instanceof PersistentObject) {
					setFieldsAgain((PersistentObject) object);
					lastLNID = Math.max(lastLNID, ((PersistentObject) object)._ln_getLNID());
				}
			}
			DefaultPersistentObject.setNewLNID(lastLNID);
			return root;
		} catch (ClassNotFoundException | IllegalAccessException e) {
			throw new DatabaseException(e);
		}
	}

	public Snapshot readSnapshotFromStream(InputStream snapshotStream, InputStream metaStream) throws IOException, DatabaseException {
		Transaction txn = Transaction.getNullableCurrent();
		ClassLoaderDelegate delegate = txn != null && txn.getIMDB() != null ? txn.getIMDB().getClassLoaderDelegate() : null;
		return new Snapshot(readObjects(snapshotStream, metaStream, delegate));
	}

	public void persistSnapshot(Snapshot snapshot, OutputStream snapshotStream, OutputStream metaStream) throws IOException {
		persistObjects(snapshot.getRoot(), snapshotStream, metaStream);
	}

	/** The classes of the JDK lie in named modules; all others are on the class path. */
	private static boolean isJdk(Class<?> type) {
		return type.getModule().isNamed();
	}

	private static Class<?> loadClass(ClassLoaderDelegate loader, String name) throws ClassNotFoundException {
		try {
			return loader.loadClass(name);
		} catch (ClassNotFoundException e) {
			return Class.forName(name, false, SnapshotService.class.getClassLoader());
		}
	}

	private static List<Field> fields(Class<?> type) {
		return FIELDS.get(type);
	}

	/** The static final field of the object's class (or a superclass) that holds the object, or null. */
	private static Constant constantOf(Object object) {
		return CONSTANTS.get(object.getClass()).get(object);
	}

	private static Elements elements(Object collection) {
		Object comparator = collection instanceof SortedMap ? ((SortedMap<?, ?>) collection).comparator()
				: collection instanceof SortedSet ? ((SortedSet<?>) collection).comparator() : null;
		if (collection instanceof Map) {
			List<Object> keys = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) collection).entrySet()) {
				keys.add(entry.getKey());
				values.add(entry.getValue());
			}
			return new Elements(collection.getClass().getName(), comparator, keys.toArray(), values.toArray());
		}
		return new Elements(collection.getClass().getName(), comparator, ((Collection<?>) collection).toArray(), null);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object emptyCollection(Elements elements) throws IOException {
		Comparator comparator = (Comparator) elements.comparator;
		switch (elements.className) {
			case "java.util.TreeMap":
				return new TreeMap(comparator);
			case "java.util.TreeSet":
				return new TreeSet(comparator);
			case "java.util.concurrent.ConcurrentSkipListMap":
				return new ConcurrentSkipListMap(comparator);
			case "java.util.concurrent.ConcurrentSkipListSet":
				return new ConcurrentSkipListSet(comparator);
			case "java.util.concurrent.ConcurrentHashMap$KeySetView":
				return ConcurrentHashMap.newKeySet();
			default:
				try {
					return Class.forName(elements.className).getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IOException(e);
				}
		}
	}

	/** Fills the collections, those read first (the inner ones) first, now that their elements have their fields. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void fill(List<Object[]> toFill) {
		for (Object[] pair : toFill) {
			Elements elements = (Elements) pair[1];
			for (int i = 0; i < elements.keys.length; i++) {
				if (pair[0] instanceof Map) {
					((Map) pair[0]).put(elements.keys[i], elements.values[i]);
				} else {
					((Collection) pair[0]).add(elements.keys[i]);
				}
			}
		}
	}

	/** The values of the swapped fields, kept beside the object. */
	private static Map<Integer, Object> swapData(PersistentObject object, Transaction txn) {
		Map<Integer, Object> result = new HashMap<>();
		if (txn != null) {
			for (int i = 0; i < object._ln_getFieldCount(); i++) {
				try {
					if (object._ln_isSwappedField(i) && txn.readSwapData(object, i) != null) {
						result.put(i, txn.readSwapData(object, i));
					}
				} catch (IllegalStateException e) {
					// a field that the class counts but its stand-in base class does not hold
				}
			}
		}
		return result;
	}

	/**
	 * Sets each field of a persistent object once more through the object, as reading a field by its
	 * index does: so the object takes its place where setting a field puts it (e.g. among the objects
	 * found by their id).
	 */
	private static void setFieldsAgain(PersistentObject object) {
		for (int i = 0; i < object._ln_getFieldCount(); i++) {
			try {
				if (!object._ln_isSwappedField(i)) {
					Object value = object._ln_getFieldValue(i);
					if (value != null) {
						object._ln_setFieldValue(i, value);
					}
				}
			} catch (RuntimeException e) {
				// a field that the class counts but its stand-in base class does not hold
			}
		}
	}

	/** A new instance without running a constructor of the class, as Java serialization makes one. */
	private static Object allocate(Class<?> type) throws ReflectiveOperationException {
		return CONSTRUCTORS.get(type).newInstance();
	}
}
