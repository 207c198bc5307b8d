/*
 * Edits the ERiC plugin settings held in a shared section model: a plugin directory, a 32-bit JRE
 * path and a table of plugin versions. The two file editors write their fileName into the model
 * keys pluginDirectory and jre32Binary through listeners, and the refresh methods copy those keys
 * back into the editors. Adding or removing plugins goes straight to the server, which returns the
 * whole new version list; that list replaces ericPluginVersions and so redraws the table.
 * initComponents must run before the panel is used, since it registers the listeners and builds
 * the layout.
 */
package com.calnolio.sarah.admin.eric;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.filechooser.FileSelectionMode;
import com.calnolio.lisa.widgets.filechooser.LNFileChooserCellEditor;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.container.eric.EricVersionContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.base_util.SystemUtil;

import org.jetbrains.annotations.NotNull;

// Panel with eric service configuration inputs
class EricPluginConfigPanel extends InnerFormPanel {
   /**
    * Shared section model; the panel reads and writes jre32Binary, pluginDirectory and
    * ericPluginVersions, and only reads is64BitSystem.
    */
   private final DPSectionModel model;
   /**
    * Table of plugin versions, shown only while a plugin directory is set.
    */
   private final ListEditor versionEditor;
   private final LNLabel jreLabel;
   private final LNFileNameEditor jreBinaryEditor;
   private final LNFileNameEditor pluginDirectoryEditor;

   EricPluginConfigPanel(DPSectionModel model) {
      super();

      this.model = model;
      versionEditor = new ListEditor();
      jreLabel = LNLabel.createCaption(UIText.DE("32-Bit-JRE:"));
      // On Windows the chooser is limited to exe files; on other systems no extension filter is
      // passed.
      jreBinaryEditor =
            LNFileNameEditor.createOpenFileNameEditorEmbedded(UIText.DE("32-Bit-JRE auswählen"),
                  UIText.DE("Bitte wählen Sie ein 32-Bit-JRE, damit der ERiC-Client gestartet " +
                        "werden kann:"),
                  SystemUtil.isWindows() ? new String[] {"exe"} : new String[] {});
      pluginDirectoryEditor =
            LNFileNameEditor.createDirectoryNameEditorEmbedded(UIText.DE("Pfad für ERiC-Plugins"),
                  UIText.DE("Pfad für ERiC-Plugins"));
   }

   @Override
   public void setVisible(boolean aFlag) {
      super.setVisible(aFlag);

      // Clearing the editors fires their "fileName" listeners, which write null into jre32Binary
      // and pluginDirectory; the previous values are written back to the model before the refresh
      // calls read them.
      if (!aFlag) {
         // reset when making invisible
         String jre32Binary = (String) model.get("jre32Binary");
         String pluginDirectory = (String) model.get("pluginDirectory");
         jreBinaryEditor.setFileName(null);
         pluginDirectoryEditor.setFileName(null);
         model.set("jre32Binary", jre32Binary);
         model.set("pluginDirectory", pluginDirectory);
         refreshJreBinary();
         refreshPluginDirectory();
         updateVisibility();
      }
   }

   /**
    * Re-reads both paths from the model into the editors and recomputes visibility, so the editors
    * show the current model values whenever the section changes its usable state.
    */
   void applyUsableState(boolean usable) {
      refreshJreBinary();
      refreshPluginDirectory();
      updateVisibility();
      versionEditor.setUsable(!usable);
   }

