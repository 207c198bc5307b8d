/*
 * Shows a development-only dialog with three detail tabs for one module: transaction status, model
 * status and class statistics. showDialog first makes sure a development service exists, then
 * creates the instance, whose constructor sets up the tab manager, lays it out in a panel and
 * activates it. The panel becomes the content of an OK dialog, and both ways of closing it
 * deactivate the tab manager, which balances the activation done in the constructor.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Optional;

import ln.base_data.text.Text;
import ln.imdb.module.ModuleKey;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.Nullable;

final class DebugDialog {

    public static void showDialog(final UIContext uiContext, final DPSectionModel model, final ModuleKey moduleKey,
            @Nullable final String error) {

        final Optional<DevelopmentService> maybeSvc = DevelopmentService.get();

        // Outside a development environment no service is present and the call throws, so callers
        // must only reach this in development mode.
        if (maybeSvc.isEmpty()) {
            throw new IllegalStateException("only in dev mode");
        }
        final DevelopmentService svc = maybeSvc.get();

        final DebugDialog dialog = new DebugDialog(model, moduleKey, svc);
        final OKCancelDialogBuilder builder = OKCancelDialogBuilder.forOKCancel(uiContext).owner(uiContext.getXWindow());
        final String moduleName = moduleKey.toString();
        // Example: module "M" with error "timeout" gives the title "DEBUG - M (timeout)"; a null
        // error leaves only "DEBUG - M".
        final String errorSuffix = error == null ? "" : " (" + error + ")";

        builder.title(Text.safeValueOf("DEBUG - " + moduleName + errorSuffix)).content(dialog.panel)
                .cancelButtonHidden().minimumSize(1024, 600).onCommit(run -> {
                    // The given runnable runs first, then the tabs are deactivated; commit and
                    // cancel do the same so that every way of closing ends the activation.
                    run.run();
                    dialog.tabManager.deactivate();
                }).onCancel(run -> {
                    run.run();
                    dialog.tabManager.deactivate();
                }).create().show();

    }

    private final DPSectionTabManager tabManager;
    private final LNPanel panel = new LNPanel();

    private DebugDialog(final DPSectionModel model, final ModuleKey moduleKey, final DevelopmentService svc) {
        // Only the transaction status tab receives the development service; the other two tabs
        // need just the model and the module key.
        tabManager = new DPSectionTabManager(
                new DatabaseTransactionStatusTab(model, moduleKey, svc),
                new DPSectionTab[] {
                        new ModelStatusSectionTab(model, moduleKey), new ClassStatisticsTab(model, moduleKey) });

        // The section and its UI are initialized before getUIComponent is placed in the layout,
        // and activation comes last, once the component is in the panel.
        tabManager.initDPSection(null);
        tabManager.initUI();

        final FormLayout l = FormLayout.createEmbeddedDefault(panel);
        l.add(0, 0, tabManager.getUIComponent(), FormAlignment.BOTH_FILL);
        // Column 0 and row 0 take any extra space, so the tabs grow with the dialog.
        l.addColumnToFillIfSpaceAvailable(0);
        l.addRowToFillIfSpaceAvailable(0);

        tabManager.activate();
    }

}
