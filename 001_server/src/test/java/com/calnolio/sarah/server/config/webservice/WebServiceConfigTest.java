package com.calnolio.sarah.server.config.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.sarah.shared.webservice.WebServiceType;

import java.util.function.Supplier;

import ln.base_data.text.Name;
import ln.imdb.Database;
import ln.imdb.DatabaseType;
import ln.imdb.ModuleIMDB;
import ln.imdb.WriteAccess;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * A web service's settings are saved as an element and loaded from it again.
 */
class WebServiceConfigTest
{
    private static <T> T inWriteAccess(Supplier<T> supplier) throws Exception
    {
        ModelKey modelKey = new ModelKey(Name.valueOf(ModelKey.makeValid("web_service_config_test")));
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

    @Test
    void aServiceWithoutMappingsIsLoadedWithoutMappings() throws Exception
    {
        inWriteAccess(() -> {
            LNElement element = new LNElement("WebServiceConfig");
            element.setAttribute("type", WebServiceType.CALNOLIO_WEB.name());
            element.setAttribute("port", "8443");
            element.setAttribute("installationId", "a1");

            WebServiceConfig loaded = new WebServiceConfig(new WebServiceConfig(element).getLNElement());

            assertEquals(0, loaded.httpMappings().size());
            assertEquals(0, loaded.webSocketMappings().size());
            return null;
        });
    }
}
