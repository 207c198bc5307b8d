/*
 * Before any test, points the installation directory property and the application's working
 * directory at a JUnit temporary folder, then expects a new TaskNode to be refused.
 */
package com.calnolio.sarah.database.model.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.io.File;
import java.nio.file.Path;

import ln.application.Application;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server without a licence creates no model elements: the licence check refuses them and names
 * the missing module.
 */
class HierarchyElementLicenceTest
{
    @TempDir
    static Path installationDir;

    @BeforeAll
    static void systemDatabaseInATempFolder()
    {
        System.setProperty("calnolio.installationDir", installationDir.toString());
        // Only the working directory is overridden; every other path keeps what SarahPathes
        // returns.
        Application.setApplicationPaths(new SarahPathes() {
            @Override
            public File getWorkingDir()
            {
                return installationDir.toFile();
            }
        });
    }

    @Test
    void anUnlicensedServerRefusesToCreateATask()
    {
        IllegalUserActionException refused = assertThrows(IllegalUserActionException.class, TaskNode::new);
        // The message is also passed as the failure text, so a failing run shows what the refusal
        // said.
        assertTrue(refused.getMessage().contains("LN_BASIS"), refused.getMessage());
    }
}
