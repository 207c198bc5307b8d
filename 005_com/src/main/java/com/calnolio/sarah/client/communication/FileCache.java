/*
 * Caches file contents fetched from the server's MiscServlet, keyed by path and name, within a
 * budget of 1048576 bytes (1 MiB). On a miss, DataCache calls the anonymous provider. The provider
 * reads the file by path; on a server access failure it shows an error message and rethrows as
 * IOException, which getFileBytes turns into a RuntimeException. evictAll, purge and clear each
 * empty the whole cache.
 */
package com.calnolio.sarah.client.communication;

import com.calnolio.lisa.util.DataCache;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

import java.io.IOException;

class FileCache
{
    private static final int MAX_CACHE_BYTES = 1048576;

    /**
     * sizeOf reports each entry's length in bytes, the same unit as MAX_CACHE_BYTES.
     */
    private final DataCache.CacheDataProvider<CacheKey, byte[]> loader = new DataCache.CacheDataProvider<CacheKey, byte[]>()
    {
        @Override
        public byte[] loadData(CacheKey key) throws IOException
        {
            try
            {
                // Only the path is sent to the server, but the name is still part of the key, so
                // the same path requested under two names is fetched and stored twice.
                return ServletAccess.get(MiscServlet.class).readFile(key.getPath());
            }
            catch (ServerAccessException e)
            {
                // The error dialog is shown with a null owner before the failure propagates.
                ServerAccessUIUtil.showErrorMessage(null, e);
                throw new IOException(e);
            }
        }

        @Override
        public int sizeOf(byte[] bytes)
        {
            return bytes.length;
        }
    };
    private final DataCache<CacheKey, byte[]> cache = new DataCache<>(loader, MAX_CACHE_BYTES);

    void evictAll()
    {
        cache.clear();
    }

    void purge()
    {
        cache.clear();
    }

    public void clear()
    {
        cache.clear();
    }

    byte[] getFileBytes(String path, String name)
    {
        try
        {
            return cache.getData(new CacheKey(path, name));
        }
        catch (IOException e)
        {
            throw new RuntimeException("Method 'getImage' in SarahAccesBridge failed: " + e);
        }
    }

    /**
     * equals and hashCode compare both fields null-safely, so keys with a null path or name still
     * work as map keys.
     */
    private static final class CacheKey
    {
        private final String path;
        private final String name;

        private CacheKey(String path, String name)
        {
            this.path = path;
            this.name = name;
        }

        private String getPath()
        {
            return path;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            CacheKey other = (CacheKey) o;

            if (name != null ? !name.equals(other.name) : other.name != null)
                return false;
            if (path != null ? !path.equals(other.path) : other.path != null)
                return false;

            return true;
        }

        @Override
        public int hashCode()
        {
            int result = this.path != null ? this.path.hashCode() : 0;
            result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
            return result;
        }
    }
}
