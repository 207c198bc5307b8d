package com.calnolio.sarah.server.config;

import java.util.function.Supplier;

import ln.base_data.text.Name;
import ln.imdb.Database;
import ln.imdb.DatabaseType;
import ln.imdb.ModuleIMDB;
import ln.imdb.WriteAccess;
import ln.imdb.string.ModelKey;

/**
 * For tests: runs a body in a write access on a new, empty database of the given name.
 */
public final class TestDatabase
{
    private TestDatabase()
    {
    }

    public static <T> T inWriteAccess(String name, Supplier<T> supplier) throws Exception
    {
        ModelKey modelKey = new ModelKey(Name.valueOf(ModelKey.makeValid(name)));
        ModuleIMDB imdb = new ModuleIMDB(modelKey, ModuleIMDB.BASE_MODULE_ID, null);
        new Database(modelKey, DatabaseType.WRITE).addIMDB(imdb);
        return imdb.getDatabaseAccessExecutor().execute(new WriteAccess<T>("test") {
            @Override
            protected void execute()
            {
                setResult(supplier.get());
            }
        });
    }
}
