// Stand-in for the maker's library ln.base_data: a right a user may hold: by name, for a whole category, or for one object of a category.
package ln.base_data.permission;

import java.util.Objects;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Permission extends AbstractUnsortableData<Permission> {

	public static final Permission NIL = new Permission();
	public static final DataType<Permission> TYPE = new BasicDataType<>("Permission", NIL, s -> createPermission(false, s, ""));

	private final boolean licensed;
	private final String value;
	private final String category;
	private final long objectID;
	private final java.util.List<Permission> implied = new java.util.ArrayList<>();

	private Permission() {
		super(NIL_INSTANCE);
		this.licensed = false;
		this.value = "";
		this.category = "";
		this.objectID = 0;
	}

	private Permission(boolean licensed, String value, String category, long objectID) {
		this.licensed = licensed;
		this.value = value;
		this.category = category;
		this.objectID = objectID;
	}

	/** A permission by name; holding it also grants the implied permissions. */
	public static Permission createPermission(boolean licensed, ln.base_data.text.Identifier value, String category, Permission... implied) {
		return createPermission(licensed, value.toString(), category, implied);
	}

	public static Permission createPermission(boolean licensed, String value, String category, Permission... implied) {
		Permission p = new Permission(licensed, value, category, 0);
		p.implied.addAll(java.util.Arrays.asList(implied));
		return p;
	}

	public static Permission createCategoryPermission(boolean licensed, String category) {
		return new Permission(licensed, category, category, 0);
	}

	public static Permission createObjectPermission(long objectID, boolean licensed, String category) {
		return new Permission(licensed, category + "#" + objectID, category, objectID);
	}

	public String getValue() {
		return value;
	}

	public String getPermissionCategory() {
		return category;
	}

	public long getObjectID() {
		return objectID;
	}

	public boolean isObjectIDPermission() {
		return objectID != 0;
	}

	public boolean isLicensed() {
		return licensed;
	}

	@Override
	public DataType<Permission> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(value);
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	protected boolean equalsNotNIL(Permission o) {
		return value.equals(o.value) && Objects.equals(category, o.category) && objectID == o.objectID;
	}

	@Override
	protected int hashCodeNotNIL() {
		return value.hashCode();
	}
}
