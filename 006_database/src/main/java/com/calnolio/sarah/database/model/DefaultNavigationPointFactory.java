/*
 * Turns internal URLs into navigation points by looking up the identifiable behind the URL's
 * object id. It also builds a German MediaDocument that describes where a navigation point leads.
 * getDescription picks one of four cases. An external link shows its URL and says whether it opens
 * in the desktop application or in the browser. A positive object id shows the element's name, OID
 * and simple class name, and for tree nodes also the workspace and the full path. A negative
 * object id or a section shows the point's own name and class. Anything else gets a warning
 * paragraph. The protected helpers build the name, class and OID strings, so subclasses can change
 * how they look.
 */
package com.calnolio.sarah.database.model;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationPointFactory;
import com.calnolio.lisa.applicationframe.navigation.SectionNavigationPoint;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.util.HierarchyElement;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

public class DefaultNavigationPointFactory implements NavigationPointFactory {

    @Override
    public InternalNavigationPoint toInternalNavigationPoint(InternalURL url) throws NavigationException {
        // An object id of zero or less is reported as not found, without any lookup.
        if (url.getObjectID() > 0) {
            try {
                Identifiable i = IdentifiableManager.current().getIdentifiable(url.getObjectID());
                if (i instanceof Navigatable) {
                    Navigatable n = (Navigatable) i;
                    return n.createNavigationPoint();
                } else {
                    // The object exists but cannot be navigated to, so the URL is reported as
                    // invalid rather than as not found.
                    throw NavigationException.invalid(url.toString());
                }
            } catch (IdentifiableNotFoundException e) {
                throw NavigationException.invalidNotFound(url.toString());
            }
        } else {
            throw NavigationException.invalidNotFound(url.toString());
        }
    }

