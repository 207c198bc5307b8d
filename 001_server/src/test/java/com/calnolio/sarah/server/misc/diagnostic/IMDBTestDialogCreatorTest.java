package com.calnolio.sarah.server.misc.diagnostic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.sarah.server.config.TempInstallation;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;

import com.calnolio.lisa.ui.UIContext;
import ln.imdb.DatabaseListener;
import ln.imdb.DatabaseType;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database test dialog follows only its own database.
 */
class IMDBTestDialogCreatorTest
{
    @TempDir
    static Path installationDir;

    @Test
    void renamingOrDeletingAnotherDatabaseLeavesTheDialogAlone() throws Exception
    {
        TempInstallation.use(installationDir);
        IMDBManager manager = IMDBManager.instance();
        ModelKey own = new ModelKey("DIALOGOWN");
        ModelKey other = new ModelKey("DIALOGOTHER");
        manager.createEmptyFileBasedDatabase(own, installationDir.resolve("own").toFile(), DatabaseType.WRITE, null);
        manager.createEmptyFileBasedDatabase(other, installationDir.resolve("other").toFile(), DatabaseType.WRITE, null);
        ModuleKey moduleKey = manager.getBaseIMDB(own).getModuleKey();

        Constructor<IMDBTestDialogCreator> constructor =
            IMDBTestDialogCreator.class.getDeclaredConstructor(UIContext.class, ModuleKey.class);
        constructor.setAccessible(true);
        IMDBTestDialogCreator dialogCreator = constructor.newInstance(null, moduleKey);
        try {
            ModelKey renamed = new ModelKey("DIALOGRENAMED");
            manager.renameDatabase(other, renamed);
            manager.deleteDatabase(renamed);
            assertEquals(moduleKey, field(dialogCreator, "moduleKey"));
        } finally {
            manager.removeListener((DatabaseListener) field(dialogCreator, "databaseListener"));
        }
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException
    {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
