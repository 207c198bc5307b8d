/*
 * Supplies a server-built media document for one tree node, in a normal and a print variant, plus
 * a title and an internal link URL for it. The title comes from a pluggable DocumentTitleProvider,
 * and the default one formats the node's name with the document locale. Both document getters call
 * MiscServlet with the node's object ID and the document locale key. On a ServerAccessException
 * they show the error in the stored UI context and return null, so callers must handle a null
 * document.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.doc.MediaDocumentForPrintProvider;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class CreateBookDocumentSource extends DefaultSarahMediaDocumentSource implements MediaDocumentForPrintProvider {
  private final UIContext context;
  private final TreeDataNode treeDataNode;
  private final UILocale documentLocale;
  private final DocumentTitleProvider titleProvider;
  
  /**
   * Strategy for the title string; getMediaDocumentTitle wraps whatever it returns with
   * Text.safeValueOf.
   */
  public static interface DocumentTitleProvider {
    public String getDocumentTitle(UIContext uiContext, TreeDataNode treeDataNode, UILocale documentLocale);
  }

  public static class DefaultDocumentTitleProvider implements DocumentTitleProvider {
    @Override
    public String getDocumentTitle(UIContext uiContext, TreeDataNode treeDataNode, UILocale documentLocale) {
      // Uses the data format context of the document locale, so the title follows the language the
      // document is built in rather than the UI language.
      return DisplayDataFormatContextManager
              .toDisplayString(treeDataNode.getNameData(), documentLocale.getDataFormatContext());
    }
  }
  
  public CreateBookDocumentSource(UIContext uiContext, TreeDataNode treeDataNode, UILocale documentLocale, DocumentTitleProvider titleProvider) {
    this.context=uiContext;
    this.treeDataNode=treeDataNode;
    this.documentLocale=documentLocale;
    this.titleProvider=titleProvider;
  }
  
  @Override
  public String getMediaDocumentURL() {
    // The link identifies the node only by its object ID; the locale plays no part in it.
    return InternalURL.create(treeDataNode.getObjectID()).toString();
  }
  
  @Override
  public @NotNull Data getMediaDocumentTitle() {
    return Text.safeValueOf(titleProvider.getDocumentTitle(context, treeDataNode, documentLocale));
  }
  
  @Override
  public MediaDocument getMediaDocument() {
    try {
      return ServletAccess.get(MiscServlet.class).executeReadingCreateBook(treeDataNode.getObjectID(), documentLocale.getKey());
    } catch (ServerAccessException e) {
      // The error is reported to the user here and null is returned instead of rethrowing.
      ServerAccessUIUtil.showErrorMessage(context, e);
      return null;
    }
  }

  @Override
  public MediaDocument getMediaDocumentForPrinting() {
    try {
      // Same arguments as getMediaDocument, but a separate servlet call that yields the print
      // layout.
      return ServletAccess.get(MiscServlet.class).executeReadingCreateBookForPrinting(treeDataNode.getObjectID(), documentLocale.getKey());
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(context, e);
      return null;
    }
  }
  
}
