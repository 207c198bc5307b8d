/*
 * Holds the numeric and string identifiers for system change events in four nested holder classes:
 * category numbers as short from 1, action and parameter numbers as int from 1000, and string
 * column keys. Nothing here computes anything, and no class holds state. Every member is a static
 * final constant with a literal value, so the compiler copies each value into the classes that
 * read it. A changed value therefore only takes effect in code that is recompiled against it. The
 * outer class refuses instantiation.
 */
package com.calnolio.sarah.server.changeevent;

/**
 * @brief Defines constants for some IDs for the system change events.
 * <p>
 * This class must not be instantiated.
 */
public class SarahChangeEventKeys {

    /**
     * Private and throwing, so outside code cannot create an instance. A reflective call that
     * bypasses the private modifier also fails, with this exception wrapped by the reflection API.
     */
    private SarahChangeEventKeys() {
        throw new UnsupportedOperationException("No instance allowed!");
    }

    /**
     * Category numbers are short, unlike the int identifiers in ActionID and ParameterID. Storing
     * one in an int widens it without loss. A new value must stay at or below 32767, or its
     * declaration fails to compile without a cast. The values run from 1 through 24 with no gaps
     * and no repeats, so the next free number is 25.
     */
    public static final class CategoryID {

        /**
         * Numbering starts at 1, not 0, so a default-initialized short field, which holds 0, never
         * equals any category declared here.
         */
        public static final short NODE = 1;
        /**
         * LEGACY_USER (2) and USER (12) are separate values, so a comparison against one never
         * matches the other. The same holds for the other pairs: LEGACY_WORKSPACE 4 and WORKSPACE
         * 13, LEGACY_ATTRIBUTE 5 and ATTRIBUTE 14, and LEGACY_TEXT_TEMPLATE 6 and TEXT_TEMPLATE
         * 15.
         */
        public static final short LEGACY_USER = 2;
        public static final short USERGROUP = 3;
        public static final short LEGACY_WORKSPACE = 4;
        public static final short LEGACY_ATTRIBUTE = 5;
        public static final short LEGACY_TEXT_TEMPLATE = 6;
        public static final short FAVORITE = 7;
        /**
         * The folder categories 8 to 11 are distinct numbers from the similarly named item
         * categories 12 to 15. For example, USER_FOLDER is 8 while USER is 12.
         */
        public static final short USER_FOLDER = 8;
        public static final short WORKSPACE_FOLDER = 9;
        public static final short ATTRIBUTE_FOLDER = 10;
        public static final short TEXT_TEMPLATE_FOLDER = 11;
        public static final short USER = 12;
        public static final short WORKSPACE = 13;
        public static final short ATTRIBUTE = 14;
        public static final short TEXT_TEMPLATE = 15;
        /**
         * The four LEGACY_CORPORATE_DESIGN_ values, 16 to 19, have no non-LEGACY_ counterpart in
         * this class.
         */
        public static final short LEGACY_CORPORATE_DESIGN_PDF = 16;
        public static final short LEGACY_CORPORATE_DESIGN_APPLICATION_FRAME = 17;
        public static final short LEGACY_CORPORATE_DESIGN_RESOURCE = 18;
        public static final short LEGACY_CORPORATE_DESIGN_FOLDER = 19;
        public static final short WORKSPACE_ELEMENT = 20;
        public static final short BI_INTEGRATION_FOLDER = 21;
        public static final short SYSTEM_CONFIGURATION = 22;
        public static final short DATABASE_CONFIGURATION = 23;
        /**
         * PROGRAM_LIBRARY holds the highest category value, 24.
         */
        public static final short PROGRAM_LIBRARY = 24;

    }

    /**
     * Action numbers are int and start at 1000, and declaration order is not numeric order. The
     * run 1000 to 1073 has no gaps. Then come 1087 and 1088, then 6219 and 6220, and finally 1099
     * to 1101. The numbers 1074 to 1086, 1089 to 1098 and 1102 to 6218 are unused here. Before
     * picking a new number, check every declared value rather than only the last line.
     */
    public static final class ActionID {

