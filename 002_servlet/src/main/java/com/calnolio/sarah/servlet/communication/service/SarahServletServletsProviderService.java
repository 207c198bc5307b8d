/*
 * Builds a lookup table that pairs a numeric key for each shared servlet interface with a factory
 * for its server-side implementation. getAccessCreators gets each key by passing the interface's
 * Class object to getServletKey. It stores a constructor reference as the AccessCreator value, so
 * no servlet instance exists until a caller invokes that creator. The interfaces come from the
 * shared packages, while the implementations come both from the server framework's plain servlet
 * packages and from this module's imdb, plain and model packages. The class holds no fields, so
 * each call works only on its own local map and shares no state with other calls.
 */
package com.calnolio.sarah.servlet.communication.service;

import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.server.communication.servlet.plain.AuthenticationServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.DownloadStreamingPlainServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.GeneralSessionPlainServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.RDBMSExportPlainServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.admin.FileManagerServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.admin.TaskManagementPlainServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.AttributeValueServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.CorporateDesignServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.CreateLicensedDOMNodeServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.DefaultIdentifiableServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.DelayedExecutionServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.DeviantYearServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.FileNode2ServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.FileUploadWithoutLockServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.FolderServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.HTMLEditorServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.HelpManagerPlainServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.LockServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.MailServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.MediaDocumentServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.MiscServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.MultidimensionalTreeServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.NavigationPointServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.NodeServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.OperationProtocolServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.PanelDataDataServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.ReportServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.ResourceServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.SarahAttributeModelServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.SearchServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.SectionClassServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.SessionServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.TreeManagerPanelServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.TreeServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.ViewConfigurationServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.app.AppsServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.app.YouniversalAppsServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.changeevent.ChangeEventPanelServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.report.ReportManagerServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.AutomaticTaskMarkerServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskNodeServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskProjectPanelServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskableManagerServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TasksOfUsersModelPanelServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.user.UserPermissionChangeServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.user.UserServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.workspace.WorkspaceManagerServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.workspace.WorkspacePanelPermissionServletImpl;
import com.calnolio.sarah.servlet.communication.plain.LicensePlainServletImpl;
import com.calnolio.sarah.servlet.communication.plain.UserPlainServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.AdminAuthenticationServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.AdminChangeEventServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.AdminFolderServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.AdminMiscServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.AdminUserServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.IMDBPanelPlainServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.MemoryPlainServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.ReorganizeModelFilesServletImpl;
import com.calnolio.sarah.servlet.model.autoexecute.AutoExecutionContextServletImpl;
import com.calnolio.sarah.servlet.model.license.License11ServletImpl;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.AttributeValueServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.AuthenticationServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.AutoExecutionContextServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.AutomaticTaskMarkerServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.ChangeEventPanelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.CorporateDesignServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.CreateLicensedDOMNodeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.DefaultIdentifiableServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.DelayedExecutionServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.DeviantYearServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileNode2Servlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileUploadWithoutLockServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.FolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.HTMLEditorServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.HelpManagerPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.License11Servlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MailServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MediaDocumentServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MultidimensionalTreeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.NavigationPointServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.NodeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.OperationProtocolServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.PanelDataServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.ReportManagerServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.ReportServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.ResourceServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahAttributeModelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.SearchServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.SectionClassServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.SessionServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskProjectPanelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskableManagerServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TasksOfUsersModelPanelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeManagerPanelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.ViewConfigurationServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.WorkspacePanelPermissionServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.YouniversalAppsServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminAuthenticationServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminMiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.ReorganizeModelFilesServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.workspace.WorkspaceManagerServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.DownloadStreamingPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.LicensePlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.RDBMSExportPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.UserPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminChangeEventServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.FileManagerServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.MemoryPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.datamodel.user.UserPermissionChangeServlet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Implements ServletsProviderService by supplying the whole registration table in one method; a
 * servlet becomes reachable through this provider only by having a put line below that pairs its
 * interface key with a creator.
 */
