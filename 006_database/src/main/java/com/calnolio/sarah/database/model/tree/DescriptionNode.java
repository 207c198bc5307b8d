/*
 * Tree node holding a text description and a priority that sets its icon and row colour. Both
 * values live in persistent fields at absolute indices 11 and 12, and all reads and writes go
 * through the change manager with the current transaction. Panel data, copying, search and XML
 * export each use readField and writeField with the relative indices 0 and 1. Priority 10 shows
 * the default symbol in blue, 20 shows the information symbol in blue, and 30 shows the warning
 * symbol in red.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration,UNUSED_SYMBOL")
public class DescriptionNode extends TaskableNode implements DefaultObjectGraphMember {

    /**
     * Client-side class name handed to getDPSectionJavaClassNames for this node's detail section.
     */
    private static String[] dpSectionClassNames = new String[] {"com.calnolio.sarah.client.tree.DescriptionNodeDPSection"};

    /**
     * Raw storage that only the _ln_ accessors touch; other code reads and writes these values
     * through the change manager.
     */
    private String description;

    @SuppressWarnings("UnusedDeclaration")
    private byte priority;

    /**
     * Indices are relative to the inherited fields; readField and writeField add 11, so
     * description is field 11 and priority is field 12.
     */
    private static int descriptionIndex = 0;
    private static int priorityIndex = 1;
    private static int reservedIndex = 2;

    public DescriptionNode() {
		super();

        // New nodes start with an empty description and priority 10, with the matching default
        // symbol and blue row format.
        Transaction trans = Transaction.current();
		writeField("", descriptionIndex, trans);
        writeField((byte)10, priorityIndex, trans);
		setSymbol(getDefaultSymbol());
		setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
	}

	public DescriptionNode(LNElement element) {
		// Before the superclass reads the element, legacyUpdateIconID is applied with 3100 and the
		// note icon's ID. The defaults are then written and overwritten by the element's
		// attributes.
		super(legacyUpdateIconID(element, 3100, Symbol.NOTE_16.getIconID()));
		Transaction trans = Transaction.current();
		writeField("", descriptionIndex, trans);
		writeField((byte)10, priorityIndex, trans);
		loadFromElement(element);
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.DESCRIPTION;
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData() {
        Transaction trans = Transaction.current();
		Map<String, Object> data = super.getPanelData();
		data.put("description", (String)readField(descriptionIndex, trans));
		// Unboxing assumes the priority field is never null.
		data.put("priority", ((Byte)readField(priorityIndex, trans)).byteValue());
		return data;
	}

	@Override
	public void setPanelData(Map<String, Object> data) {
		super.setPanelData(data);
		setDescription((String) data.get("description"));
		Byte prio = (Byte) data.get("priority");
		// A missing priority leaves the current priority and symbol unchanged.
		if(prio != null) {
			applyPriority(prio);
		}
	}

	public String getDescription() {
        Transaction trans = Transaction.current();
		return (String)readField(descriptionIndex, trans);
	}

	protected void setDescription(String desc) {
        Transaction trans = Transaction.current();
		// Null becomes "", and the edit event fires only on a real change, so resetting the same
		// text schedules nothing.
		if (desc == null) {
			desc = "";
		}
		if (!desc.equals((String)readField(descriptionIndex, trans))) {
			writeField(desc, descriptionIndex, trans);
			scheduleModelEditEvent();
		}
	}

	private void applyPriority(byte priority) {
        Transaction trans = Transaction.current();
		// The same priority returns early without reapplying the symbol. For example, 20 on a node
		// at 10 sets INFORMATION_16 in blue and then stores 20.
		if ((Byte)readField(priorityIndex, trans) == priority) {
			return;
		}

		switch (priority) {
			case 10:
				setSymbol(getDefaultSymbol());
				setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
				break;

			case 20:
				setSymbol(Symbol.INFORMATION_16);
				setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
				break;

			case 30:
				setSymbol(Symbol.WARNING_16);
				setRowFormatID(Resources.FORMAT_CONTENT_RED);
				break;
			
			default:
				// Any other value throws before anything is stored, so the node stays unchanged.
				throw new IllegalArgumentException("snh: " + priority);
		}

		writeField(priority, priorityIndex, trans);
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
	}

	@NotNull
	protected Symbol getDefaultSymbol() {
		return Symbol.NOTE_16;
	}

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		return AddableChildrenConfig.of(NodeIDs.FILE);
	}

	@Override
	protected HierarchyElement newInstance(CopyContext context) {
		// The fresh node carries default values, which configureNode then overwrites.
		return new DescriptionNode();
	}

	@Override
	protected void configureNode(@NotNull CopyContext context, @NotNull Node node) {
        Transaction trans = Transaction.current();
		DescriptionNode copy = (DescriptionNode)node;
		// Only the raw field values are copied; applyPriority is not called here, so the copy's
		// symbol and row format are not recomputed from the priority in this method.
		copy.writeField((String)readField(descriptionIndex, trans), descriptionIndex, trans);
		copy.writeField((Byte)readField(priorityIndex, trans), priorityIndex, trans);
	}

	@Override
	protected boolean doSearch(SearchContext context) {
        Transaction trans = Transaction.current();
		// The description is checked first, and the superclass search runs only if it does not
		// match.
		return context.found((String)readField(descriptionIndex, trans), context.getSearchObject()) ||
                super.doSearch(context);
	}

	private void loadFromElement(LNElement element) {
        Transaction trans = Transaction.current();
		writeField(
                XMLUtil.getString(element, "description"), descriptionIndex, trans);
		writeField(
                XMLUtil.getByte(element, "priority"), priorityIndex, trans);
	}

	@Override
	protected void fillXMLElement2(LNElement element) {
        Transaction trans = Transaction.current();
		element.setAttribute("description",
                XMLUtil.toString((String)readField(descriptionIndex, trans)));
		element.setAttribute("priority",
                XMLUtil.toString(((Byte)readField(priorityIndex, trans)).byteValue()));
	}
    
    @Override
    public Object _ln_getFieldValue(int fieldIndex) {
        // Indices 0 to 10 go to the superclass. For example, fieldIndex 12 gives 12 - 11 = 1,
        // which is priority.
        if (fieldIndex < 11) {
            return super._ln_getFieldValue(fieldIndex);
        }
        switch (fieldIndex - 11) {
            case 0:
                return this.description;
            case 1:
                return this.priority;
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }
    
    @Override
    public void _ln_setFieldValue(int fieldIndex, Object fieldValue) {
        if (fieldIndex < 11) {
            super._ln_setFieldValue(fieldIndex, fieldValue);
            return;
        }
        switch (fieldIndex - 11) {
            case 0:
                this.description = (String) fieldValue;
                return;
            case 1:
                // The cast to Byte is unboxed into the byte field, so a null value throws a
                // NullPointerException.
                this.priority = (Byte) fieldValue;
                return;
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }
    
    @Override
    public int _ln_getFieldCount() {
        // 11 inherited fields plus description and priority.
        return 13;
    }
    
    @Override
    public String _ln_getFieldName(int fieldIndex) {
        if (fieldIndex < 11) {
            return super._ln_getFieldName(fieldIndex);
        }
        switch (fieldIndex - 11) {
            case 0:
                return "description";
            case 1:
                return "priority";
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }
    
    @Override
    public boolean _ln_isSwappedField(int fieldIndex) {
        // Neither own field is stored as swap data.
        if (fieldIndex < 11) {
            return super._ln_isSwappedField(fieldIndex);
        }
        switch (fieldIndex - 11) {
            case 0:
                return false;
            case 1:
                return false;
        }
        throw new IllegalStateException("wrong index: " + fieldIndex);
    }
    
    private Object readField(int index, Transaction trans) {
        // Translates the relative index to the absolute one and reads the value visible in the
        // given transaction.
        return _ln_getChangeManager(trans).getFieldValue(this, index + 11, trans);
    }
    
    private void writeField(Object value, int index, Transaction trans) {
        _ln_getChangeManager(trans).setFieldValue(this, index + 11, value, trans);
    }
    
    private Object readSwapField(int index, Transaction trans) {
        return trans.readSwapData(this, index + super._ln_getFieldCount());
    }
    
    private void writeSwapField(Object value, int index, Transaction trans) {
        trans.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }
    
    /**
     * Only the element is passed to the superclass; no defaults are written.
     */
    public DescriptionNode(LogConstructorElement element) {
        super(element);
    }
    
    public DescriptionNode(InstanceConstructorElement element) {
        super(element);
    }
}
