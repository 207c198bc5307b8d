/*
 * Stores Azure tokens in one properties file in the home folder, keyed by OS user name, server
 * address and database. Each public operation holds a class-wide lock while it loads all tokens of
 * the current OS user into a TokenEntry, changes that entry in memory and, if something changed,
 * saves it back. Saving rewrites only the current user's keys, so entries of other OS users in the
 * same file survive. The server address comes from the supplier on every call, so a changed URI
 * selects a different token.
 */
package com.calnolio.sarah.client.config;

import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the Azure token the user entered, per OS user, server address and database, in a file in the
 * user's home folder. The token can be disabled and revoked by the user.
 */
public class AzureTokenProvider implements ClientTokenProvider {

    /**
     * Shared by every instance and every OS user of this home folder; keys inside the file keep
     * the users apart.
     */
    private static final Path TOKEN_FILE = Paths.get(System.getProperty("user.home"), ".sarah_client", "azure_tokens.properties");

    private final String database;
    /**
     * Queried on each call instead of once, so the token follows the currently configured address;
     * a null URI maps to an empty source string.
     */
    private final Supplier<URI> source;

    private AzureTokenProvider(String database, @NotNull Supplier<URI> source) {
        this.database = database;
        this.source = source;
    }

    @NotNull
    public static AzureTokenProvider of(String database, @NotNull Supplier<URI> source) {
        return new AzureTokenProvider(database, source);
    }

    @Override
    public boolean tokenCanBeDisabled() {
        return true;
    }

    @Override
    public boolean tokenRevocable() {
        return true;
    }

    @Override
    public boolean isTokenUsagePossible() {
        return true;
    }

    @Override
    public void removeToken() {
        // The lock spans load, change and save, so two threads in this JVM cannot interleave and
        // lose each other's change to the file.
        synchronized(AzureTokenProvider.class) {
            TokenEntry entry = load();
            Token token = entry.find(source(), database);
            if(token != null) {
                entry.tokens.remove(token);
                try {
                    save(entry);
                } catch (IOException e) {
                    throw new IllegalStateException("Azure token could not be removed", e);
                }
            }
        }
    }

    @Override
    @NotNull
    public Optional<String> token() {
        synchronized(AzureTokenProvider.class) {
            Token token = load().find(source(), database);
            // The lookup matches only source and database; if no token is stored for them the
            // result is empty.
            return token == null ? Optional.empty() : Optional.ofNullable(token.value);
        }
    }

    @Override
    public void persistToken(@NotNull String tokenValue) throws IOException {
        synchronized(AzureTokenProvider.class) {
            TokenEntry entry = load();
            Token old = entry.find(source(), database);
            // Token equality includes the value, so a new token with another value would not
            // replace the old one by itself; removing it first keeps at most one token per source
            // and database.
            if(old != null) {
                entry.tokens.remove(old);
            }
            entry.tokens.inject(new Token(source(), database, tokenValue));
            save(entry);
        }
    }

    private String source() {
        URI uri = source.get();
        return uri == null ? "" : uri.toString();
    }

    private static String userName() {
        return System.getProperty("user.name", "");
    }

    @NotNull
    private static TokenEntry load() {
        TokenEntry entry = new TokenEntry(userName());
        if(!Files.isRegularFile(TOKEN_FILE)) {
            return entry;
        }
        Properties properties = new Properties();
        try(InputStream in = Files.newInputStream(TOKEN_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            return entry;
        }
        String prefix = entry.username + '\n';
        for(String key : properties.stringPropertyNames()) {
            if(key.startsWith(prefix)) {
                String[] parts = key.substring(prefix.length()).split("\n", -1);
                if(parts.length == 2) {
                    entry.tokens.inject(new Token(parts[0], parts[1].isEmpty() ? null : parts[1], properties.getProperty(key)));
                }
            }
        }
        return entry;
    }

    /**
     * The file is read again here instead of reusing what load saw, so keys written by other OS
     * users in the meantime are kept; a read failure here is thrown rather than ignored.
     */
    private static void save(@NotNull TokenEntry entry) throws IOException {
        Properties properties = new Properties();
        if(Files.isRegularFile(TOKEN_FILE)) {
            try(InputStream in = Files.newInputStream(TOKEN_FILE)) {
                properties.load(in);
            }
        }
        String prefix = entry.username + '\n';
        // Deletes every key of this user before writing, so a token removed from the entry also
        // disappears from the file.
        properties.stringPropertyNames().stream().filter(key -> key.startsWith(prefix)).forEach(properties::remove);
        for(Token token : entry.tokens) {
            // A null database is written as an empty last part, which load turns back into null.
            properties.setProperty(prefix + token.source + '\n' + (token.database == null ? "" : token.database), token.value);
        }
        // Creates the folder on first save, when it may not exist yet.
        Files.createDirectories(TOKEN_FILE.getParent());
        try(OutputStream out = Files.newOutputStream(TOKEN_FILE)) {
            properties.store(out, null);
        }
    }

    /**
     * The tokens of one OS user.
     */
    public static class TokenEntry extends BeamableObject {

        public static final BeamInfo<TokenEntry> BEAM_INFO = BeamInfo.of(TokenEntry.class, 779, 6147);

        private final String username;
        private final WSet<Token> tokens;

        public TokenEntry(String username) {
            this.username = username;
            this.tokens = WSet.of();
        }

        @SuppressWarnings("unchecked")
        protected TokenEntry(BeamableObjectReader reader) throws IOException {
            super(reader);
            ValueReader valueReader = reader.position("username");
            username = valueReader.readString();
            tokens = (WSet<Token>) valueReader.readBeamable(WSet.class);
            reader.validate(this, BEAM_INFO);
        }

        protected static void $write(TokenEntry beamable, ValueWriter writer) throws IOException {
            writer.writeString(beamable.username).writeBeamable(beamable.tokens);
        }

        @Override
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }

        /**
         * Linear search comparing source and database null-safely and ignoring the value; returns
         * the first match or null.
         */
        Token find(String source, String database) {
            for(Token token : tokens) {
                if(Objects.equals(token.source, source) && Objects.equals(token.database, database)) {
                    return token;
                }
            }
            return null;
        }
    }

    /**
     * One token for a server address and database.
     */
    public static class Token extends BeamableObject {

        public static final BeamInfo<Token> BEAM_INFO = BeamInfo.of(Token.class, 779, 6171);

        private final String source;
        private final String database;
        private final String value;

        public Token(String source, String database, String value) {
            this.source = source;
            this.database = database;
            this.value = value;
        }

        /**
         * Reads source, database and value in exactly the order $write writes them.
         */
        protected Token(BeamableObjectReader reader) throws IOException {
            super(reader);
            ValueReader valueReader = reader.position("source");
            source = valueReader.readString();
            database = valueReader.readString();
            value = valueReader.readString();
            reader.validate(this, BEAM_INFO);
        }

        protected static void $write(Token beamable, ValueWriter writer) throws IOException {
            writer.writeString(beamable.source).writeString(beamable.database).writeString(beamable.value);
        }

        @Override
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Token && Objects.equals(source, ((Token) o).source) && Objects.equals(database, ((Token) o).database)
                    && Objects.equals(value, ((Token) o).value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(source, database, value);
        }
    }
}