public class SarahServletServletsProviderService implements ServletsProviderService {
    /**
     * Returns a newly built HashMap on every call and never null, since the only return hands back
     * the map created locally. Nothing is cached between calls, so a caller that adds or removes
     * entries changes only its own copy and later calls still see the full table.
     */
    @NotNull
    public Map<Integer, AccessCreator<ServerServlet>> getAccessCreators() {
        // A HashMap keeps no insertion order, so the order of the put calls below does not decide
        // iteration order. Order matters only if two interfaces produce the same key: the later
        // put then replaces the earlier creator without any error or warning.
        Map<Integer, AccessCreator<ServerServlet>> map = new HashMap<Integer, AccessCreator<ServerServlet>>();
        // Each entry pairs a key derived from the interface class with a constructor reference.
        // The compiler accepts IMDBPanelPlainServletImpl::new only if that class has a constructor
        // matching AccessCreator's single abstract method and yields something assignable to
        // ServerServlet. A constructor change in an implementation therefore fails at build time
        // instead of at lookup.
        map.put(getServletKey(IMDBPanelPlainServlet.class), IMDBPanelPlainServletImpl::new);
        map.put(getServletKey(LicensePlainServlet.class), LicensePlainServletImpl::new);
        // NodeServlet and most other imdb interfaces are bound to implementations from this
        // module's imdb servlet package. IMDBPanelPlainServlet and LicensePlainServlet above use
        // implementations from this module's plain packages instead.
        map.put(getServletKey(NodeServlet.class), NodeServletImpl::new);
        map.put(getServletKey(ReportManagerServlet.class), ReportManagerServletImpl::new);
        map.put(getServletKey(CreateLicensedDOMNodeServlet.class), CreateLicensedDOMNodeServletImpl::new);
        map.put(getServletKey(MemoryPlainServlet.class), MemoryPlainServletImpl::new);
        // The key comes from PanelDataServlet while the creator builds PanelDataDataServletImpl. A
        // lookup by that interface's key yields this implementation, so renaming either side must
        // keep the two paired on this line.
        map.put(getServletKey(PanelDataServlet.class), PanelDataDataServletImpl::new);
        map.put(getServletKey(ReportServlet.class), ReportServletImpl::new);
        map.put(getServletKey(AutomaticTaskMarkerServlet.class), AutomaticTaskMarkerServletImpl::new);
        map.put(getServletKey(TaskProjectPanelServlet.class), TaskProjectPanelServletImpl::new);
        map.put(getServletKey(TasksOfUsersModelPanelServlet.class), TasksOfUsersModelPanelServletImpl::new);
        map.put(getServletKey(TreeManagerPanelServlet.class), TreeManagerPanelServletImpl::new);
        // RDBMSExportPlainServletImpl comes from the server framework's plain servlet package, not
        // from this module. The table mixes implementations from both code bases under the shared
        // interfaces, and seven of its creators come from the server framework.
        map.put(getServletKey(RDBMSExportPlainServlet.class), RDBMSExportPlainServletImpl::new);
        map.put(getServletKey(ChangeEventPanelServlet.class), ChangeEventPanelServletImpl::new);
        map.put(getServletKey(CorporateDesignServlet.class), CorporateDesignServletImpl::new);
        // AutoExecutionContextServletImpl comes from this module's model.autoexecute package
        // rather than from a servlet package, while its interface is imported from the shared imdb
        // servlet package like most others.
        map.put(getServletKey(AutoExecutionContextServlet.class), AutoExecutionContextServletImpl::new);
        map.put(getServletKey(WorkspaceManagerServlet.class), WorkspaceManagerServletImpl::new);
        map.put(getServletKey(FileNode2Servlet.class), FileNode2ServletImpl::new);
        map.put(getServletKey(MediaDocumentServlet.class), MediaDocumentServletImpl::new);
        map.put(getServletKey(ViewConfigurationServlet.class), ViewConfigurationServletImpl::new);
        map.put(getServletKey(MiscServlet.class), MiscServletImpl::new);
        map.put(getServletKey(SearchServlet.class), SearchServletImpl::new);
        map.put(getServletKey(TreeServlet.class), TreeServletImpl::new);
        map.put(getServletKey(LockServlet.class), LockServletImpl::new);
        map.put(getServletKey(SectionClassServlet.class), SectionClassServletImpl::new);
        // FileUploadWithoutLockServlet and LockServlet above are registered as independent
        // entries, and the table records no link between them.
        map.put(getServletKey(FileUploadWithoutLockServlet.class), FileUploadWithoutLockServletImpl::new);
        map.put(getServletKey(TaskableManagerServlet.class), TaskableManagerServletImpl::new);
        map.put(getServletKey(UserServlet.class), UserServletImpl::new);
        // UserServlet and UserPlainServlet are separate interfaces, so each gets its own key and
        // its own creator, and replacing one implementation leaves the other entry untouched.
        map.put(getServletKey(UserPlainServlet.class), UserPlainServletImpl::new);
        map.put(getServletKey(MailServlet.class), MailServletImpl::new);
        // AdminAuthenticationServlet and AuthenticationServlet get separate entries. The admin
        // variant is implemented in this module's plain.admin package, while
        // AuthenticationServletImpl on the next line comes from the server framework's plain
        // package.
        map.put(getServletKey(AdminAuthenticationServlet.class), AdminAuthenticationServletImpl::new);
        map.put(getServletKey(AuthenticationServlet.class), AuthenticationServletImpl::new);
        // HelpManagerPlainServlet is imported from the shared imdb package despite its name, and
        // its implementation likewise comes from this module's imdb servlet package, not from a
        // plain one.
        map.put(getServletKey(HelpManagerPlainServlet.class), HelpManagerPlainServletImpl::new);
        map.put(getServletKey(TaskManagementPlainServlet.class), TaskManagementPlainServletImpl::new);
        map.put(getServletKey(MultidimensionalTreeServlet.class), MultidimensionalTreeServletImpl::new);
        map.put(getServletKey(ResourceServlet.class), ResourceServletImpl::new);
        map.put(getServletKey(NavigationPointServlet.class), NavigationPointServletImpl::new);
        map.put(getServletKey(DeviantYearServlet.class), DeviantYearServletImpl::new);
        map.put(getServletKey(TaskNodeServlet.class), TaskNodeServletImpl::new);
        map.put(getServletKey(AttributeValueServlet.class), AttributeValueServletImpl::new);
        map.put(getServletKey(HTMLEditorServlet.class), HTMLEditorServletImpl::new);
        map.put(getServletKey(ReorganizeModelFilesServlet.class), ReorganizeModelFilesServletImpl::new);
        map.put(getServletKey(OperationProtocolServlet.class), OperationProtocolServletImpl::new);
        // UserPermissionChangeServlet is the one interface imported from the shared datamodel.user
        // package instead of a communication servlet package. Its key is still derived the same
        // way through getServletKey.
        map.put(getServletKey(UserPermissionChangeServlet.class), UserPermissionChangeServletImpl::new);
        // License11ServletImpl comes from this module's model.license package. Together with
        // AutoExecutionContextServletImpl, it is one of the two implementations that live outside
        // a communication package.
        map.put(getServletKey(License11Servlet.class), License11ServletImpl::new);
        map.put(getServletKey(AdminChangeEventServlet.class), AdminChangeEventServletImpl::new);
        map.put(getServletKey(FileManagerServlet.class), FileManagerServletImpl::new);
        map.put(getServletKey(DelayedExecutionServlet.class), DelayedExecutionServletImpl::new);
        map.put(getServletKey(AdminUserServlet.class), AdminUserServletImpl::new);
        map.put(getServletKey(AdminFolderServlet.class), AdminFolderServletImpl::new);
        map.put(getServletKey(AdminMiscServlet.class), AdminMiscServletImpl::new);
        // YouniversalAppsServlet and AppsServlet get distinct entries, both implemented in this
        // module's imdb app package.
        map.put(getServletKey(YouniversalAppsServlet.class), YouniversalAppsServletImpl::new);
        map.put(getServletKey(AppsServlet.class), AppsServletImpl::new);
        map.put(getServletKey(GeneralSessionPlainServlet.class), GeneralSessionPlainServletImpl::new);
        map.put(getServletKey(SessionServlet.class), SessionServletImpl::new);
        // DownloadStreamingPlainServletImpl and GeneralSessionPlainServletImpl above come from the
        // server framework. AdminSessionPlainServletImpl below, FileManagerServletImpl and
        // TaskManagementPlainServletImpl come from there too.
        map.put(getServletKey(DownloadStreamingPlainServlet.class), DownloadStreamingPlainServletImpl::new);
        map.put(getServletKey(AdminSessionPlainServlet.class), AdminSessionPlainServletImpl::new);
        map.put(getServletKey(DefaultIdentifiableServlet.class), DefaultIdentifiableServletImpl::new);
        map.put(getServletKey(FolderServlet.class), FolderServletImpl::new);
        map.put(getServletKey(WorkspacePanelPermissionServlet.class), WorkspacePanelPermissionServletImpl::new);
        // Last of the 61 put calls. The map holds 61 entries only if getServletKey gives every
        // interface a different value; any shared value leaves fewer entries, and the one put last
        // wins.
        map.put(getServletKey(SarahAttributeModelServlet.class), SarahAttributeModelServletImpl::new);

        // The map is returned as built, with no copy or unmodifiable wrapper, so any change a
        // caller makes stays in that caller's instance and does not reach later calls.
        return map;
    }
}