        public static final int ACTIVATE_LUCANETCONSULTANT = 1000;
        public static final int ADD = 1001;
        public static final int ADD_ELEMENT = 1002;
        public static final int ADD_TO_GROUP = 1003;
        public static final int CHANGE_PASSWORD = 1004;
        public static final int CREATE = 1005;
        public static final int DEACTIVATE_LUCANETCONSULTANT = 1006;
        public static final int EDIT = 1007;
        public static final int KILL = 1008;
        public static final int LOGIN = 1009;
        public static final int MOVE = 1010;
        public static final int REGISTER_IMPORT_CONVERTER = 1011;
        public static final int REGISTER_DRILLDOWN_CONVERTER = 1012;
        public static final int REGISTER_REPORT = 1013;
        public static final int REMOVE = 1014;
        public static final int REMOVE_ELEMENT = 1015;
        public static final int REMOVE_FROM_GROUP = 1016;
        /**
         * The LEGACY_SYSTEM_ actions are separate numbers from the plain ones: EDIT is 1007 and
         * LEGACY_SYSTEM_EDIT 1017, KILL is 1008 and LEGACY_SYSTEM_KILL 1019, CREATE is 1005 and
         * LEGACY_SYSTEM_CREATE 1020.
         */
        public static final int LEGACY_SYSTEM_EDIT = 1017;
        public static final int UPLOAD_FILE = 1018;
        public static final int LEGACY_SYSTEM_KILL = 1019;
        public static final int LEGACY_SYSTEM_CREATE = 1020;
        public static final int REGISTER_ETLPROCESS = 1021;
        public static final int REGISTER_DMSDRILLDOWN = 1022;
        public static final int STATE_CHANGE = 1023;
        /**
         * The license node pair puts LOCKED first, at 1024, and UNLOCKED one higher, at 1025.
         */
        public static final int LICENSE_NODE_LOCKED = 1024;
        public static final int LICENSE_NODE_UNLOCKED = 1025;
        public static final int LICENSE_HARDWARE_ID_RESET = 1026;
        public static final int LICENSE_REQUEST_AC = 1027;
        /**
         * The audit trail pair reverses the license order, with UNLOCKED at 1028 and LOCKED at
         * 1029. No fixed offset between a lock value and its unlock value holds across both pairs.
         */
        public static final int AUDIT_TRAIL_UNLOCKED = 1028;
        public static final int AUDIT_TRAIL_LOCKED = 1029;
        public static final int AUDIT_TRAIL_CHECKPOINT_CREATED = 1030;
        public static final int AUDIT_TRAIL_CHECKPOINT_EDITED = 1031;
        public static final int AUDIT_TRAIL_CHECKPOINT_DELETED = 1032;
        public static final int CHANGE_USER_CONTACT_DETAILS = 1033;
        public static final int CONVERSION = 1034;
        /**
         * From here on, each ACTIVATE_ value is followed directly by its DEACTIVATE_ value, one
         * higher. Examples are 1035/1036, 1037/1038, 1039/1040, 1041/1042, 1048/1049, 1051/1052,
         * 1053/1054 and 6219/6220. The pair at 1000 and 1006 further up does not follow this
         * pattern.
         */
        public static final int ACTIVATE_USER = 1035;
        public static final int DEACTIVATE_USER = 1036;
        public static final int ACTIVATE_EMAIL_NOTIFICATION = 1037;
        public static final int DEACTIVATE_EMAIL_NOTIFICATION = 1038;
        public static final int ACTIVATE_PASSWORD_EXPIRED = 1039;
        public static final int DEACTIVATE_PASSWORD_EXPIRED = 1040;
        public static final int ACTIVATE_2_FACTOR_AUTHENTIFICATION = 1041;
        public static final int DEACTIVATE_2_FACTOR_AUTHENTIFICATION = 1042;
        public static final int CHANGE_AUTHENTIFICATION_METHOD = 1043;
        public static final int IMPORTED = 1044;
        public static final int LICENSE_REFRESH = 1045;
        public static final int SEND_TEST_MAIL = 1046;
        public static final int EDIT_SSL_SERVER_CERTIFICATE = 1047;
        public static final int ACTIVATE_FILE_SERVER = 1048;
        public static final int DEACTIVATE_FILE_SERVER = 1049;
        public static final int EDIT_DEFAULT_PASSWORD = 1050;
        public static final int ACTIVATE_PROXY_AUTHENTIFICATION = 1051;
        public static final int DEACTIVATE_PROXY_AUTHENTIFICATION = 1052;
        public static final int ACTIVATE_EXTERNAL_AUTHENTIFICATION = 1053;
        public static final int DEACTIVATE_EXTERNAL_AUTHENTIFICATION = 1054;
        public static final int START_GARBAGE_COLLECTION = 1055;
        /**
         * The four max memory actions, 1056 to 1059, and the four min memory actions, 1068 to
         * 1071, list server, admin client, ATC and fin client in the same order. Each min value is
         * its max value plus 12, for example EDIT_SERVER_MAX_MEMORY 1056 + 12 =
         * EDIT_SERVER_MIN_MEMORY 1068. That offset holds only for these four pairs.
         */
        public static final int EDIT_SERVER_MAX_MEMORY = 1056;
        public static final int EDIT_ADMIN_CLIENT_MAX_MEMORY = 1057;
        public static final int EDIT_ATC_MAX_MEMORY = 1058;
        public static final int EDIT_FIN_CLIENT_MAX_MEMORY = 1059;
        public static final int CREATE_DATABASE_BACKUP = 1060;
        public static final int REORGANIZE_DATABASE = 1061;
        public static final int SOFTWARE_UPDATE = 1062;
        public static final int LICENSE_DEACTIVATED = 1063;
        public static final int CONFIGURATION_IMPORTED = 1064;
        public static final int CHANGE_USER_ADMINISTRATION_ROLE = 1065;
        public static final int CHANGE_EMAIL_ADDRESS = 1066;
        public static final int GENERATE_NEW_PASSWORD_AND_SEND_EMAIL = 1067;
        public static final int EDIT_SERVER_MIN_MEMORY = 1068;
        public static final int EDIT_ADMIN_CLIENT_MIN_MEMORY = 1069;
        public static final int EDIT_ATC_MIN_MEMORY = 1070;
        public static final int EDIT_FIN_CLIENT_MIN_MEMORY = 1071;
        public static final int EDIT_EXTERNAL_EXPENSES = 1072;
        public static final int DELETED_EXTERNAL_EXPENSES = 1073;
        /**
         * These two carry the same numbers, 1087 and 1088, as ParameterID.PERMISSION_ADD and
         * ParameterID.PERMISSION_REMOVE. Because both classes start at 1000, many other numbers
         * overlap as well. A bare number does not say which class it came from.
         */
        public static final int PERMISSION_ADD = 1087;
        public static final int PERMISSION_REMOVE = 1088;
        /**
         * These two sit far outside the 1000 to 1101 block that holds every other action here. A
         * range check such as value < 2000 would exclude them.
         */
        public static final int ACTIVATE_ONBOARDING_TIPS = 6219;
        public static final int DEACTIVATE_ONBOARDING_TIPS = 6220;
        /**
         * Numbering resumes at 1099, below the onboarding pair and above PERMISSION_REMOVE (1088),
         * so 1089 to 1098 stay unused in this class.
         */
        public static final int EDIT_MEMORY_NOTIFICATION = 1099;
        public static final int EDIT_TECHNICAL_ID_NOTIFICATION = 1100;
        public static final int EDIT_REVISION_STACK_NOTIFICATION = 1101;

    }

