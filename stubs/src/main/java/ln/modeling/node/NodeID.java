// Stand-in for the maker's library ln.modeling: the id of a node type: the namespace of the service that declares it and a number.
package ln.modeling.node;

import java.util.Objects;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Ordered by service id then number; toString gives service:number, empty for NIL, and the
 * function TYPE is built with splits at the last colon, so a:b:7 yields service a:b and number 7.
 */
public class NodeID extends AbstractUnsortableData<NodeID> implements Comparable<NodeID> {

	public static final NodeID NIL = new NodeID();
	/** The type of node ids; decoding refuses with an InvalidDataException. */
	public static final class NodeIDType extends BasicDataType<NodeID> {
		private NodeIDType() {
			super("NodeID", NIL, s -> {
				int colon = s.lastIndexOf(':');
				return valueOf(s.substring(0, colon), Integer.parseInt(s.substring(colon + 1)));
			});
		}

		@Override
		public NodeID decode(String encoded) {
			try {
				return super.decode(encoded);
			} catch (ln.base_encode.DecodingException e) {
				throw new ln.base_data.InvalidDataException(e.getMessage(), e);
			}
		}
	}

	public static final NodeIDType TYPE = new NodeIDType();

	private final String declaringServiceID;
	private final int id;

	private NodeID() {
		super(NIL_INSTANCE);
		this.declaringServiceID = "";
		this.id = 0;
	}

	private NodeID(String declaringServiceID, int id) {
		this.declaringServiceID = declaringServiceID;
		this.id = id;
	}

	public static NodeID valueOf(String declaringServiceID, int id) {
		return new NodeID(declaringServiceID, id);
	}

	public String getDeclaringServiceID() {
		return declaringServiceID;
	}

	public int getID() {
		return id;
	}

	public String encode() {
		return TYPE.encode(this);
	}

	@Override
	public DataType<NodeID> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(toString());
	}

	@Override
	public String toString() {
		return isNIL() ? "" : declaringServiceID + ":" + id;
	}

	@Override
	protected boolean equalsNotNIL(NodeID o) {
		return id == o.id && declaringServiceID.equals(o.declaringServiceID);
	}

	@Override
	protected int hashCodeNotNIL() {
		return Objects.hash(declaringServiceID, id);
	}

	@Override
	public int compareTo(NodeID o) {
		int c = declaringServiceID.compareTo(o.declaringServiceID);
		return c != 0 ? c : Integer.compare(id, o.id);
	}
}