   // creates all basic layout components
   void initComponents() {
      // Each edit of the JRE path is written to the model at once, so the model, not the editor,
      // holds the value that doCommitChanges sends.
      jreBinaryEditor.addPropertyChangeListener("fileName", event -> {
         String fileName = (String) event.getNewValue();
         model.set("jre32Binary", fileName);
      });

      pluginDirectoryEditor.addPropertyChangeListener("fileName", event -> {
         String fileName = (String) event.getNewValue();
         model.set("pluginDirectory", fileName);
      });

      // Table rows come from the list under ericPluginVersions; moving and printing are off, and
      // the add-row button opens a jar chooser instead of inserting an empty row.
      versionEditor.setModel(new PluginListModel(model));
      versionEditor.setMoveAvailable(false);
      versionEditor.setPrintAvailable(false);
      versionEditor.setAddEmptyRowHandler(new AddPluginRowHandler());

      // Column 0 holds captions and column 1 the editors; the version table sits in row 1 under
      // the directory editor without a caption, and column 1 takes any spare width.
      FormLayout form = FormLayout.createEmbeddedDefault(this);
      form.add(0, 0, LNLabel.createCaption(UIText.DE("ERiC-Plugin-Verzeichnis:")));
      form.add(1, 0, pluginDirectoryEditor, FormAlignment.HORIZONTAL_FILL);
      form.add(1, 1, versionEditor, FormAlignment.HORIZONTAL_FILL);
      form.add(0, 2, jreLabel);
      form.add(1, 2, jreBinaryEditor, FormAlignment.HORIZONTAL_FILL);
      form.addColumnToFillIfSpaceAvailable(1);
   }

   // toggles element visibility
   private void updateVisibility() {
      // A null or empty directory hides the table.
      versionEditor.setVisible(!StringUtil.isEmpty(pluginDirectoryEditor.getFileName()));

      // Expects is64BitSystem to hold a Boolean; a null value would fail on unboxing.
      boolean is64BitSystem = (Boolean) model.get("is64BitSystem");

      jreLabel.setVisible(is64BitSystem);
      jreBinaryEditor.setVisible(is64BitSystem);

      // On a 32-bit system the JRE field is hidden and cleared; if it held a path, its fileName
      // listener then writes null into jre32Binary, so no JRE path is sent on commit.
      if (!is64BitSystem) {
         jreBinaryEditor.setFileName(null);
      }
   }

   private void refreshJreBinary() {
      String jreBinaryFile = (String) model.get("jre32Binary");

      jreBinaryEditor.setFileName(jreBinaryFile);
   }

   private void refreshPluginDirectory() {
      String pluginDirectory = (String) model.get("pluginDirectory");

      pluginDirectoryEditor.setFileName(pluginDirectory);
   }

   // adds a new ERiC JAR
   private void addEricPlugin(File file) {
      try {
         if (!file.exists()) {
            LNOptionPane.showErrorMessage(this, UIText.DE("ERiC-Plugin"),
                  UIText.DE("Die angegebene Datei konnte nicht gefunden werden!"));
            return;
         }

         String fileKey =
               getAccessBridge().getFileUploadService().upload(new FileTransmissionContext(
                     file.toPath(), FileTransmissionType.Upload, FileContextType.ERiCPlugin),
                     model.getContext());

         if (fileKey == null) {
            return;
         }

         // change model
         try {
            // A failure in this read step is shown in a dialog titled as an invalid ERiC version,
            // and the model keeps its old list.
            List<EricVersionContainer> ericVersions =
                  ServletAccess.get(AdminSessionPlainServlet.class).executeReadingAddEricJar(fileKey);
            model.set("ericPluginVersions", ericVersions);
         } catch (ServerAccessException e) {
            LNExceptionDialogCreator.newDialog(model.getContext())
                  .withTitle(UIText.DE("Ungültige ERiC-Version"))
                  .withMessage(LNException.getMessageDataFrom(e))
                  .withThrowable(e)
                  .show();
         }
      } catch (ServerAccessException e) {
         // Upload failures are rethrown to the caller.
         throw passThrough(e);
      }
   }

