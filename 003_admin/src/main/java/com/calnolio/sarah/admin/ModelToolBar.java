package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.dnd.FileDropConnector;
import com.calnolio.sarah.admin.database.DatabaseUserActions;

import java.io.File;
import java.util.List;

import ln.base_data.text.Text;
import ln.ui_x.filechooser.filter.MultiExtensionFileFilter;

/**
 * The tool bar for tree entries.
 */
public class ModelToolBar extends ExplorerDetailSectionToolBar {
    private final FileDropConnector fileDropConnector;

    /**
     * Creates a new tool bar to be displayed in the detail section {@code section}.
     *
     * @param section The database explorer detail section.
     */
    public ModelToolBar(final DefaultExplorerDetailSection section) {
        super(section);

        final ToolBarGroup newGroup = newGroup("new");
        newGroup.add(new DatabaseUserActions.ImportDatabaseAction(section.getUIContext(), false, false).createHyperLink());
        newGroup.add(new DatabaseUserActions.ImportDatabaseAction(section.getUIContext(), true, false).createHyperLink());
        newGroup.add(new DatabaseUserActions.AnalyseDatabasesUserAction(section.getUIContext()).createHyperLink());

        // Only files ending in lnarc or jar are handed to importDroppedFiles.
        fileDropConnector = FileDropConnector.createMultiFilesConnector(section.getExplorer(),
                new MultiExtensionFileFilter(Text.NIL, new String[] {"lnarc", "jar"}),
                this::importDroppedFiles);
    }

    @Override
    public void activate() {
        super.activate();
        // Dropped files are accepted only while this tool bar is active; deactivate stops that
        // again.
        this.fileDropConnector.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        this.fileDropConnector.deactivate();
    }

    /**
     * Imports all (supported) files that were dropped into the database explorer of this tool bar's panel.
     *
     * @param files The list of files to import. All files are expected to be of type ".lnarc" or ".jar".
     */
    private void importDroppedFiles(final List<File> files) {
        new DatabaseUserActions.ImportDatabaseAction(getUiContext(), false, false, new FileListSupplier(files));
    }

    /**
     * A custom {@link DatabaseUserActions.ImportDatabaseAction.AutoImportFileSupplier} implementation with user-provided files, no object deletion
     * and automatic default database name (deduced from dropped file's name).
     */
    private static class FileListSupplier implements DatabaseUserActions.ImportDatabaseAction.AutoImportFileSupplier {
        private final List<File> files;
        private final String databaseName;
        private final boolean deleteExisting;

        /**
         * Creates a new supplier using the specified {@code files} as background store (not copied).
         * The default database name is deduced from the first file's name (all chars up to the last occurring dot ({@code '.'})
         * are used as database name). Deletion of an existing database always returns false.
         *
         * @param files The files for this supplier.
         *
         * @throws AssertionError if {@code files} is empty.
         */
        public FileListSupplier(final List<File> files) {
            // Assertions run only when enabled. Otherwise an empty list fails at get(0) with
            // IndexOutOfBoundsException.
            assert !files.isEmpty();
            // The caller's list is kept as is, so later changes to it are visible through
            // getAutoImportFiles.
            this.files = files;
            // Always false, so an import through this supplier never deletes an existing database.
            this.deleteExisting = false;
            final String fileName = this.files.get(0).getName();
            final int dotIndex = fileName.lastIndexOf('.');
            // The name is cut at the last dot: "sales.q1.lnarc" gives "sales.q1", and "model"
            // without a dot stays "model". ".jar" gives an empty name. Only the first file's name
            // is used.
            this.databaseName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        }

        @Override
        public List<File> getAutoImportFiles() {
            return files;
        }

        @Override
        public String getSingleDatabaseName() {
            return databaseName;
        }

        @Override
        public boolean deleteSingleExistingDatabase() {
            return deleteExisting;
        }
    }
}
