package com.calnolio.sarah.client.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * A section model commits the text typed into an editor of its document, as a text document, a welcome page or a
 * description does on Speichern.
 */
class PanelModelSarahMediaDocumentSourceTest {

    @Test
    void theTypedTextIsInTheModelWhenTheModelWritesIt() {
        Object[] written = new Object[1];
        AbstractDPSectionModel model = new AbstractDPSectionModel() {
            @Override
            protected boolean doCommitChanges() {
                written[0] = get("mediaDocument");
                return true;
            }
        };
        model.setContext((DetailPanelContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DetailPanelContext.class},
                (proxy, method, args) -> null));
        model.set("mediaDocument", MediaDocument.fromString("Alt", false));
        PanelModelSarahMediaDocumentSource source = new PanelModelSarahMediaDocumentSource("mediaDocument", "name");
        source.activate(model);

        MediaDocument typed = MediaDocument.fromString("Getippt", false);
        source.changedByEditor(new MediaDocumentSource.EditorCallback() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public MediaDocument createMediaDocument() {
                return typed;
            }
        });
        assertTrue(model.propHasChanged().isTrue());
        assertTrue(model.commitChanges());
        assertSame(typed, written[0]);
        // after the commit the editor's text counts as saved
        assertFalse(source.isChangedByEditor());
    }
}
