/*
 * Exposes a license's serial ID, activation code and licensee as a read response. The constructor
 * registers three data fields as the writer's columns. Each setter then stores one value in the
 * writer under its matching field. Because the columns are declared once, at construction, the
 * setters only put values against fields that are already registered.
 */
package com.calnolio.sarah.database.model.license._message;

import java.util.LinkedList;
import java.util.List;

import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.Response;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

public abstract class _License {

	public static class Read implements Response {

		/**
		 * These field definitions are static and shared by every Read instance. The same objects
		 * are passed both to setColumns and to setData.
		 */
		private static final DataField<VarChar> serialIdColumn = DataField.valueOf("serialID", VarChar.TYPE, true);
		private static final DataField<VarChar> activationCodeColumn = DataField.valueOf("activationCode",
				VarChar.TYPE, true);
		private static final DataField<TextBlock> licenseeColumn = DataField.valueOf("licensee", TextBlock.TYPE, true);

		private final ResponseWriter writer;

		public Read(ResponseWriter writer) {
			this.writer = writer;

			List<Field> fields = new LinkedList<>();
			addColumns(fields);
			// The list becomes an array in the order addColumns filled it: serialID,
			// activationCode, licensee.
			this.writer.setColumns(fields.toArray(new Field[fields.size()]));
		}

		public void setSerialID(VarChar serialId) {
			writer.setData(serialIdColumn, serialId);
		}

		public void setActivationCode(VarChar activationCode) {
			writer.setData(activationCodeColumn, activationCode);
		}

		public void setLicensee(TextBlock licensee) {
			writer.setData(licenseeColumn, licensee);
		}

		/**
		 * There is nothing to compute per row, because every value arrives through the setters.
		 */
		@Override
		public void fillRowData() throws ResourceException {
		}

		private static void addColumns(List<Field> fields) {
			fields.add(serialIdColumn);
			fields.add(activationCodeColumn);
			fields.add(licenseeColumn);
		}

	}

}
