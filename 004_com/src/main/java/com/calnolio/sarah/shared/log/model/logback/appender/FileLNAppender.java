package com.calnolio.sarah.shared.log.model.logback.appender;

import ch.qos.logback.core.FileAppender;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents an {@code <appender>} of appender type {@code ch.qos.logback.core.FileAppender} in the
 * Logback XML config file.
 */
public class FileLNAppender extends LNAppender {

    /**
     * The Name of the append child element of a FileAppender {@link LNElement}.
     */
    public static final String APPEND_NAME = "append";

    /**
     * The Name of the file child element of a FileAppender {@link LNElement}.
     */
    public static final String FILE_NAME = "file";

    /**
     * The attribute representing whether the content of a file should be kept when opening the file for writing.
     */
    @NotNull
    private Boolean append;

    /**
     * The filename of the logfile.
     */
    @NotNull
    private String file;

    /**
     * Constructor.
     */
    FileLNAppender(@NotNull final Class<? extends FileAppender> klass, @NotNull final String name) {
        // Package-private so that subclasses such as RollingFileLNAppender can pass their own
        // appender class and default name.
        super(klass, name);
        this.append = Boolean.FALSE;
        this.file = "";
    }

    /**
     * Constructor.
     */
    public FileLNAppender() {
        // Defaults are FileAppender, name FILE, append false and an empty file name.
        this(FileAppender.class, "FILE");
        this.append = Boolean.FALSE;
        this.file = "";
    }

    /**
     * Copy-Constructor.
     *
     * @param other The Appender to be copied.
     */
    public FileLNAppender(@NotNull final FileLNAppender other) {
        super(other);
        this.append = other.append;
        this.file = other.file;
    }

    @Override
    @NotNull
    public LNAppender createCopy() {
        return new FileLNAppender(this);
    }


    /**
     * The final accessors let RollingFileLNAppender share these fields without overriding them.
     */
    @NotNull
    public final Boolean getAppend() {
        return append;
    }

    public final void setAppend(@NotNull final Boolean append) {
        this.append = append;
    }

    @NotNull
    public final String getFile() {
        return file;
    }

    public final void setFile(@NotNull final String file) {
        this.file = file;
    }

    @Override
    @NotNull
    public LNElement finishGetLNElement(@NotNull final LNElement me) {
        // The append and file children come after the base children and before any subclass
        // children.
        addChild(me, APPEND_NAME, append);
        addChild(me, FILE_NAME, file);
        return me;
    }

    @Override
    public void finishInitByLNElement(@NotNull final LNElement e) {
        // Boolean.valueOf yields true only for the text "true", ignoring case; any other text
        // yields false. A null parse result keeps the current value.
        this.append = Optional.ofNullable(parseChild(e, APPEND_NAME, Boolean::valueOf))
                .orElse(append);
        // A missing file child keeps the current file name, so a fresh instance stays at the empty
        // string.
        this.file = Optional.ofNullable(parseChildString(e, FILE_NAME))
                .orElse(file);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The exact class check means a FileLNAppender never equals a RollingFileLNAppender, even
        // when the shared fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final FileLNAppender that = (FileLNAppender) o;
        return append.equals(that.append) && file.equals(that.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), append, file);
    }

    @Override
    public String toString() {
        return "FileLNAppender{" +
                "klass='" + getKlass() + '\'' +
                ", name='" + getName() + '\'' +
                ", filters=" + getFilters() +
                ", encoder=" + getEncoder() +
                ", append=" + append +
                ", file='" + file + '\'' +
                '}';
    }

}
