/*
 * Answers a read of the license collection with a single URI column. Read declares that column
 * when it is built, setLicense stores one license's path in it, and write hands the row to the
 * writer.
 */
package com.calnolio.sarah.database.model.license._message;

import com.calnolio.sarah.database.model.license.legacy.License;

import ln.base_data.uri.URIPath;

import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

import org.jetbrains.annotations.Nullable;

public abstract class _Licenses {

	public static class Read implements Response {

		private static final DataField<URIPath> uriColumn = com.calnolio.sarah.database.model.license._message._Licenses.Read.URI_COLUMN;

		private final ResponseWriter writer;

		public Read(ResponseWriter writer) {
			this.writer = writer;
			this.writer.setColumns(new Field[] { uriColumn });
		}

		/**
		 * A null license still produces a value, URIPath.NIL, so this call always sets the column.
		 */
		public void setLicense(@Nullable License license) {
			writer.setData(uriColumn, (license == null) ? URIPath.NIL : license.getPath());
		}

		public void write() {
			writer.write(true);
		}

		@Override
		public void fillRowData() {
		}

	}

}
