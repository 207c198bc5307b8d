/*
 * Binds a media document source to a detail panel section model. While activated, it copies the
 * model's document and title properties into the source and writes the edited document back on
 * commit. activate registers this object as listener for the two keys and loads their current
 * values. deactivate removes those listeners and clears the model, so propertyChange,
 * changedByEditor and handlePrepareCommit rely on being called between the two. The committing
 * flag keeps the commit write-back from coming back as a document reload.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.context.EDSContext;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.text.Text;

/**
 * A {@link DefaultSarahMediaDocumentSource} that listens to a {@link DPSectionModel}.
 */
public class PanelModelSarahMediaDocumentSource extends DefaultSarahMediaDocumentSource
        implements PropertyChangeListener {

    private String mediaDocumentKey;
    private String titleKey;
    private DPSectionModel sectionModel;
    /**
     * Set only while handlePrepareCommit writes the document into the model. propertyChange checks
     * it so it can ignore the event that this write fires for the document key.
     */
    private boolean committing = false;

    /**
     * Watches the default explorer section's "component2Visible" property and calls handle with
     * code 3 when the new value is false. The cast expects the new value to be a non-null Boolean.
     */
    private final PropertyChangeListener visibilityListener = event -> {
        if (!((Boolean) event.getNewValue())) { // becomes invisible
            handle((byte) 3);
        }
    };

    public PanelModelSarahMediaDocumentSource(String mediaDocumentKey, String titleKey) {
        this.mediaDocumentKey = mediaDocumentKey;
        this.titleKey = titleKey;
    }

    @Override
    public void changedByEditor(final MediaDocumentSource.EditorCallback callback) {
        super.changedByEditor(callback);
        // Marks the section model as changed so the edit can be committed. This needs
        // sectionModel, so it works only between activate and deactivate.
        sectionModel.propHasChanged().set(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the two keys registered in activate are expected here. Any other property name ends
        // in the IllegalStateException below.
        if (evt.getPropertyName().equals(mediaDocumentKey)) {
            // This event was fired by handlePrepareCommit storing the source's own document, so
            // there is nothing new to load.
            if (committing) {
                return;
            }

            // Any running loader is aborted before the document now held in the model replaces the
            // current one.
            abortLoader();
            setMediaDocument((MediaDocument) sectionModel.get(mediaDocumentKey));

        } else if (evt.getPropertyName().equals(titleKey)) {
            // The title may be stored as Data or as a String. Any other type fails the String cast
            // with a ClassCastException.
            Object titleObj = sectionModel.get(titleKey);
            if (titleObj instanceof Data) {
                setMediaDocumentTitle((Data) titleObj);
            } else {
                setMediaDocumentTitle(Text.safeValueOf((String) titleObj));
            }
        } else {
            throw new IllegalStateException("snh: "+evt.getPropertyName());
        }
    }

    @Override
    public void activate(DPSectionModel model) {
        super.activate(model);

        // The model is stored before the listeners are added, because propertyChange reads it as
        // soon as events arrive.
        this.sectionModel = model;
        model.getPropertyChangeFacade().addPropertyChangeListener(mediaDocumentKey, this);
        model.getPropertyChangeFacade().addPropertyChangeListener(titleKey, this);

        // The listeners report only later changes, so the current document and title are copied
        // here once.
        setMediaDocument((MediaDocument) model.get(mediaDocumentKey));
        Object titleObj = model.get(titleKey);
        if (titleObj instanceof Data) {
            setMediaDocumentTitle((Data) titleObj);
        } else {
            setMediaDocumentTitle(Text.safeValueOf((String) titleObj));
        }

        // If the current explorer node is an IdentifiableView, the document URL becomes the
        // internal URL built from its object ID. Otherwise the URL is not touched.
        DetailPanelContext detailContext = model.getContext();
        Object currentNode = detailContext.getCurrentExplorerNode();
        if (currentNode instanceof IdentifiableView) {
            IdentifiableView identView = (IdentifiableView) currentNode;
            setMediaDocumentURL(InternalURL.create(identView.getObjectID()).toString());
        }

        // Only an EDSContext offers the default explorer detail section whose visibility is
        // watched.
        if (detailContext instanceof EDSContext) {
            EDSContext edsContext = (EDSContext) detailContext;
            edsContext.getDefaultExplorerDetailSection().getPropertyChangeFacade().addPropertyChangeListener(
                    "component2Visible", visibilityListener);
        }
    }

    @Override
    public void deactivate(DPSectionModel model) {
        super.deactivate(model);

        // Each removal uses the same key and listener instance as the matching registration in
        // activate. visibilityListener is a final field, so the same lambda instance is removed.
        model.getPropertyChangeFacade().removePropertyChangeListener(mediaDocumentKey, this);
        model.getPropertyChangeFacade().removePropertyChangeListener(titleKey, this);
        // From here on getModel returns null until the next activate.
        sectionModel = null;

        DetailPanelContext detailContext = model.getContext();
        if (detailContext instanceof EDSContext) {
            EDSContext edsContext = (EDSContext) detailContext;
            edsContext.getDefaultExplorerDetailSection().getPropertyChangeFacade().removePropertyChangeListener(
                    "component2Visible", visibilityListener);
        }
    }

    @Override
    protected void handlePrepareCommit() {
        // The finally block clears the flag even if set throws, so later changes from outside are
        // not ignored.
        committing = true;
        try {
            sectionModel.set(mediaDocumentKey, getMediaDocument());
        } finally {
            committing = false;
        }
    }

    /**
     * Returns null before activate and after deactivate.
     */
    protected DPSectionModel getModel() {
        return sectionModel;
    }
}
