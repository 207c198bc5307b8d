/*
 * Declares the columns of the lock resource messages. Read writes a response with user, lockCount
 * and lockTimeout columns and fills them through its setters. Update accepts a request only if it
 * has a lockKey column and a single row, and then reads that column. Each constructor builds its
 * column list with addColumns and then registers it with the writer or checks it against the
 * reader. The setters and getter rely on that setup already being done.
 */
package com.calnolio.sarah.servlet.web.res.lock._message;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.num.Int32;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Request;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

public abstract class _LockRQLCapable {

	public static class Read implements Response {

		private static final DataField<Identifier> userColumn = DataField.valueOf("user", Identifier.TYPE, true);
		private static final DataField<Int32> lockCountColumn = DataField.valueOf("lockCount", Int32.TYPE, true);
		private static final DataField<Time> lockTimeoutColumn = DataField.valueOf("lockTimeout", Time.TYPE, true);

		private final ResponseWriter writer;

		public Read(ResponseWriter writer) {
			this.writer = writer;

			// The columns are declared once, up front, in the order addColumns gives: user,
			// lockCount, lockTimeout. Each setter then only writes into one of them.
			List<Field> columns = new LinkedList<>();
			addColumns(columns);
			writer.setColumns(columns.toArray(new Field[columns.size()]));
		}

		public void setUser(Identifier user) {
			writer.setData(userColumn, user);
		}

		public void setLockCount(Int32 lockCount) {
			writer.setData(lockCountColumn, lockCount);
		}

		/**
		 * A convenience overload for a plain int: it boxes the value with Int32.valueOf and writes
		 * the same column as the Int32 setter.
		 */
		public void setLockCount(int lockCount) {
			writer.setData(lockCountColumn, Int32.valueOf(lockCount));
		}

		public void setLockTimeout(Time lockTimeout) {
			writer.setData(lockTimeoutColumn, lockTimeout);
		}

		/**
		 * Nothing is buffered here, because every setter passes its value straight to the writer.
		 */
		@Override
		public void fillRowData() throws ResourceException {
			// Nothing to do
		}

		private static void addColumns(List<Field> addTo) {
			addTo.add(userColumn);
			addTo.add(lockCountColumn);
			addTo.add(lockTimeoutColumn);
		}
	}

	public static class Update implements Request {

		private static final DataField<Text> lockKeyColumn = DataField.valueOf("lockKey", Text.TYPE, false);

		private final RequestReader reader;

		public Update(RequestReader reader) throws ResourceException {
			this.reader = reader;

			List<Field> columns = new LinkedList<>();
			addColumns(columns);
			// Both checks run in the constructor, so an Update object only exists once the request
			// has the expected columns and exactly one row.
			reader.checkColumns(columns.toArray(new Field[columns.size()]));
			reader.checkSingleRow();
		}

		/**
		 * The caller chooses the fallback value, and getData receives it unchanged along with the
		 * lockKey column.
		 */
		public Text getLockKey(Text defaultValue) throws ResourceException {
			return reader.getData(lockKeyColumn, defaultValue);
		}

		/**
		 * Delegates to the reader, so a caller can tell an empty request body apart from one that
		 * actually carries a lockKey.
		 */
		public boolean isReaderContentEmpty() {
			return reader.isReaderContentEmpty();
		}

		private static void addColumns(List<Field> addTo) {
			addTo.add(lockKeyColumn);
		}
	}
}
