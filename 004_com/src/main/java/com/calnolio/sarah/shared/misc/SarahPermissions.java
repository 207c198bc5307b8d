/*
 * Defines the application's permission constants and factories, grouped into nested classes that
 * each have their own category string. The top-level permissions and MetaDataPermissions instead
 * use OtherPermissions. Each permission is built once in a static initializer through Permission
 * factory methods, whose first argument is the licensed flag, as the TreePermissions and
 * TextTemplatePermissions factories show. Several write permissions are created with their read
 * permission in an array argument. The WorkspacePermissionable classes each expose one read and
 * one write permission, so callers can handle every workspace area the same way, while tree and
 * text template permissions are built per object on demand.
 */
package com.calnolio.sarah.shared.misc;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.NotNull;

public class SarahPermissions {
    /**
     * Category shared by the top-level permissions and by
     * MetaDataPermissions.SHOW_OPERATION_PROTOCOL.
     */
    public static final String CATEGORY_OTHER_PERMISSIONS = "OtherPermissions";


    public static final Permission LicenseCalnoLioInternalModulesPermission = Permission.createPermission(true, "LicenseCalnoLioInternalModulesPermission", CATEGORY_OTHER_PERMISSIONS);
    public static final Permission SCHEDULED_TRANSACTION_PERMISSION = Permission.createPermission(true, "SchedulingTransaction", CATEGORY_OTHER_PERMISSIONS);
    public static final Permission READ_ALL_PROJECTS = Permission.createPermission(false, "readAllProjects", CATEGORY_OTHER_PERMISSIONS);
	public static final Permission VIEW_APP_DETAILS = Permission.createPermission(false, "YouniverslaApp.Details", CATEGORY_OTHER_PERMISSIONS);
	
	/**
	 * Pairs a read permission with a write permission for one workspace area; each implementing
	 * class returns two of its own constants.
	 */
	public interface WorkspacePermissionable {
    	public Permission getReadWorkspacePermission();
    	public Permission getWriteWorkspacePermission();
	}
	
	public static class PeriodicityPermissions implements WorkspacePermissionable {
		public static final String  Category  = "PeriodicityPermissions";
			
		public static final Permission ShowPeriodicitiesPermission  = Permission.createPermission(false, "ShowPeriodicities", Category);
		/**
		 * Declared after ShowPeriodicitiesPermission because static initializers run in textual
		 * order; if the two were swapped, the array would hold null.
		 */
		public static final Permission ModifyPeriodicities = Permission.createPermission(true, "ModifyPeriodicities", Category, new Permission[]{ShowPeriodicitiesPermission});

		@Override
		public Permission getReadWorkspacePermission() {
			return ShowPeriodicitiesPermission;
		}

		@Override
		public Permission getWriteWorkspacePermission() {
			return ModifyPeriodicities;
		}

	}

	public static class CustomizingPermissions implements WorkspacePermissionable {
		public static final String  Category  = "CustomizingPermissions";
		
		public static final Permission ModelBackupPermission  = Permission.createPermission(true, "ModelBackup", Category);
		public static final Permission ShowWorkspaceManager  = Permission.createPermission(false, "ShowWorkspaceManager", Category);
		public static final Permission ConfigureWorkspaceManager  = Permission.createPermission(true, "ConfigureWorkspaceManager", Category, new Permission[]{ShowWorkspaceManager});
		/**
		 * Chains three levels: this is created with ConfigureWorkspaceManager, which was itself
		 * created with ShowWorkspaceManager, so it must be declared after both.
		 */
		public static final Permission ConfigureUploadWhitelist = Permission.createPermission(true, "ConfigureUploadWhitelist", Category, new Permission[]{ConfigureWorkspaceManager});
		public static final Permission StartSamPermission  = Permission.createPermission(true, "StartSamPermission", Category);

		@Override
		public Permission getReadWorkspacePermission() {
			return ShowWorkspaceManager;
		}

		@Override
		public Permission getWriteWorkspacePermission() {
			return ConfigureWorkspaceManager;
		}
	}

