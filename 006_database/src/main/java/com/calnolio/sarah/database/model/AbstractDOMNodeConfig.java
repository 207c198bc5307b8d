package com.calnolio.sarah.database.model;

import com.calnolio.sarah.shared.container.dom.PersistentDOMNodeUpdateContainer;

import java.util.Map;

import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/**
 * The content of a persistent DOM node: a file uploaded to it, shown in its detail panel and written
 * to its XML element.
 */
public abstract class AbstractDOMNodeConfig extends DefaultPersistentObject {

    protected AbstractDOMNodeConfig() {
    }

    public abstract void fillPanelData(Map<String, Object> data);

    public abstract void setPanelData(Map<String, Object> data);

    /**
     * Takes the content of the uploaded file.
     */
    public abstract void updateBy(String fileName, PersistentDOMNodeUpdateContainer container);

    /**
     * Takes the content of another config, for a copy.
     */
    public abstract void updateBy(AbstractDOMNodeConfig other);

    public abstract String createDownloadKey();

    public abstract String getCheckSum();

    public abstract void fillLNXMLElement(LNElement element);

    public AbstractDOMNodeConfig(LogConstructorElement element) {
        super(element);
    }

    public AbstractDOMNodeConfig(InstanceConstructorElement element) {
        super(element);
    }
}
