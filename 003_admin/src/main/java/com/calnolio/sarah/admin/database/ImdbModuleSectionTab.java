/*
 * Shows the section model's module report in one table and acts on hyperlinks clicked in it. The
 * constructor registers handleHyperlink with the viewer, and initDPSection binds the viewer to the
 * key "moduleReport". Each link is sorted by its prefix: "Debug/" links open the debug dialog for
 * the module whose number follows. Links starting with "res" are opened against the server's HTTP
 * host, and any other link is opened as an external URL. Unlike the database info tabs it has no
 * info text view, and activation and deactivation do nothing.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.ExternalNavigationPointFactory;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.net.MalformedURLException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

/**
 * A tab which gives info about the modules contained in the module structure.
 */
class ImdbModuleSectionTab extends DPSectionTab
{
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
    /**
     * Kept from the constructor, because the link handlers need its context for navigation,
     * dialogs and the current explorer node.
     */
    private final DPSectionModel sectionModel;

    ImdbModuleSectionTab(DPSectionModel sectionModel)
    {
        super(UIText.DE("IMDB-Module"));
        this.sectionModel = sectionModel;
        reportViewer.setHyperlinkHandler(this::handleHyperlink);
    }

    @Override
    public void setUsable(boolean usable) 
    { 
        // Passes false to the superclass whatever argument is given.
        super.setUsable(false); 
    }
    
    @Override
    protected void initDPSection(DPSection p) 
    { 
        this.reportViewer.setModelAndKey(p.getDPSectionModel(), "moduleReport");
    }

    @Override
    protected void activate()
    {
    }
    
    @Override
    protected void deactivate()
    {
    }
    
    @Override
    protected void initUI() 
    {
        add(0, 0, reportViewer, FormPanel.BOTH_FILL);
        addColToFillIfSpaceAvailable(0);
        addRowToFillIfSpaceAvailable(0);
    }
    
    private void handleHyperlink(String url) 
    {        
        // For example "Debug/12" opens the dialog for module 12; the "Debug/" test runs first, so
        // such a link is never treated as a resource link.
        if(url.startsWith("Debug/")) openModuleDialog(url.substring("Debug/".length()));
        else if(url.startsWith("res"))navigateToResource(url);
        else navigateToUrl(url);
    }

    private void navigateToResource(String url) 
    {
        // Gets the bridge inside a privileged action, then joins the host URL, a slash and the
        // link, so "res/a" becomes the host URL followed by "/res/a".
        SarahAccessBridge access = AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)SarahAccessBridge::getInstance);
        String resourceUrl = access.getVirtualSocket().getHttpHost().getURL() + "/";
        resourceUrl += url;
    
        try {
            sectionModel.getContext().navigateTo(ExternalNavigationPointFactory.createExternalNavigationPoint(Name.valueOf("res"), resourceUrl));
        }
        catch (MalformedURLException e) {
            // A malformed resource URL is reported in an error dialog titled with this tab's
            // title.
            LNExceptionDialogCreator.newDialog(sectionModel.getContext())
                     .withTitle(getTitle())
                     .withMessage(LNException.getMessageDataFrom(e))
                     .withThrowable(e)
                     .show();
        }
    }        
    
    private void openModuleDialog(String id) 
    {                  
        // The model key comes from the currently selected explorer node, so that node must be a
        // TreeDataNode holding a ModelKey under "defaultUserObject"; an id that is not a number
        // makes parseInt throw NumberFormatException.
        ModelKey modelKey = (ModelKey) ((TreeDataNode) sectionModel.getContext().getCurrentExplorerNode()).getUserObject("defaultUserObject");
        Int32 moduleId = Int32.valueOf(Integer.parseInt(id));

        DebugDialog.showDialog(sectionModel.getContext(), sectionModel, new ModuleKey(modelKey, moduleId), null);            
    }

    private void navigateToUrl(String url) 
    {
        try {
            // The whole URL serves as both the navigation point's name and its target; a malformed
            // URL is only logged, with no message to the user.
            AbstractExternalNavigationPoint externalNavigationPoint = ExternalNavigationPointFactory.createExternalNavigationPoint(Name.safeValueOf(url), url);           
            sectionModel.getContext().navigateTo(externalNavigationPoint);
        }catch (MalformedURLException e) {
            Logger.fatal(e);
        }
    }
}