	public static class MetaDataPermissions {
		//Permissions for Meta data
		public static final Permission SHOW_OPERATION_PROTOCOL  = Permission.createPermission(false, "ShowOperationProtocolPermission", CATEGORY_OTHER_PERMISSIONS);
	}
	
	public static class TreePermissions {

    	/**
    	 * Private category that the all-trees permission and every per-tree permission share.
    	 */
    	private static final String category = "TreePermissions";

        /**
         * Builds a category-wide permission that covers every tree rather than a single object.
         */
        public static Permission createAllTreesPermission(boolean licensed) {
            return Permission.createCategoryPermission(licensed, category);
        }

		@NotNull
        public static Permission create(long treeOID, boolean licensed) {
			return Permission.createObjectPermission(treeOID, licensed, category);
		}

	}

	public static class AttributePermissions implements WorkspacePermissionable {
		public static final String  Category  = "AttributePermissions";
		
		/**
		 * Category-wide permission for all attribute permissions; getWriteWorkspacePermission
		 * returns this rather than ModifyAttributes.
		 */
		public static final Permission COMPLETE  = Permission.createCategoryPermission(true, Category);
		public static final Permission ShowAttributes  = Permission.createPermission(false, "ShowAttributes", Category);
		public static final Permission ImportExportAttributes  = Permission.createPermission(true, "ImportExportAttributes", Category, new Permission[]{ShowAttributes});
		/**
		 * Created, like ImportExportAttributes, with ShowAttributes in its array, so both must
		 * follow ShowAttributes in declaration order.
		 */
		public static final Permission ModifyAttributes  = Permission.createPermission(true, "ModifyAttributes", Category, new Permission[]{ShowAttributes});

		@Override
		public Permission getReadWorkspacePermission() {
			return ShowAttributes;
		}

		@Override
		public Permission getWriteWorkspacePermission() {
			return COMPLETE;
		}

	}


	public static class AppsPermissions implements WorkspacePermissionable {

		public static final String CATEGORY = "AppPermissions";

		/**
		 * Read permission of the app area; its key uses the ProgramLibrary naming while the
		 * category is AppPermissions.
		 */
		public static final Permission SHOW_APPS = Permission.createPermission(false, "ShowProgramLibrary", CATEGORY);
		public static final Permission MODIFY_APPS = Permission.createPermission(true, "ModifyProgramLibrary", CATEGORY, new Permission[]{SHOW_APPS});

		@Override
		public Permission getReadWorkspacePermission() {
			return SHOW_APPS;
		}

		@Override
		public Permission getWriteWorkspacePermission() {
			return MODIFY_APPS;
		}
	}

	public static class BIIntegrationPermission implements WorkspacePermissionable {
		public static final String CATEGORY = "BIIntegrationPermission";

		public static final Permission SHOW_BI_INTEGRATION  = Permission.createPermission(false, "ShowBIIntegration", CATEGORY);
		public static final Permission MODIFY_BI_INTEGRATION = Permission.createPermission(true, "ModifyBIIntegration", CATEGORY, new Permission[]{SHOW_BI_INTEGRATION});

		@Override
		public Permission getReadWorkspacePermission() {
			return SHOW_BI_INTEGRATION;
		}

		@Override
		public Permission getWriteWorkspacePermission() {
			return MODIFY_BI_INTEGRATION;
		}
	}

	public static class TextTemplatePermissions {

		private static final String category = "TextTemplatePermissions";

		/**
		 * Category-wide permission covering every text template.
		 */
		public static Permission createAllTextTemplatesPermission(boolean licensed) {
			return Permission.createCategoryPermission(licensed, category);
		}

		public static Permission create(String key, boolean licensed) {
			// Builds a per-template permission name by prefixing the key, for example key "offer"
			// gives "textTemplateKey_offer"; a null key becomes "textTemplateKey_null" through
			// string concatenation.
			return Permission.createPermission(licensed, "textTemplateKey_" + key, category);
		}
	}

	
	
}