    public MediaDocument getDescription(NavigationPoint np) {
        MediaDocument doc = new MediaDocument();
        // Casting to Object lets this instanceof check compile however NavigationPoint and the
        // external type are related; the same is done for SectionNavigationPoint below.
        if ((Object) np instanceof AbstractExternalNavigationPoint) {
            AbstractExternalNavigationPoint aenp = (AbstractExternalNavigationPoint) (Object) np;
            UIText desc = UIText.textDE("Diese Verknüpfung zeigt auf die externe URL <c_strong>%1</c_strong>.")
                    .param("%1", Text.safeValueOf(aenp.toExternalForm())).build();
            PhraseTokenizer tokenizer = new PhraseTokenizer((Data) desc);
            doc.newParagraph().fill(tokenizer);
            // The second paragraph depends on whether the external form uses the internal
            // protocol: such links open in the desktop application, all others in the browser.
            if (InternalURL.containsInternalProtocol(aenp.toExternalForm())) {
                doc.newParagraph().addContent(
                        new TextContent((Data) UIText.DE("Diese URL wird nach Aktivierung des Links "
                                        + "im Acme Desktop geöffnet.")));
            } else {
                doc.newParagraph().addContent(
                        new TextContent(
                                (Data) UIText.DE("Diese URL wird nach Aktivierung des Links im Browser geöffnet.")));
            }
        } else if (np instanceof ObjectIDNavigationPoint && ((ObjectIDNavigationPoint) np).getObjectID() > 0) {
            // Unlike toInternalNavigationPoint, no checked not-found exception is caught here; a
            // failed lookup ends the whole description with an exception.
            Identifiable ident = IdentifiableManager.current().getIdentifiableThrowRuntimeException(
                    ((ObjectIDNavigationPoint) np).getObjectID());
            Name name = Name.safeValueOf(getName(ident, UILocaleManager.getTranslationService()));
            Text oid = Text.safeValueOf(getOID(ident));
            Text className = Text.safeValueOf(getClassName(ident));
            if (ident instanceof Node) {
                Node node = (Node) ident;
                Tree tree = node.getTree();
                UIText desc = UIText
                        .textDE("Diese Verknüpfung zeigt auf das Element <c_strong>%1</c_strong> im "
                                + "Arbeitsbereich <c_strong>%2</c_strong> (OID: <c_strong>%3</c_strong>, Class: "
                                + "<c_strong>%4</c_strong>).").param("%1", (Data) name)
                        .param("%2", tree == null ? (Data) Name.NIL : tree.getNameData()).param("%3", (Data) oid)
                        .param("%4", (Data) className).build();
                PhraseTokenizer tokenizer = new PhraseTokenizer((Data) desc);
                doc.newParagraph().fill(tokenizer);
                doc.newParagraph("p_headline_paragraph").addContent(
                        new TextContent((Data) UIText.DE("Der vollständige Pfad lautet:")));
                ListBulletBlock lb = null;
                // Each path element gets its own one-bullet list, placed inside the previous
                // element's bullet, so every step is indented one level deeper. Example: for the
                // path elements A, B, C the result is doc > list(A > list(B > list(C))), in the
                // order getPathToRoot returns them.
                for (HierarchyElement he : node.getPathToRoot()) {
                    ListBulletBlock newLb = new ListBulletBlock(new ParagraphBlock(new TextContent(getName(he,
                            UILocaleManager.getTranslationService()), "c_strong")));
                    ListBlock listBlock = new ListBlock(false);
                    listBlock.addBullet(newLb);
                    // Nur im 1. Schleifendurchlauf ist lb noch null, zu diesem
                    // Zeitpunkt wird der Block einfach dem doc hinzugefügt.
                    if (lb == null) {
                        doc.addBlock(listBlock);
                    } else {
                        lb.addBlock(listBlock);
                    }
                    // The new bullet becomes the parent for the next element's list.
                    lb = newLb;
                }
            } else {
                UIText desc = UIText
                        .textDE("Diese Verknüpfung zeigt auf das Element <c_strong>%1</c_strong> "
                                + "(OID: <c_strong>%2</c_strong>, Class: <c_strong>%3</c_strong>).")
                        .param("%1", (Data) name).param("%2", (Data) oid).param("%3", (Data) className).build();
                PhraseTokenizer tokenizer = new PhraseTokenizer((Data) desc);
                doc.newParagraph().fill(tokenizer);
            }
        } else if (np instanceof ObjectIDNavigationPoint && ((ObjectIDNavigationPoint) np).getObjectID() < 0
                || (Object) np instanceof SectionNavigationPoint) {
            UIText desc = UIText
                    .textDE("Diese Verknüpfung zeigt auf das Element <c_strong>%1</c_strong> "
                            + "(Class: <c_strong>%2</c_strong>).").param("%1", (Data) np.getName())
                    .param("%2", Text.safeValueOf(np.getClass().getSimpleName())).build();
            PhraseTokenizer tokenizer = new PhraseTokenizer((Data) desc);
            doc.newParagraph().fill(tokenizer);
        } else {
            // Fallback for any other kind of navigation point, and for an object id of 0; styled
            // with the warning class.
            doc.newParagraph().addContent(
                    new TextContent((Data) UIText.DE("Keine Beschreibung verfügbar"), "c_warning"));
        }
        return doc;
    }

    protected String getName(Identifiable ele, UITranslationService t) {
        // The name data is turned into text with the format context of the given translation
        // service.
        return DisplayDataFormatContextManager.toDisplayString(ele.getNameData(), t.getDataFormatContext());
    }

    protected String getClassName(Identifiable ele) {
        String className = ele.getClass().getName();
        // Keeps the text after the last dot: "a.b.Folder" gives "Folder", a nested class keeps its
        // "$" ("Outer$Inner"), and a class with no package gives index -1, so the full name is
        // used.
        int index = className.lastIndexOf('.');
        return className.substring(index + 1);
    }

    protected String getOID(Identifiable ele) {
        return Long.toString(ele.getObjectID());
    }
}
