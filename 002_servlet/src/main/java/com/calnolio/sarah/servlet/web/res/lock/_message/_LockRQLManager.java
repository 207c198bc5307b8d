/*
 * A one-column response naming a lock-capable resource. The constructor declares the single URI
 * column. setLockRQLCapable writes the resource's path, or URIPath.NIL when there is no resource.
 * write() hands the row to the writer.
 */
package com.calnolio.sarah.servlet.web.res.lock._message;

import com.calnolio.sarah.servlet.web.res.lock.LockRQLCapable;

import ln.base_data.uri.URIPath;

import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

import org.jetbrains.annotations.Nullable;

public abstract class _LockRQLManager {

	public static class Read implements Response {

		private static final DataField<URIPath> uriColumn = URI_COLUMN;

		private final ResponseWriter writer;

		public Read(ResponseWriter writer) {
			this.writer = writer;

			writer.setColumns(new Field[]{uriColumn});
		}

		public void setLockRQLCapable(@Nullable LockRQLCapable resource) {
			// A null resource still produces a row: URIPath.NIL is written, so the column is never
			// left without data.
			writer.setData(uriColumn, resource == null ? URIPath.NIL : resource.getPath());
		}

		@Override
		public void fillRowData() {
			// Nothing to do
		}

		@Override
		public void write() {
			writer.write(true);
		}
	}
}