    /**
     * Parameter numbers are int from 1000. The value 1040 is skipped between INSTALL_DIR_PARAMETER
     * (1039) and CHECKSUM_INSTANCE_DOCUMENT_COLLECTION (1041). The values 1098 to 1107 are skipped
     * between AUTHENTICATION_SAML_SP_ENTITY_ID (1097) and EMAIL_NOTIFICATION_DETAILS (1108). The
     * range overlaps ActionID, so 1009 is both ActionID.LOGIN and ParameterID.NAME. Which class a
     * number belongs to must come from the context it is read in.
     */
    public static final class ParameterID {

        /**
         * The trailing underscore here and in HIDDEN_MODEL_LOCALE_KEY_ (1026) is part of the
         * identifier, so references must include it.
         */
        public static final int HIDDEN_NAME_ = 1000;
        public static final int ACTIVATE_UNTIL = 1001;
        public static final int CLIENT = 1002;
        public static final int FILE_NAME = 1003;
        public static final int FILE_LENGTH = 1004;
        public static final int FIRST_NAME = 1005;
        public static final int LAST_NAME = 1006;
        public static final int LOGIN_NAME = 1007;
        public static final int MONTH = 1008;
        public static final int NAME = 1009;
        public static final int NEW_PARENT_OID = 1010;
        public static final int OLD_PARENT_OID = 1011;
        public static final int PARENT_OID = 1012;
        public static final int REGISTERED_COMPONENTS = 1013;
        public static final int SHORTNAME = 1014;
        public static final int GROUP_OID = 1015;
        public static final int ELEMENT_OID = 1016;
        public static final int COMPUTER = 1017;
        /**
         * The five typed MODEL_LOCALE constants occupy the consecutive values 1018 to 1022, and
         * MODEL_LOCALE_TYPE and MODEL_LOCALE_KEY follow at 1023 and 1024.
         */
        public static final int STRING_MODEL_LOCALE = 1018;
        public static final int BOOLEAN_MODEL_LOCALE = 1019;
        public static final int DOUBLE_MODEL_LOCALE = 1020;
        public static final int DAY_MODEL_LOCALE = 1021;
        public static final int LONG_MODEL_LOCALE = 1022;
        public static final int MODEL_LOCALE_TYPE = 1023;
        public static final int MODEL_LOCALE_KEY = 1024;
        public static final int IS_MODEL_LOCALE = 1025;
        public static final int HIDDEN_MODEL_LOCALE_KEY_ = 1026;
        public static final int UILOCALE_NAME = 1027;
        public static final int UILOCALE_STATE = 1028;
        public static final int DESCRIPTION = 1029;
        public static final int RELEASE = 1030;
        public static final int RELEASE_DATE = 1031;
        public static final int JRE_VERSION = 1032;
        public static final int OS_NAME = 1033;
        public static final int OS_VERSION = 1034;
        public static final int OS_ARCH = 1035;
        public static final int RELEASE_STATE = 1036;
        public static final int CLIENT_INET_ADDRESS = 1037;
        public static final int EMAIL_PARAMETER = 1038;
        public static final int INSTALL_DIR_PARAMETER = 1039;
        public static final int CHECKSUM_INSTANCE_DOCUMENT_COLLECTION = 1041;
        public static final int REVISION_INSTANCE_DOCUMENT_COLLECTION = 1042;
        public static final int SCRIPT_VERSION = 1043;
        public static final int SCRIPT_NAME = 1044;
        public static final int AUTHENTICATION_METHOD = 1045;
        public static final int URL = 1046;
        public static final int DIRECTORY = 1047;
        public static final int SMTP_SERVER = 1048;
        public static final int PORT = 1049;
        public static final int MAIL_FROM = 1050;
        public static final int IP_ADDRESS = 1051;
        public static final int PROXY_SERVER = 1052;
        public static final int PROXY_PORT = 1053;
        public static final int PROXY_USER = 1054;
        public static final int AUTHENTICATION_TYPE = 1055;
        public static final int AUTHENTICATION_KERBEROS_DOMAIN = 1056;
        public static final int AUTHENTICATION_KERBEROS_KDC_SERVER = 1057;
        public static final int AUTHENTICATION_KERBEROS_PRINCIPAL = 1058;
        public static final int AUTHENTICATION_KERBEROS_KEYTAB_FILE = 1059;
        public static final int AUTHENTICATION_JAAS_LOGIN_MODULE = 1060;
        public static final int AUTHENTICATION_JAAS_PARAMETER_CHANGE = 1061;
        public static final int RQL_READ_LIMIT = 1062;
        public static final int RQL_WRITE_LIMIT = 1063;
        public static final int MAX_LOGIN_COUNT = 1064;
        public static final int MAIL_TO = 1065;
        public static final int HTTP_PORT = 1066;
        public static final int HTTPS_PORT = 1067;
        public static final int ABSOLUTE_MEMORY = 1068;
        public static final int EMAIL_NOTIFICATION_ACTIVATED = 1069;
        public static final int BINDING_PORT_TO_IP = 1070;
        public static final int ENABLE_HTTP = 1071;
        public static final int ENABLE_HTTPS = 1072;
        public static final int ENABLE_EXTERNAL_JARS = 1073;
        public static final int EXTERNAL_JARS = 1074;
        public static final int SEND_MAIL = 1075;
        public static final int NEEDS_AUTHENTICATION = 1076;
        public static final int USE_STARTTLS = 1077;
        public static final int RENAME_DATABASE = 1078;
        public static final int LOGIN_NAME_WITH_OID = 1079;
        public static final int TWO_FACTOR_AUTHENTICATION = 1080;
        public static final int ENABLE_EXTERNAL_JARS_ON_SERVER = 1081;
        public static final int ENABLE_EXTERNAL_JARS_ON_CLIENT = 1082;
        public static final int PASSWORD_EXPIRED = 1083;
        public static final int USER_ADMINISTRATION_ROLE = 1084;
        public static final int AUTHENTICATION_JAAS_LOGIN_MODULE_FILE = 1085;
        public static final int RELATIVE_MEMORY = 1086;
        /**
         * These match ActionID.PERMISSION_ADD and ActionID.PERMISSION_REMOVE numerically, 1087 and
         * 1088.
         */
        public static final int PERMISSION_ADD = 1087;
        public static final int PERMISSION_REMOVE = 1088;
        public static final int AUTHENTICATION_AZURE_CLIENT_ID = 1089;
        public static final int AUTHENTICATION_AZURE_AUTHORITY = 1090;
        public static final int AUTHENTICATION_AZURE_SECRET_KEY = 1091;
        public static final int AUTHENTICATION_AZURE_VALID_PERIOD = 1092;
        public static final int AUTHENTICATION_CHANGED_DATA = 1093;
        public static final int AUTHENTICATION_SAML_IDP_CERTIFICATE = 1094;
        public static final int AUTHENTICATION_SAML_IDP_SIGN_ON_URL = 1095;
        public static final int AUTHENTICATION_SAML_IDP_ENTITY_ID = 1096;
        public static final int AUTHENTICATION_SAML_SP_ENTITY_ID = 1097;
        /**
         * This is the highest parameter number. Both 1109 upward and the skipped 1098 to 1107 are
         * free within this class.
         */
        public static final int EMAIL_NOTIFICATION_DETAILS = 1108;

    }

