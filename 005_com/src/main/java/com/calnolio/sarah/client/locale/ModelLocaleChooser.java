package com.calnolio.sarah.client.locale;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.SwingXComponent;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;

import java.awt.Component;
import java.awt.event.KeyListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Allows the user to choose a model locale for UI attribute display. 
 */
public class ModelLocaleChooser extends JComponent
                          implements Localizable, Usable, DataModelListener, SwingXComponent
{
    // --- Members ---

    private ListSelectionField localeSelector;

    /**
     * This model only drives the selector after setModelAndKey; until then the selector shows the
     * DefaultLNComboBoxModel built in buildLayout.
     */
    private final PanelComboBoxModel localeModel = new PanelComboBoxModel();

    // Locales available from the data model at construction time
    private final AttributeNode[] modelLocales;

    // Label in front of the selector
    private final LNLabel localeLabel = new LNLabel((Data) UIText.DE("Sprache für das Datenmodell:"));

    // Renders each locale with its display name and icon.
    private ListCellRenderer localeRenderer = new DefaultListCellRenderer()
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) 
        {
            // The super call applies the selection colours and font; the text and icon are then
            // replaced. Every list item must be an AttributeNode for the casts below.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setText(DisplayDataFormatContextManager.toDisplayString(((AttributeNode)value).getNameData()));
            setIcon(IconService.get().createIcon(((AttributeNode)value).getSymbol()));
            return this;
        }
    };

    // --- Constructors ---

    public ModelLocaleChooser(AttributeNode initialLocale) 
    {
        // Pull the currently available model locales, global + any others
        modelLocales = LocaleUtil.getAllModelLocales();
    
        // Build UI
        buildLayout();
        // Adds this Localizable as a weakly referenced Localizable in the Locale Manager
        UILocaleManager.getInstance().addLocalizableWeakReference(this);

        // Set a different locale as selected if requested
        if (initialLocale != null)
        {
            // Must run after buildLayout, because it writes through localeSelector.
            setSelectedLocale(initialLocale);
        }

        // We need to be notified of changes in attributes and nodes
        AttributeDataModel attributeModel = DataModelAccess.get(AttributeDataModelGenerator.class);
        // From here on, tree changes in the attribute model re-read the locale list through
        // dataModelChanged.
        DataModelAccess.addDataModelListener(attributeModel, this);
    }

    /**
     * Attach model to changes of (formal) locale selection value.
     * @param dataModel data model
     * @param dataModelKey key into model
     */
    public void setModelAndKey(PanelModel dataModel, String dataModelKey)
    {
        localeModel.setModelAndKey(dataModel, dataModelKey);
        // Fills the model from the snapshot taken at construction, not from a fresh read.
        localeModel.setItemList(modelLocales);
        localeModel.activate();
        localeSelector.setModel(localeModel);
    }

    // --- Usable implementation ---

    @Override
    public void setUsable(boolean isUsable)
    {
        localeSelector.setUsable(isUsable);
    }

    /**
     * @param isVisible whether to display or hide the label
     */
    public void setLabelVisible(boolean isVisible)
    {
        localeLabel.setVisible(isVisible);
    }
    
    @Override
    public boolean isUsable()
    {
        return localeSelector.isUsable();
    }
    
    // --- Localizable implementation ---

    @Override
    public void localeChanged()
    {
        // A UI language change re-reads the list, so entries are redrawn with the current display
        // names.
        refreshLocales();
    }

    // --- Public methods ---

    /**
     * Selects the given locale in the selector.
     * @param newLocale the locale to select
     */
    public void setSelectedLocale(AttributeNode newLocale)
    {
        localeSelector.getOriginalModel().setSelectedItem(newLocale);
    }

    /**
     * Fetch the locale currently selected by user.
     * @return the selected locale attribute
     */
    public AttributeNode getSelectedModelLocale() 
    {
        return  (AttributeNode)localeSelector.getSelectedItem();
    }

    // --- KeyListener delegation for the component hierarchy ---

    // Overwrite the reg./unreg. KeyListener methods to add listeners to all
    // direct child components as well.
    @Override
    public synchronized void addKeyListener(KeyListener l)
    {
        // First call the super ancestor, then add children
        super.addKeyListener(l);

        // Now all direct children
        for (int i = 0; i < getComponents().length; i++)
        {
            // Only children present at call time are reached, and only direct ones; components
            // added later or nested deeper do not get the listener.
            getComponents()[i].addKeyListener(l);
        }
    }

    /**
     * Mirrors addKeyListener; pass the same listener instance so it is removed from the same
     * children.
     */
    @Override
    public synchronized void removeKeyListener(KeyListener l)
    {
        // First call the super ancestor, then remove children
        super.removeKeyListener(l);

        // Now all direct children
        for (int i = 0; i < getComponents().length; i++)
        {
            getComponents()[i].removeKeyListener(l);
        }
    }

    // --- DataModelListener implementation ---

    /**
     * {@inheritDoc}
     */
    @Override
    public void dataModelChanged(DataModelEvent event)
    {
        if (event instanceof TreeDataModelEvent)
        {
            // Only tree events refresh the list; other data model events are ignored.
            refreshLocales();
        }
    }

    // --- Static public and private methods ---

    /**
     * Find a locale from our list of locales matching the key parameter.
     * @param key the key field from the locale in a node
     * @return the attribute node for the locale found by key, the global locale if not found
     */
    public static AttributeNode getModelLocale(final String key) 
    {
        // Read fresh on every call. Index 0 is always the global node, so both fallbacks below
        // always have an element.
        AttributeNode[] locales = LocaleUtil.getAllModelLocales();
        
        if (key == null)
        {
            // Fall back to returning global
            return locales[0];
        }

        for (AttributeNode locale : locales)
        {
            // Exact, case-sensitive match; the first matching locale wins.
            if (locale.getKey().equals(key))
            {
                return locale;
            }
        }
        // Nothing found, fall back to global
        return locales[0];
    }

    // --- Private helper methods ---

    private void buildLayout()
    {
        // Create the selector
        localeSelector = new ListSelectionField(new DefaultLNComboBoxModel<>(modelLocales));
        // The renderer casts each item to AttributeNode, so this model may hold nothing else.
        localeSelector.setRenderer(localeRenderer);
        
        // Layout into form
        FormLayout localeLayout = FormLayout.createEmbeddedDefault(this);
        localeLayout.add(0, 0, localeLabel);
        localeLayout.add(1, 0, localeSelector, FormLayout.HORIZONTAL_FILL);
        // Extra horizontal space goes to the selector, while the label keeps its width.
        localeLayout.addColumnToFillIfSpaceAvailable(localeSelector);
    }

    /**
     * Refresh list of available locales and set again to current one
     */
    private void refreshLocales() 
    {
        // Stash current value first
        AttributeNode current = getSelectedModelLocale();
        // The selection was read before the list is replaced and is set again as the same object
        // reference.
        localeModel.setItemList(LocaleUtil.getAllModelLocales());
        localeModel.setSelectedItem(current);
    }
}
