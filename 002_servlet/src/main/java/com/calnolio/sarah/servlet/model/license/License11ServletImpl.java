/*
 * Provides servlet operations on license nodes: locking and unlocking a license, registering
 * licensable apps, mailing a license's content, listing licenses with no customer ID, and
 * bulk-assigning customer IDs from semicolon-separated lines. The bulk update first validates
 * every line so that no name maps to two IDs. It then indexes the licenses the user can see in
 * prefix tries, keyed by lowercased owner text. Each line's name and alias are matched as prefixes
 * against these tries. Newer licenses take precedence, and the older kind is searched only when
 * none match; older licenses are only reported. The current user's workspace permissions decide
 * which licenses are seen, and licenses that may be updated need write access.
 */
package com.calnolio.sarah.servlet.model.license;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.lisa.license.LicenseState;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.mail.MediaDocumentMessage;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.license.LicenseNode;
import com.calnolio.sarah.database.model.license.legacy.Pre11LicenseNode;
import com.calnolio.sarah.database.model.license.license11.License11Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.License11Servlet;
import com.calnolio.sarah.shared.datamodel.app.AvailableAppInfo;
import com.calnolio.sarah.shared.datamodel.app.AvailableYouniversalAppInfo;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.server.AbstractServerConfig;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.mail.MessagingException;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.mail.DefaultMailRecipient;

import org.apache.commons.collections4.trie.PatriciaTrie;
import org.jetbrains.annotations.Nullable;

/**
 * This servlet implements functions related to license nodes.
 */
public class License11ServletImpl extends AbstractIMDBServlet implements License11Servlet {

    @Override
    public void updateLockLicense(long licenseID) {
        License11Node licenseNode = IdentifiableManager.current().getIdentifiableThrowRuntimeException(licenseID);
        // Locking is delegated entirely to the node; nothing here checks its current state first.
        licenseNode.lockLicenseManually();
    }

    @Override
    public void updateUnlockLicense(long licenseID) {
        License11Node licenseNode = IdentifiableManager.current().getIdentifiableThrowRuntimeException(licenseID);
        // Unlocking is likewise left to the node without any prior check.
        licenseNode.unlockLicense();
    }

    @Override
    public void updateLicensableApps(List<AvailableAppInfo> availableAppInfos, List<AvailableYouniversalAppInfo> availableYouniversalAppInfos) {
        // Both lists are passed unchanged to the model's licensable-app manager in a single call.
        var licensableAppManager = ModelRoot.current().getLicensableAppManager();
        licensableAppManager.addLicensableApps(availableAppInfos, availableYouniversalAppInfos);
    }

