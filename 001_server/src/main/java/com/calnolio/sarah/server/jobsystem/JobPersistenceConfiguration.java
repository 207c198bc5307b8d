package com.calnolio.sarah.server.jobsystem;

import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.misc.VersionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class JobPersistenceConfiguration
{
    /**
     * Shared instance that disables persistence: no current path and an empty path list.
     */
    public static final JobPersistenceConfiguration DONT_SAVE_OR_LOAD_JOBS = new JobPersistenceConfiguration()
    {
        @Override
        public List<File> createCurrentAndNextVersionPath()
        {
            return Collections.emptyList();
        }

        @Override
        @Nullable
        public File createCurrentVersionPath()
        {
            return null;
        }
    };

    /**
     * @return
     *              the path to store the jobs for the current version.
     *              Null means no saving
     */
    @Nullable
    public File createCurrentVersionPath()
    {
        return SarahPathes.getInstance().getCurrentVersionDir();
    }

    /**
     * @return
     *              the paths to store the jobs for the current version as well as the next version, if one exists.
     *              An empty list means no saving
     */
    public List<File> createCurrentAndNextVersionPath()
    {
        // The current version path is always first; the next version's path, when such a directory
        // exists, is second.
        final List<File> ret = new ArrayList<>();
        ret.add(createCurrentVersionPath());
        VersionManager.getExistingVersionDirAfterCurrent().ifPresent(versionAfterCurrent ->
            ret.add(SarahPathes.getInstance().getVersionDir(versionAfterCurrent).toFile())
        );
        return ret;
    }

}