    /**
     * Column keys are strings, unlike the numeric classes, and no member here refers to
     * ParameterID. Any pairing of a key with a parameter number is not made in this class. Several
     * values do not follow the constant name or the common "...ColumnKey" or "...Key" pattern.
     * Always reference the constant rather than retyping the string, and compare strings built at
     * run time with equals.
     */
    public static final class ColumnKeys {

        public static final String TIME_COLUMN_KEY = "timeColumnKey";
        public static final String USER_COLUMN_KEY = "userColumnKey";
        public static final String CATEGORY_COLUMN_KEY = "categoryColumnKey";
        public static final String OBJECT_ID_COLUMN_KEY = "objectIDColumnKey";
        public static final String OBJECT_NAME_COLUMN_KEY = "objectNameColumnKey";
        public static final String CONTEXT_COLUMN_KEY = "contextColumnKey";
        public static final String ACTION_COLUMN_KEY = "actionColumnKey";
        public static final String ACTIVATE_UNTIL_PARAMETER_COLUMN_KEY = "activateUntilParameterColumnKey";
        public static final String CLIENT_PARAMETER_COLUMN_KEY = "clientParameterColumnKey";
        public static final String COMPUTER_PARAMETER_COLUMN_KEY = "computerParameterColumnKey";
        public static final String ELEMENT_PARAMETER_COLUMN_KEY = "elementParameterColumnKey";
        public static final String FILE_LENGTH_PARAMETER_COLUMN_KEY = "fileLengthParameterColumnKey";
        public static final String FILE_NAME_PARAMETER_COLUMN_KEY = "fileNameParameterColumnKey";
        public static final String FIRST_NAME_PARAMETER_COLUMN_KEY = "firstNameParameterColumnKey";
        public static final String GROUP_PARAMETER_COLUMN_KEY = "groupParameterColumnKey";
        public static final String LAST_NAME_PARAMETER_COLUMN_KEY = "lastNameParameterColumnKey";
        public static final String LEGACY_NEW_PARENT_OID_PARAMETER_COLUMN_KEY = "legacyNewParentOIDParameterColumnKey";
        public static final String LEGACY_OLD_PARENT_OID_PARAMETER_COLUMN_KEY = "legacyOldParentOIDParameterColumnKey";
        public static final String LOGIN_NAME_PARAMETER_COLUMN_KEY = "loginNameParameterColumnKey";
        public static final String MONTH_PARAMETER_COLUMN_KEY = "monthParameterColumnKey";
        public static final String NAME_PARAMETER_COLUMN_KEY = "nameParameterColumnKey";
        public static final String PARENT_PARAMETER_COLUMN_KEY = "parentParameterColumnKey";
        public static final String REGISTERED_COMPONENTS_PARAMETER_COLUMN_KEY = "registeredComponentsParameterColumnKey";
        public static final String SHORT_NAME_PARAMETER_COLUMN_KEY = "shortNameParameterColumnKey";
        public static final String MODEL_LOCALE_TYPE_PARAMETER_COLUMN_KEY = "modelLocaleTypeParameterColumnKey";
        public static final String MODEL_LOCALE_KEY_PARAMETER_COLUMN_KEY = "modelLocaleKeyParameterColumnKey";
        public static final String IS_MODEL_LOCALE_PARAMETER_COLUMN_KEY = "isModelLocaleParameterColumnKey";
        public static final String DESCRIPTION_PARAMETER_COLUMN_KEY = "descriptionParameterColumnKey";
        public static final String RELEASE_PARAMETER_COLUMN_KEY = "releaseParameterColumnKey";
        public static final String RELEASE_DATE_PARAMETER_COLUMN_KEY = "releaseDateParameterColumnKey";
        public static final String RELEASE_STATE_PARAMETER_COLUMN_KEY = "releaseStateParameterColumnKey";
        public static final String JRE_VERSION_PARAMETER_COLUMN_KEY = "jreVersionParameterColumnKey";
        public static final String OS_NAME_PARAMETER_COLUMN_KEY = "osNameParameterColumnKey";
        public static final String OS_VERSION_PARAMETER_COLUMN_KEY = "osVersionParameterColumnKey";
        public static final String OS_ARCH_PARAMETER_COLUMN_KEY = "osArchParameterColumnKey";
        public static final String CLIENT_INET_ADDRESS_COLUMN_KEY = "clientInetAddressColumnKey";
        public static final String EMAIL_ADDRESS_COLUMN_KEY = "emailAddressColumnKey";
        /**
         * The constant name lacks the _KEY suffix, but its value still ends in "ColumnKey".
         */
        public static final String INSTALLATION_DIR_COLUMN = "installationDirColumnKey";
        public static final String STATE_COLUMN_KEY = "stateColumnKey";
        public static final String CHECKSUM_INSTANCE_DOCUMENT_COLLECTION_PARAMETER_COLUMN_KEY = "checksumInstanceDocumentCollectionParameterColumnKey";
        public static final String REVISION_INSTANCE_DOCUMENT_COLLECTION_PARAMETER_COLUMN_KEY = "revisionInstanceDocumentCollectionParameterColumnKey";
        /**
         * These two values start with a capital letter, so a case-sensitive comparison with
         * "scriptVersionKey" or "scriptNameKey" does not match.
         */
        public static final String SCRIPT_VERSION_KEY = "ScriptVersionKey";
        public static final String SCRIPT_NAME_KEY = "ScriptNameKey";
        public static final String URL_COLUMN_KEY = "urlColumnKey";
        public static final String AUTHENTICATION_METHOD_KEY = "authenticationMethodKey";
        public static final String DIRECTORY_KEY = "directoryKey";
        public static final String SMTP_SERVER_KEY = "smtpServerKey";
        public static final String PORT_KEY = "portKey";
        public static final String MAIL_FROM_KEY = "mailFromKey";
        public static final String IP_ADDRESS_KEY = "ipAddressKey";
        /**
         * From here through the JAAS keys, the values have no "Key" suffix, for example
         * "proxyServer". This differs from neighbours such as "ipAddressKey".
         */
        public static final String PROXY_SERVER_KEY = "proxyServer";
        public static final String PROXY_PORT_KEY = "proxyPort";
        public static final String PROXY_USER_KEY = "proxyUser";
        public static final String AUTHENTICATION_TYPE_KEY = "authenticationType";
        public static final String AUTHENTICATION_AZURE_CLIENT_ID = "authenticationAzureClientId";
        public static final String AUTHENTICATION_AZURE_AUTHORITY = "authenticationAzureAuthority";
        public static final String AUTHENTICATION_AZURE_SECRET_KEY = "authenticationAzureSecretKey";
        public static final String AUTHENTICATION_AZURE_VALID_PERIOD = "authenticationAzureValidPeriod";
        public static final String AUTHENTICATION_KERBEROS_DOMAIN_KEY = "authenticationKerberosDomain";
        public static final String AUTHENTICATION_KERBEROS_KDC_SERVER_KEY = "authenticationKerberosKDCServer";
        /**
         * The value says ServicePrincipal, while the matching ParameterID name is
         * AUTHENTICATION_KERBEROS_PRINCIPAL. The value also says FileName, while that ParameterID
         * name ends in KEYTAB_FILE.
         */
        public static final String AUTHENTICATION_KERBEROS_SERVICE_PRINCIPAL_KEY = "authenticationKerberosServicePrincipal";
        public static final String AUTHENTICATION_KERBEROS_KEYTAB_FILE_NAME_KEY = "authenticationKerberosKeytabFileName";
        public static final String AUTHENTICATION_JAAS_LOGIN_MODULE_KEY = "authenticationJAASLoginModule";
        public static final String AUTHENTICATION_JAAS_LOGIN_MODULE_FILE_KEY = "authenticationJAASLoginModuleFile";
        /**
         * The name says CHANGED, but the stored string says Added. Anything matching on the string
         * must use "authenticationJAASAddedParameter".
         */
        public static final String AUTHENTICATION_JAAS_CHANGED_PARAMETER_KEY = "authenticationJAASAddedParameter";
        public static final String RQL_READ_LIMIT_KEY = "rqlReadLimitKey";
        public static final String RQL_WRITE_LIMIT_KEY = "rqlWriteLimitKey";
        public static final String MAX_LOGIN_COUNT_KEY = "maxLoginCountKey";
        public static final String MAIL_TO_KEY = "mailToKey";
        public static final String HTTP_PORT_KEY = "httpPortKey";
        public static final String HTTPS_PORT_KEY = "httpsPortKey";
        public static final String MEMORY_KEY = "memoryKey";
        public static final String CRITICAL_MEMORY_USAGE_MAIL_KEY = "criticalMemoryUsageMailKey";
        public static final String EMAIL_NOTIFICATION_DETAILS_KEY = "emailNotificationDetailsKey";
        public static final String BINDING_PORT_TO_IP_KEY = "bindingPortToIPKey";
        public static final String ENABLE_HTTP_KEY = "enableHttpKey";
        public static final String ENABLE_HTTPS_KEY = "enableHttpsKey";
        public static final String ENABLE_EXTERNAL_JARS_KEY = "enableExternalJarsKey";
        public static final String ENABLE_EXTERNAL_JARS_ON_SERVER_KEY = "enableExternalJarsOnServerKey";
        public static final String ENABLE_EXTERNAL_JARS_ON_CLIENT_KEY = "enableExternalJarsOnClientKey";
        public static final String EXTERNAL_JARS_KEY = "externalJarsKey";
        public static final String SEND_MAIL_KEY = "sendMailKey";
        /**
         * NEEDS_AUTHENTICATION and USE_STARTTLS share their simple names with int constants in
         * ParameterID, as do the AUTHENTICATION_AZURE_ keys. Static-importing the members of both
         * classes makes those names ambiguous where they are used.
         */
        public static final String NEEDS_AUTHENTICATION = "needsAuthenticationKey";
        public static final String USE_STARTTLS = "useStartTLSKey";
        public static final String RENAME_DATABASE_KEY = "renameDatabaseKey";
        /**
         * The value says WithParameter, while the name and ParameterID.LOGIN_NAME_WITH_OID say
         * WITH_OID. The string value is what a lookup sees.
         */
        public static final String LOGIN_NAME_WITH_OID_KEY = "loginNameWithParameterKey";
        public static final String TWO_FACTOR_AUTHENTICATION_KEY = "twoFactorAuthenticationKey";
        /**
         * The word order is reversed relative to ParameterID.PASSWORD_EXPIRED.
         */
        public static final String EXPIRED_PASSWORD_KEY = "expiredPasswordKey";
        /**
         * This is a single key, while ParameterID has two numbers for permissions, PERMISSION_ADD
         * and PERMISSION_REMOVE.
         */
        public static final String PERMISSION_CHANGED_KEY = "permissionChangedKey";

    }

}