    @Override
    public void executeReadingSendActivationCodeEmail(long licenseId, Text emailAddress) {
        // The server-wide mail switch guards the whole method; when it is off, the final else
        // rejects the request before the license is even looked up.
        if (ServerConfig.getInstance().isSendingEmailActivated()) {

            License11Node licenseNode;
            try {
                // A missing ID becomes an IllegalStateException, while a node of another class
                // fails the explicit cast with a ClassCastException.
                licenseNode = (License11Node) IdentifiableManager.current().getIdentifiable(licenseId);
            } catch (IdentifiableNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The mail language comes from the license's current revision, and its translation
            // service supplies the format context used both to build and to render the message.
            LanguageTag emailLanguage = licenseNode.getCurrentRevision().getEmailLanguage();
            UITranslationService translationService = UILocaleManager.getTranslationService(emailLanguage);

            // The checks run in this order, so a missing address is reported before a missing
            // language; a null translation service for a set language is raised as a server fault
            // rather than a user error.
            if (emailAddress.isNIL()) {
                throw new IllegalUserActionException(UIText.DE("Der E-Mail-Versand ist fehlgeschlagen, da keine E-Mail-Adresse hinterlegt ist!"));
            }
            if (emailLanguage.isNIL()) {
                throw new IllegalUserActionException(UIText.DE("Der E-Mail-Versand ist fehlgeschlagen, da keine Sprache für die E-Mail hinterlegt ist!"));
            }
            if (translationService == null) {
                throw new IllegalStateException(String.format("No translation service for language %s found!", emailLanguage.getName()));
            }

            DataFormatContext f = translationService.getDataFormatContext();

            Text subject = UIText.DE("Ihre Acme-Lizenz");
            // The body is built by LicenseEmailBuilder from the node and the format context, while
            // the subject is a fixed text.
            MediaDocument emailContent = LicenseEmailBuilder.build2(licenseNode, f);

            MediaDocumentMessage mediaDocumentMessage = new MediaDocumentMessage(subject, f, emailContent, new DefaultMailRecipient(emailAddress.stringValue()));

            try {
                // A MessagingException is logged at fatal level and rethrown as a user-facing
                // error that carries the cause.
                AbstractServerConfig.getInstance().sendEmail(mediaDocumentMessage.createMailMessage(f));
            } catch (MessagingException e) {
                Logger.fatal(e);
                throw new IllegalUserActionException(UIText.DE("Beim E-Mail-Versand ist ein Fehler aufgetreten!"), e);
            }
        } else {
            throw new IllegalUserActionException(UIText.DE("Der E-Mail-Versand ist fehlgeschlagen, da das Senden von E-Mails nicht aktiviert ist!"));
        }
    }

    @Override
    public SimpleTableReport updateBulkCustomerId(Collection<String> input) {
        // Validation parses every line before any index is built or any node is touched, so a
        // malformed line or a name mapped to two IDs aborts the whole call with no customer ID
        // written.
        checkCustomerAssignments(input);
        // Newer licenses are indexed with the write-access filter because their customer IDs may
        // be set below; older ones are only reported and need read access.
        var indexedLicense = indexLicense11ByOwner();
        var indexedPre11License = indexPre11ByOwner();

        // i is the zero-based line position handed to the parser for its error messages, advanced
        // at the end of each iteration.
        int i = 0;
        var report = new BulkUpdateReport(input.size());
        for (var line : input) {
            // Each line is parsed a second time here; the identical parse already succeeded during
            // validation.
            var csvRow = CustomerCsvRow.parseCsvLine(line, i);

            // The older index is searched only when this list is empty, so a line matching both
            // kinds is reported for the newer licenses alone.
            List<License11Node> license11Nodes = csvRow.matchingLicenses(indexedLicense);
            if (!license11Nodes.isEmpty()) {
                report.countMatchedCsvLine();
                for (var license11Node : license11Nodes) {
                    // The row is added before the ID is written, so addLicense11Row still sees the
                    // old value and counts the license as same or new on that basis.
                    report.addLicense11Row(csvRow, license11Node);
                    if (!license11Node.getCustomerId().stringValue().equals(csvRow.customerId)) {
                        // A NIL ID is filled with the line's ID and recorded with the current
                        // user's name. An existing different ID is never overwritten but throws,
                        // which ends the loop and leaves all later lines unprocessed; for example,
                        // a license holding ID A matched by a line carrying B throws.
                        if (license11Node.getCustomerId().isNIL()) {
                            license11Node.setCustomerId(csvRow.customerId, Name.safeValueOf(getUserName()));
                        } else {
                            throw new IllegalUserActionException(Text.valueOf("Can't set customer ID " + csvRow.customerId + " for '" + license11Node + "' because there already is the customer ID " + license11Node.getCustomerId() + " assigned!"));
                        }
                    }
                }
            } else {
                List<Pre11LicenseNode> pre11Nodes = csvRow.matchingLicenses(indexedPre11License);
                if (pre11Nodes.isEmpty()) {
                    // Every line ends up in exactly one of matched or unmatched, so the two
                    // counters in the summary add up to the number of input lines.
                    report.addUnmatchedRow(csvRow);
                } else {
                    report.countMatchedCsvLine();
                    for (var pre11Node : pre11Nodes) {
                        report.addPre11Row(csvRow, pre11Node);
                    }
                }
            }

            i += 1;
        }

        report.logSummary();

        // The table was filled row by row through the helper's add methods.
        return report.report;
    }

    @Override
    public SimpleTableReport executeReadingLicensesWithoutCustomerId() {
        SimpleTableReport report = new SimpleTableReport();
        report.addLeftColumn(UIText.DE("Seriennummer"));
        report.addLeftColumn(UIText.DE("Name"));
        report.addLeftColumn(UIText.DE("Aktiviert"));
        report.addLeftColumn(UIText.DE("Arbeitsbereich"));

        // Read access is enough here, so licenses in every workspace the user can view are listed.
        LicenseWorkspaceFilter<License11Node> workspaceFilter = new LicenseWorkspaceFilter<>(false);
        Iterator<License11Node> licenseNodes = filterLicense11Nodes(workspaceFilter);
        while (licenseNodes.hasNext()) {
            License11Node licenseNode = licenseNodes.next();
            // Only licenses whose customer ID is NIL get a row.
            if (licenseNode.getCustomerId().isNIL()) {
                SimpleTableReport.Row row = report.addRow();
                row.addValue(Text.safeValueOf(licenseNode.getSerialID()));
                // The name cell carries the node's symbol and an internal link built from its
                // object ID.
                row
                    .addValue(licenseNode.getName(), licenseNode.getSymbol(), InternalURL.create(licenseNode.getObjectID())
                    .toInternalForm(false), true);
                // The Activated column is true for every effective state other than LOCKED.
                row.addValue(licenseNode.getEffectiveLicenseState() != LicenseState.LOCKED);
                // A license without a tree has already made the filter throw an
                // IllegalStateException before it reaches this row.
                row.addValue(Objects.requireNonNull(licenseNode.getTree()).getName());
            }
        }
        return report;
    }

    /**
     * Builds a prefix trie keyed by each write-accessible newer license's first owner line,
     * stripped and lowercased; licenses with the same key share one list, so owners "Acme
     * GmbH\nBerlin" and "ACME GMBH" both sit under "acme gmbh".
     */
    private PatriciaTrie<List<License11Node>> indexLicense11ByOwner() {
        PatriciaTrie<List<License11Node>> index = new PatriciaTrie<>();
        LicenseWorkspaceFilter<License11Node> workspaceFilter = new LicenseWorkspaceFilter<>(true);
        Iterator<License11Node> licenses = filterLicense11Nodes(workspaceFilter);
        while (licenses.hasNext()) {
            License11Node license = licenses.next();
            String firstLicenseOwnerLine = firstLicenseOwnerLine(license);
            // The null test covers owner text such as "\n", for which no line is left. The empty
            // test skips licenses whose first line is empty after stripping, so these are never
            // matched.
            if (firstLicenseOwnerLine != null && !StringUtil.isEmpty(firstLicenseOwnerLine)) {
                var licenseOwnerTokens = index.computeIfAbsent(firstLicenseOwnerLine.toLowerCase(Locale.ROOT), t -> new ArrayList<>());
                licenseOwnerTokens.add(license);
            }
        }
        return index;
    }

    /**
     * Unlike the newer index, the key here is the whole owner string lowercased, neither stripped
     * nor cut to its first line, and read access suffices.
     */
    private PatriciaTrie<List<Pre11LicenseNode>> indexPre11ByOwner() {
        PatriciaTrie<List<Pre11LicenseNode>> index = new PatriciaTrie<>();
        Iterator<Pre11LicenseNode> pre11Licenses = filterPre11LicenseNodes();
        while (pre11Licenses.hasNext()) {
            Pre11LicenseNode pre11 = pre11Licenses.next();
            String licenseOwner = pre11.getLicenseOwner();
            if (!StringUtil.isEmpty(licenseOwner)) {
                var licenseOwnerTokens = index.computeIfAbsent(licenseOwner.toLowerCase(Locale.ROOT), t -> new ArrayList<>());
                licenseOwnerTokens.add(pre11);
            }
        }
        return index;
    }

    /**
     * Returns the stripped first line of the owner text, or null when splitting leaves no
     * elements. Java's split drops trailing empty strings, so "\n" gives an empty array while ""
     * gives one empty string.
     */
    @Nullable
    private static String firstLicenseOwnerLine(License11Node license) {
        String[] split = license.getLicenseOwner().stringValue().split("\n");

        return split.length > 0 ? split[0].strip() : null;
    }

    /**
     * Candidates come from every element of the serial-ID index, passed through the given
     * workspace filter.
     */
    private Iterator<License11Node> filterLicense11Nodes(LicenseWorkspaceFilter<License11Node> workspaceFilter) {
        return IteratorUtil.createFilterIterator(
            ModelRoot.current().getIndexManager().getSerialIdToLicenseIndex().getAllElements(),
            workspaceFilter
        );
    }

    /**
     * Chains two filtered index iterators into one sequence that share a single filter instance
     * and thus one permission cache; the elements are typed as the older license class under an
     * unchecked warning.
     */
    @SuppressWarnings("unchecked")
    private Iterator<Pre11LicenseNode> filterPre11LicenseNodes() {
        LicenseWorkspaceFilter<Pre11LicenseNode> workspaceFilter = new LicenseWorkspaceFilter<>(false);
        return new IteratorUtil.MultipleIterator<Pre11LicenseNode>(
            List.of(
                IteratorUtil.createFilterIterator(ModelRoot.current().getIndexManager().getLicenseNodeIndex().getAllElements(), workspaceFilter),
                IteratorUtil.createFilterIterator(ModelRoot.current().getIndexManager().getActivatableLicenseNodeClassIndex().getAllElements(), workspaceFilter)
            )
        );
    }

    /**
     * Ensures that no customer name or alias is assigned to two different customer IDs and vice versa.
     */
    private void checkCustomerAssignments(Collection<String> input) {
        // Two maps hold both directions of the lowercased name-to-ID pairs seen so far, so a
        // conflict is caught whichever side repeats. For example, "Acme;;X" followed by "ACME;;Y"
        // fails on the name, while "Acme;;X" followed by "Other;;X" fails on the ID.
        Map<String, String> companyToId = new HashMap<>();
        Map<String, String> idToCompany = new HashMap<>();

        int i = 0;
        for (var line : input) {
            var csvRow = CustomerCsvRow.parseCsvLine(line, i);

            String customerName = csvRow.customerName.toLowerCase(Locale.ROOT);
            String customerAlias = csvRow.customerAlias.toLowerCase(Locale.ROOT);
            String customerId = csvRow.customerId;

            for (String name : List.of(customerName, customerAlias)) {
                // Blank entries, which can only be an empty alias because the parser rejects blank
                // names, are neither checked nor stored.
                if (!name.isBlank()) {
                    String s = companyToId.get(name);
                    if (s != null && !s.equals(customerId)) {
                        throw new IllegalUserActionException(VarChar.valueOf("The customer '" + name + "' is assigned to two different IDs " + customerId + " and " + s));
                    }
                    s = idToCompany.get(customerId);
                    if (s != null && !s.equals(name)) {
                        throw new IllegalUserActionException(VarChar.valueOf("The customer ID " + customerId + " is assigned to '" + name + "' and '" + s + "'"));
                    }
                }
            }
            // The reverse entry for the ID ends up holding the alias when one is given, because
            // the alias is stored last; later rows with that ID are compared against it.
            companyToId.put(customerName, customerId);
            idToCompany.put(customerId, customerName);
            if (!customerAlias.isBlank()) {
                companyToId.put(customerAlias, customerId);
                idToCompany.put(customerId, customerAlias);
            }
            i += 1;
        }

    }

    /**
     * Admits a license when the current user holds the read or write permission of its tree, and
     * remembers the answer per workspace OID.
     */
    private static final class LicenseWorkspaceFilter<T extends LicenseNode> implements Predicate<T> {

        LicenseWorkspaceFilter(boolean writeAccess) {
            this.writeAccess = writeAccess;
        }

        /**
         * The permission store is taken from the current user once, when the filter is built, so
         * creating a filter with no current user throws a NullPointerException.
         */
        private final UserPermissionStore permissionStore = Objects.requireNonNull(UserModel.currentUser())
                .createPermissionStore();
        /**
         * Only the first license seen in a workspace triggers a permission check; later licenses
         * in that workspace reuse the stored answer.
         */
        private final Map<Long, Boolean> workspaceAccessCache = new HashMap<>();
        private final boolean writeAccess;

        @Override
        public boolean test(T license) {
            Tree tree = license.getTree();
            if (tree == null) {
                // A license with no tree is not filtered out; instead it aborts the whole
                // iteration.
                throw new IllegalStateException("The license's workspace could not be found.");
            } else {
                Permission permission = tree.getPermission(writeAccess);
                return this.workspaceAccessCache.computeIfAbsent(tree.getWorkspaceOID(), l -> permissionStore.grantsPermission(permission));
            }
        }
    }

    /**
     * Holds one parsed input line: a stripped, non-blank name, the alias as given, and a stripped
     * ID that matched the customer ID pattern.
     */
    private static final class CustomerCsvRow {

        private final String customerName;
        private final String customerAlias;
        private final String customerId;

        private CustomerCsvRow(String customerName, String customerAlias, String customerId) {
            this.customerName = customerName;
            this.customerAlias = customerAlias;
            this.customerId = customerId;
        }

        static CustomerCsvRow parseCsvLine(String input, int lineCount) {
            // Split drops trailing empty fields, so "Acme;;" yields one field and is rejected,
            // while "Acme;;" followed by an ID yields three fields with an empty alias. A name
            // containing a semicolon yields too many fields.
            String[] input_split = input.split(";");
            if (input_split.length != 3) {
                throw new IllegalArgumentException("Invalid input data format at line " + lineCount + ": " + input);
            }
            // The ID is checked before the name, so a line that is bad in both reports the ID.
            String customerId = input_split[2].strip();
            if (!LicenseRevision.CUSTOMER_ID_PATTERN.matcher(customerId).matches()) {
                throw new IllegalArgumentException("Invalid customer ID format at line " + lineCount + ": " + customerId);
            }
            String companyName = input_split[0].strip();
            if (companyName.isBlank()) {
                throw new IllegalArgumentException("Empty customer name for customer ID " + customerId + " at line " + lineCount);
            }
            // Unlike the name and the ID, the alias is stored without stripping.
            return new CustomerCsvRow(companyName, input_split[1], customerId);
        }

        <E extends LicenseNode> List<E> matchingLicenses(PatriciaTrie<List<E>> trie) {
            // Collects every indexed license whose key starts with the lowercased name, then every
            // one whose key starts with the alias. For example, the name "Acme" finds keys "acme"
            // and "acme labs" but not "the acme"; a license reached through both name and alias is
            // added twice.
            List<E> nodes = new ArrayList<>();
            trie.prefixMap(customerName.toLowerCase(Locale.ROOT)).values().stream().flatMap(List::stream).forEach(nodes::add);
            if (customerAlias != null && !customerAlias.isBlank()) {
                trie.prefixMap(customerAlias.toLowerCase(Locale.ROOT)).values().stream().flatMap(List::stream).forEach(nodes::add);
            }
            return nodes;
        }
    }

    /**
     * Holds the bulk update's seven-column table and its counters; the caller reads the report
     * field directly after logSummary.
     */
    private static final class BulkUpdateReport {

        /**
         * The report field's initializer runs before this constructor body even though it is
         * declared further down, so columns can be added here.
         */
        BulkUpdateReport(int csvLineCount) {
            this.csvLineCount = csvLineCount;

            report.addLeftColumn(UIText.DE("Name"));
            report.addLeftColumn(UIText.DE("Kunden-ID"));
            report.addLeftColumn(UIText.DE("Zuordnung"));
            report.addLeftColumn(UIText.DE("Lizenznehmer"));
            report.addLeftColumn(UIText.DE("Lizenz"));
            report.addLeftColumn(UIText.DE("Seriennummer"));
            report.addLeftColumn(UIText.DE("Arbeitsbereich"));
        }

        /**
         * After a complete run, matched plus unmatched lines equals the incoming count, and new
         * plus same IDs equals the newer licenses matched.
         */
        void logSummary() {
            Logger.info(TextBlock.valueOf("Executed the customer ID bulk update with the following result:" +
                "\n\n" +
                "  - numbers of incoming CSV lines: " + csvLineCount + "\n" +
                "  - matched CSV lines: " + matchedCsvLineCount + "\n" +
                "  - not matched CSV lines: " + unmatchedCsvLineCount + "\n" +
                "  - matched customer IDs for Acme 11 LTS licenses and set a new customer ID: " + newCustomerIdCount + "\n" +
                "  - matched customer IDs but already up-to-date customer ID for Acme 11 LTS licenses: " + sameCustomerIdCount + "\n" +
                "  - matched Acme 11 LTS licenses in total: " + matchedLicense11Count + "\n" +
                "  - matched pre Acme 11 LTS licenses in total: " + matchedPre11Count
            ));
        }

        void countMatchedCsvLine() {
            matchedCsvLineCount += 1;
        }

        /**
         * The comparison uses the license's value before the caller sets it, so a license with a
         * NIL ID counts as new.
         */
        void addLicense11Row(CustomerCsvRow csvRow, License11Node licenseNode) {
            matchedLicense11Count += 1;

            SimpleTableReport.Row row = report.addRow();
            row.addValue(csvRow.customerName);
            row.addValue(csvRow.customerId);
            if (licenseNode.getCustomerId().stringValue().equals(csvRow.customerId)) {
                sameCustomerIdCount += 1;
                row.addValue("MATCHED_SAME_CUSTOMER_ID", Symbol.OK_16, null);
            } else {
                newCustomerIdCount += 1;
                row.addValue("MATCHED_NEW_CUSTOMER_ID_ASSIGNED", Symbol.OK_16, null);
            }
            row.addValue(firstLicenseOwnerLine(licenseNode));
            row.addValue(licenseNode.getName(), licenseNode.getSymbol(), InternalURL.create(licenseNode.getObjectID()).toInternalForm(false), true);
            row.addValue(licenseNode.getSerialID());
            row.addValue(Objects.requireNonNull(licenseNode.getTree()).getName());
        }

        void addUnmatchedRow(CustomerCsvRow csvRow) {
            unmatchedCsvLineCount += 1;
            SimpleTableReport.Row row = report.addRow();
            row.addValue(csvRow.customerName);
            row.addValue(csvRow.customerId);
            // The four nulls pad the row to the seven header columns.
            row.addValue("NOT_MATCHED", Symbol.ERROR_16, null);
            row.addValue(null);
            row.addValue(null);
            row.addValue(null);
            row.addValue(null);
        }

        /**
         * Older licenses get a warning status and their full owner text, as no customer ID is ever
         * set on them.
         */
        void addPre11Row(CustomerCsvRow csvRow, Pre11LicenseNode pre11Node) {
            matchedPre11Count += 1;
            SimpleTableReport.Row row = report.addRow();
            row.addValue(csvRow.customerName);
            row.addValue(csvRow.customerId);
            row.addValue("MATCHED_BUT_OLD_LICENSE", Symbol.WARNING_16, null);
            row.addValue(pre11Node.getLicenseOwner());
            row.addValue(pre11Node.getName(), pre11Node.getSymbol(), InternalURL.create(pre11Node.getObjectID()).toInternalForm(false), true);
            row.addValue(pre11Node.getSerialID());
            row.addValue(Objects.requireNonNull(pre11Node.getTree()).getName());
        }

        /**
         * Holds the number of input lines, fixed at construction.
         */
        private final int csvLineCount;

        private int matchedCsvLineCount = 0;

        private int matchedLicense11Count = 0;

        private int matchedPre11Count = 0;

        private int newCustomerIdCount = 0;

        private int sameCustomerIdCount = 0;

        private int unmatchedCsvLineCount = 0;

        /**
         * Filled by the add methods and returned to the caller of the bulk update.
         */
        private final SimpleTableReport report = new SimpleTableReport();
    }

}
