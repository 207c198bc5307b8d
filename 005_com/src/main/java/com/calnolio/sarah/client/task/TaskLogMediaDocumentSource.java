package com.calnolio.sarah.client.task;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.embedded.MediaDocumentObject;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * MediaDocumentSource for TaskLog comments, e.g. the description of a task log.<br/>
 * This class is an extension on {@link DefaultSarahMediaDocumentSource DefaultSarahMediaDocumentSource}.<br>
 *
 * This implementation listen on the panelModel for changes.
 *
 */
public class TaskLogMediaDocumentSource extends DefaultSarahMediaDocumentSource implements PropertyChangeListener {

    private DPSectionModel sectionModel;
    private PanelModel panelModel;
    private String propertyName;
    private boolean committing;

    /**
     * Default constructor.
     */
    public TaskLogMediaDocumentSource() {
        super();
    }

    /**
     * Constructor with panelmodel and propertyName.
     * @param panelModel panelModel
     * @param propertyName the property name of the MediaDocument
     */
    public TaskLogMediaDocumentSource(PanelModel panelModel, String propertyName) {
        this();
        this.panelModel = panelModel;
        this.propertyName = propertyName;
    }

    @Override
    public void activate(DPSectionModel model) {
        super.activate(model);
        this.sectionModel = model;

        if (panelModel != null) {
            panelModel.getPropertyChangeFacade().addPropertyChangeListener(propertyName, this);
            setMediaDocument((MediaDocument) panelModel.get(propertyName));
        }
    }

    @Override
    public void deactivate(DPSectionModel model) {
        super.deactivate(model);

        if (panelModel != null) {
            panelModel.getPropertyChangeFacade().removePropertyChangeListener(propertyName, this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(propertyName) && !committing) {
            abortLoader();
            setMediaDocument((MediaDocument) panelModel.get(propertyName));
        }
    }

    @Override
    public void changedByEditor(MediaDocumentSource.EditorCallback cb) {
        super.changedByEditor(cb);
        sectionModel.propHasChanged().set(true);
    }

    /**
     * Stores the zipped content and checksum of every changed embedded file of the media document.
     * Files whose local copy cannot be read get no data.
     */
    public void loadChangedFiles() {
        Iterator<?> iterator = getMediaDocument().objectIterator();
        while (iterator.hasNext()) {
            MediaDocumentObject object = (MediaDocumentObject) iterator.next();
            if (!object.hasChanged() || !(object instanceof MediaDocumentFile)) {
                continue;
            }
            MediaDocumentFile file = (MediaDocumentFile) object;
            try {
                File localFile = file.getLocalFile();
                file.setZippedData(FileUtil.zip(localFile), FileUtil.calculateCheckSum(localFile));
            } catch (IOException e) {
                file.setZippedData(null, null);
            }
        }
    }

    @Override
    protected void handlePrepareCommit() {
        try {
            committing = true;
            panelModel.set(propertyName, getMediaDocument());
        } finally {
            committing = false;
        }
    }
}