   // remove ERiC plugin jars
   private void removeEricPlugins(List<String> ericVersions) {
      UIText message;
      if (ericVersions.size() == 1) {
         message = UIText.DE("Wenn Sie diese ERiC-Version löschen, wird sie auch aus dem " +
               "Verzeichnis gelöscht. Sind Sie sicher, dass Sie diese ERiC-Version löschen " +
               "möchten?");
      } else {
         message = UIText.DE("Wenn Sie diese ERiC-Versionen löschen, werden sie auch aus dem " +
               "Verzeichnis gelöscht. Sind Sie sicher, dass Sie diese ERiC-Versionen löschen " +
               "möchten?");
      }
      boolean yes = LNOptionPane.showYesNoDialog(this, UIText.DE("ERiC-Version löschen"),
            message);
      try {
         if (!yes) return;
      } catch (ServerAccessException e) {
         throw passThrough(e);
      }

      // change model
      try {
         List<EricVersionContainer> ericVersionContainers =
               ServletAccess.get(AdminSessionPlainServlet.class)
               .executeRemoveEricJars(ericVersions);

         model.set("ericPluginVersions", ericVersionContainers);
      } catch (ServerAccessException e) {
         ServerAccessUIUtil.showErrorMessage(model.getContext(), e);
      }
   }

   // handles "add empty row" button clicks
   private final class AddPluginRowHandler implements ListEditor.AddEmptyRowHandler {
      @Override
      public void addEmptyRow(int selectionModelSelectedRow) {
         File file = LisaFileSupport.displayOpenFileChooser(new String[] {"jar"}, 0,
               UIText.DE("ERiC-Version wählen"),
               model.getContext().getUiContainer().getXWindow());

         if (file != null) {
            addEricPlugin(file);
         }
      }
   }

   // handles ListEditor table content
   private final class PluginListModel extends SimplePanelModelListEditorModel<EricVersionContainer> {
      private PluginListModel(PanelModel panelModel) {
         super(panelModel, "ericPluginVersions", UIText.DE("ERiC-Plugin"),
               LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER);
      }

      @Override
      @SuppressWarnings("unchecked")
      public void insertRow(int row, Object o) {
         // A blank placeholder row is appended before the upload; a successful add then replaces
         // the whole list with the server reply.
         getList().add(new EricVersionContainer("", ""));

         addEricPlugin(new File((String) o));
      }

      @Override
      public int getColumnCount() {
         return 2;
      }

      @NotNull
      @Override
      public Data getColumnLabel(int masterCell, int column) {
         switch (masterCell) {
            case 0:
               return UIText.DE("ERiC-Plugin");
            case 1:
               return UIText.DE("Beschreibung");
            default:
               throw new IllegalStateException("unknown column index " + masterCell);
         }
      }

      @Override
      public Object getValue(int row, int column) {
         // Column 0 shows the version and column 1 the description; any other column index throws.
         EricVersionContainer container = getList().get(row);

         switch (column) {
            case 0:
               return container.getVersion();
            case 1:
               return container.getDescription();
            default:
               throw new IllegalStateException("unknown column index " + column);
         }
      }

      @Override
      public void removeRows(List<Integer> rowIndexes) {
         // Row indexes are turned into version strings before the confirmation, so the server is
         // asked by version; for example, rows 0 and 2 become the versions shown in those two
         // rows.
         List<String> ericVersions = new ArrayList<>(rowIndexes.size());

         List<EricVersionContainer> list = getList();
         for (Integer rowIndex : rowIndexes) {
            ericVersions.add(list.get(rowIndex).getVersion());
         }

         removeEricPlugins(ericVersions);
      }

      @Override
      public void setValue(int row, int column, Object value) { }

      @Override
      public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
         // The inherited format is cloned so the jar file chooser editor is set on a copy only;
         // the empty row then edits through a chooser limited to jar files.
         LNCellFormat format = super.getCellFormatForMasterColumnInEmptyRow().cloneFormat();
         format.setCellEditor(new LNFileChooserCellEditor(EricPluginConfigPanel.this.model.getContext(),
               new String[] {"jar"}, 0, UIText.DE("OK"), FileSelectionMode.FILE));
         return format;
      }
   }

   /**
    * Fetches the bridge singleton inside doPrivileged, so the lookup runs with this code's own
    * permissions.
    */
   private static SarahAccessBridge getAccessBridge() {
      return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)
            SarahAccessBridge::getInstance);
   }

   private static ServerAccessException passThrough(ServerAccessException e) {
      return e;
   }
}
