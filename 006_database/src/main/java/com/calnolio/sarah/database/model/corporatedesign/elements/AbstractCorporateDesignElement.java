/*
 * Base for corporate design tree nodes that are leaves and carry one persistent description
 * document besides the fields inherited from Node. Indices below 10 belong to Node, and the
 * description takes slot 10. getPersistentField and setPersistentField add 10 to the local index
 * and go through the current transaction's change manager, while the _ln_ accessors map slot 10 to
 * descriptionDocument. The description is loaded from the Description XML child on construction
 * and written back by fillXMLElement2. It is also exposed through panel data and getMediaDocument,
 * searched together with the node, and deleted when the node is killed.
 */
package com.calnolio.sarah.database.model.corporatedesign.elements;

import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.text.NameData;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCorporateDesignElement extends Node implements MediaDocumentProvider, DefaultObjectGraphMember {
	/**
	 * Raw storage for slot 10; the methods here read and write it through the transaction, not
	 * directly.
	 */
	private PersistentMediaDocument descriptionDocument;

	AbstractCorporateDesignElement() {
	}

	AbstractCorporateDesignElement(LNElement element) {
		super(element);

		this.loadDescriptionFromXml(element);
	}

	@Override
	public boolean setName(@NotNull NameData name, boolean fromSvg) {
		// Delegates only when the name really changes; setting an equal name returns false and
		// leaves Node untouched.
		final boolean rename = !Util.equals(getNameData(), name);
		if (rename) {
			return super.setName(name, fromSvg);
		}
		return false;
	}

	/**
	 * Local index 0 maps to slot 0 + 10 = 10, which the _ln_ switches handle as case 0.
	 */
	private static int DESCRIPTION_FIELD_INDEX = 0;
	private static int SWAP_FIELD_INDEX = 1;

	public final void setDescriptionMediaDocument(MediaDocument document) {
		final Transaction txn = Transaction.current();
		final PersistentMediaDocument descriptionMediaDocument = (PersistentMediaDocument) getPersistentField(DESCRIPTION_FIELD_INDEX, txn);
		// updateBy combines the stored document with the new one for this object ID, and the
		// result replaces the stored value in the same transaction.
		final PersistentMediaDocument newDescriptionDocument = PersistentMediaDocument.updateBy(descriptionMediaDocument, document, this.getObjectID());
		setPersistentField(newDescriptionDocument, DESCRIPTION_FIELD_INDEX, txn);
	}

	@Override
	public void setPanelData(Map<String, Object> data) {
		super.setPanelData(data);
		// Reads the same descriptionMediaDocument key that getPanelData writes, so the description
		// survives a round trip through panel data.
		setDescriptionMediaDocument((MediaDocument) data.get("descriptionMediaDocument"));
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData() {
		final Transaction txn = Transaction.current();
		Map<String, Object> data = super.getPanelData();

		data.put("oid", getObjectID());
		data.put("key_type", getTypeName());
		data.put("descriptionMediaDocument", PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) getPersistentField(DESCRIPTION_FIELD_INDEX, txn)));

		return data;
	}

	/**
	 * No children and an empty config of addable children make these nodes leaves.
	 */
	@Override
	@NotNull
	public List<? extends Node> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public MediaDocument getMediaDocument() {
		final Transaction txn = Transaction.current();
		return PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) getPersistentField(DESCRIPTION_FIELD_INDEX, txn));
	}

	@NotNull
	public final UIName getTypeName() {
		return NodeMetaInfo.getNodeMetaInfo(getNodeID()).getTypeName();
	}

	@Override
	protected void doKill(Set<OptionalStructureChangeHint> hints) {
		final Transaction txn = Transaction.current();
		// Node's own teardown runs first; the stored description is then replaced by whatever
		// PersistentMediaDocument.delete returns.
		super.doKill(hints);

		final PersistentMediaDocument descriptionMediaDocument = (PersistentMediaDocument) getPersistentField(DESCRIPTION_FIELD_INDEX, txn);
		setPersistentField(PersistentMediaDocument.delete(descriptionMediaDocument), DESCRIPTION_FIELD_INDEX, txn);
	}

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		return AddableChildrenConfig.empty();
	}

	@Override
	protected boolean doSearch(SearchContext context) {
		final Transaction txn = Transaction.current();
		// Matches when Node's search matches, or when a description is stored and matches the
		// context; the null check keeps search from being called on a missing description.
		return super.doSearch(context)
				|| (PersistentMediaDocument) getPersistentField(DESCRIPTION_FIELD_INDEX, txn) != null
						&& ((PersistentMediaDocument) getPersistentField(DESCRIPTION_FIELD_INDEX, txn)).search(context);
	}

	@Override
	protected void fillXMLElement2(LNElement element) {
		final Transaction txn = Transaction.current();
		PersistentMediaDocument.fillXMLElement(element, (PersistentMediaDocument) getPersistentField(DESCRIPTION_FIELD_INDEX, txn), "Description");
	}

	private void loadDescriptionFromXml(LNElement element) {
		final Transaction txn = Transaction.current();
		// Reads the Description child that fillXMLElement2 writes, so export and import use the
		// same tag.
		final PersistentMediaDocument descriptionDoc = PersistentMediaDocument.fromXMLElement(element, "Description", null, this.getObjectID());
		setPersistentField(descriptionDoc, DESCRIPTION_FIELD_INDEX, txn);
	}

	@SuppressWarnings("unussed")
	public AbstractCorporateDesignElement(LogConstructorElement _ln_logCon) {
		super(_ln_logCon);
	}

	@SuppressWarnings("unussed")
	public AbstractCorporateDesignElement(InstanceConstructorElement _ln_snapCon) {
		super(_ln_snapCon);
	}

	/**
	 * Example: i = 4 goes to Node; i = 10 gives i - 10 = 0 and returns descriptionDocument; i = 11
	 * or more throws IllegalStateException. The other _ln_ methods split indices the same way.
	 */
	@Override
	public Object _ln_getFieldValue(int i) {
		if (i < 10) {
			return super._ln_getFieldValue(i);
		}
		switch (i - 10) {
		case 0:
			return this.descriptionDocument;
		}
		throw new IllegalStateException("wrong index: " + i);
	}

	@Override
	public void _ln_setFieldValue(int i, Object value) {
		if (i < 10) {
			super._ln_setFieldValue(i, value);
			return;
		}
		switch (i - 10) {
		case 0:
			this.descriptionDocument = (com.calnolio.identifiable.database.model.util.PersistentMediaDocument) value;
			return;
		}
		throw new IllegalStateException("wrong index: " + i);
	}

	@Override
	public int _ln_getFieldCount() {
		// Ten inherited slots plus the description slot.
		return 11;
	}

	@Override
	public String _ln_getFieldName(int i) {
		if (i < 10) {
			return super._ln_getFieldName(i);
		}
		switch (i - 10) {
		case 0:
			return "descriptionMediaDocument";
		}
		throw new IllegalStateException("wrong index: " + i);
	}

	@Override
	public boolean _ln_isSwappedField(int i) {
		if (i < 10) {
			return super._ln_isSwappedField(i);
		}
		switch (i - 10) {
		case 0:
			// The description is kept as a normal field, not as swap data.
			return false;
		}
		throw new IllegalStateException("wrong index: " + i);
	}

	private Object getPersistentField(int idx, Transaction txn) {
		// Example: getPersistentField(DESCRIPTION_FIELD_INDEX, txn) asks the change manager for
		// slot 0 + 10 = 10.
		return _ln_getChangeManager(txn).getFieldValue(this, idx + 10, txn);
	}

	private void setPersistentField(Object value, int idx, Transaction txn) {
		_ln_getChangeManager(txn).setFieldValue(this, idx + 10, value, txn);
	}

	private Object getSwapData(int idx, Transaction txn) {
		return txn.readSwapData(this, idx + super._ln_getFieldCount());
	}

	private void setSwapData(Object value, int idx, Transaction txn) {
		txn.writeSwapData(this, idx + super._ln_getFieldCount(), (Data)value);
	}
}
