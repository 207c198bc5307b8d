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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.imdb.ClassLoaderDelegate;
import ln.imdb.DatabaseException;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.txn.Transaction;

/**
 * The meta stream lists the class of each persistent object; the snapshot stream holds their field values
 * in Java serialization, a persistent object standing as a reference to its number. Object 0 is the root.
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

	private SnapshotService() {
	}

	public static SnapshotService get() {
		return INSTANCE;
	}

	public void persistObjects(Object root, OutputStream snapshotStream, OutputStream metaStream) throws IOException {
		Map<Object, Integer> numbers = new IdentityHashMap<>();
		List<PersistentObject> objects = new ArrayList<>();
		Deque<PersistentObject> todo = new ArrayDeque<>();
		ObjectOutputStream out = new ObjectOutputStream(snapshotStream) {
			{
				enableReplaceObject(true);
			}

			@Override
			protected Object replaceObject(Object obj) {
				if (obj instanceof PersistentObject) {
					Integer number = numbers.get(obj);
					if (number == null) {
						number = objects.size();
						numbers.put(obj, number);
						objects.add((PersistentObject) obj);
						todo.add((PersistentObject) obj);
					}
					return new Ref(number);
				}
				return obj;
			}
		};
		out.writeObject(root);
		Transaction txn = Transaction.getNullableCurrent();
		while (!todo.isEmpty()) {
			PersistentObject object = todo.poll();
			int count = object._ln_getFieldCount();
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				boolean swapped = object._ln_isSwappedField(i);
				out.writeObject(swapped ? (txn == null ? null : txn.readSwapData(object, i)) : object._ln_getFieldValue(i));
			}
		}
		out.flush();
		DataOutputStream meta = new DataOutputStream(metaStream);
		meta.writeInt(objects.size());
		for (PersistentObject object : objects) {
			meta.writeUTF(object.getClass().getName());
		}
		meta.flush();
	}

	public Object readObjects(InputStream snapshotStream, InputStream metaStream, ClassLoaderDelegate delegate)
			throws IOException, DatabaseException {
		DataInputStream meta = new DataInputStream(metaStream);
		int size = meta.readInt();
		List<PersistentObject> objects = new ArrayList<>(size);
		try {
			for (int i = 0; i < size; i++) {
				Class<?> type = delegate.loadClass(meta.readUTF());
				objects.add((PersistentObject) type.getConstructor(InstanceConstructorElement.class)
						.newInstance(new InstanceConstructorElement<>()));
			}
		} catch (ReflectiveOperationException e) {
			throw new DatabaseException(e);
		}
		ObjectInputStream in = new ObjectInputStream(snapshotStream) {
			{
				enableResolveObject(true);
			}

			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				try {
					return delegate.loadClass(desc.getName());
				} catch (ClassNotFoundException e) {
					return super.resolveClass(desc);
				}
			}

			@Override
			protected Object resolveObject(Object obj) {
				return obj instanceof Ref ? objects.get(((Ref) obj).number) : obj;
			}
		};
		try {
			Object root = in.readObject();
			Transaction txn = Transaction.getNullableCurrent();
			for (PersistentObject object : objects) {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					Object value = in.readObject();
					if (!object._ln_isSwappedField(i)) {
						object._ln_setFieldValue(i, value);
					} else if (txn != null) {
						txn.writeSwapData(object, i, (ln.base_data.Data) value);
					}
				}
			}
			for (PersistentObject object : objects) {
				for (int i = 0; i < object._ln_getFieldCount(); i++) {
					if (!object._ln_isSwappedField(i)) {
						rehash(object._ln_getFieldValue(i));
					}
				}
			}
			return root;
		} catch (ClassNotFoundException e) {
			throw new DatabaseException(e);
		}
	}

	/**
	 * Hash based collections were filled while the objects in them had no fields yet; they are filled
	 * again now that the objects are complete.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void rehash(Object value) {
		if (value instanceof Map) {
			Map map = (Map) value;
			List<Map.Entry> entries = new ArrayList<>();
			for (Object entry : map.entrySet()) {
				entries.add(new java.util.AbstractMap.SimpleEntry((Map.Entry) entry));
			}
			map.clear();
			for (Map.Entry entry : entries) {
				rehash(entry.getValue());
				map.put(entry.getKey(), entry.getValue());
			}
		} else if (value instanceof Set) {
			List<Object> elements = new ArrayList<>((Set<Object>) value);
			((Set<Object>) value).clear();
			((Set<Object>) value).addAll(elements);
		} else if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				rehash(element);
			}
		}
	}

	public Snapshot readSnapshotFromStream(InputStream snapshotStream, InputStream metaStream) throws IOException, DatabaseException {
		Transaction txn = Transaction.getNullableCurrent();
		ClassLoaderDelegate delegate = txn != null && txn.getIMDB() != null ? txn.getIMDB().getClassLoaderDelegate() : null;
		return new Snapshot(readObjects(snapshotStream, metaStream, delegate != null ? delegate : ClassLoaderDelegate.DEFAULT));
	}

	public void persistSnapshot(Snapshot snapshot, OutputStream snapshotStream, OutputStream metaStream) throws IOException {
		persistObjects(snapshot.getRoot(), snapshotStream, metaStream);
	}
}
