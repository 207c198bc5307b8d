package com.calnolio.sarah.shared.log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.calnolio.sarah.shared.log.model.logback.LogbackConfigurable;
import com.calnolio.sarah.shared.log.model.logback.appender.AppenderRef;
import com.calnolio.sarah.shared.log.model.logback.appender.Encoder;
import com.calnolio.sarah.shared.log.model.logback.appender.RollingFileLNAppender;
import com.calnolio.sarah.shared.log.model.logback.formatting.Timestamp;
import com.calnolio.sarah.shared.log.model.logback.policy.TimeBasedLNRollingPolicy;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackRoot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ln.base_data.text.Text;
import ln.base_log.FileRotator;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Configures logback through SLF4J and rotates its daily log files.
 */
public class SLFLogger {

    /**
     * Matches the maxHistory of 7 set on the rolling policy in createConfigurable.
     */
    private final static int MAX_ROTATED_FILES = 7;
    /** HOUSEKEEPING RESOURCES **/
    @NotNull
    private static ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();


    /** INSTANCE MEMBERS **/
    private final FileRotator rotator;
    private final File logDirectory;

    /** STATIC CONFIG MEMBERS **/
    private static LogbackConfigurable defaultConfigurable = null;

    /** PRIVATE PRODUCER METHOD **/
    private SLFLogger(@NotNull String path, @NotNull String fileBase) {
        // Same names the appender writes, fileBase_yyyyMMdd.log, with the date parts captured for
        // the rotator. fileBase goes into the regex unquoted.
        String filePattern = fileBase + "_(\\d{4})(\\d{2})(\\d{2}).log";
        rotator = new FileRotator(MAX_ROTATED_FILES, filePattern);
        logDirectory = new File(path);
    }

    /** STATIC PUBLIC PRODUCER METHOD **/
    public static void start(@NotNull String path, @NotNull String fileBase) {
        // Stored before the reset so that getDefaultLoggingConfigurable later returns this
        // configuration and not the empty-path one.
        defaultConfigurable = createConfigurable(path, fileBase);
        resetLogger(defaultConfigurable);
        // The initial delay of 0 rotates once right away. Each call to start adds another periodic
        // task to the shared scheduler.
        SLFLogger slfLogger = new SLFLogger(path, fileBase);
        if (SCHEDULER.isShutdown()) {
            SCHEDULER = Executors.newSingleThreadScheduledExecutor();
        }
        // Rotate task every 12 hours
        SCHEDULER.scheduleAtFixedRate(slfLogger::rotateLogFiles, 0, 12, TimeUnit.HOURS);
    }

    /** STATIC PUBLIC TEMPLATE PRODUCER **/
    public static LogbackConfigurable getDefaultLoggingConfigurable(){
        // Without a prior start, an empty path and file base are cached as the default.
        if (defaultConfigurable == null) {
            defaultConfigurable = createConfigurable("", "");
        }
        // Callers get a copy built by the copy constructor, not the cached instance.
        return new LogbackConfigurable(defaultConfigurable);
    }

    /** PUBLIC SHUTDOWN **/
    public static void shutdownLogRotation() {
        try {
            SCHEDULER.shutdown();
            // Waits at most 100 ms, and an interrupt is swallowed. A later start makes a new scheduler.
            SCHEDULER.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
    }

    /** UTILITY **/
    public static void resetLogger(LogbackConfigurable configurable) {
        ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();
        // This is a no-op unless SLF4J is bound to logback.
        if (!(iLoggerFactory instanceof LoggerContext)) {
            return;
        }
        try {
            LNElement configurableLN = configurable.getLNElement();
            // buffered in memory: a pipe written and read by the same thread blocks once its buffer is full
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            XMLUtil.flushDocument(configurableLN, outputStream, false);
            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray())) {
                LoggerContext lc = (LoggerContext) iLoggerFactory;
                JoranConfigurator jc = new JoranConfigurator();
                jc.setContext(lc);
                // Reset removes all current appenders and loggers before Joran reads the new XML.
                // If doConfigure throws, the context stays reset.
                lc.reset();
                jc.doConfigure(inputStream);
            }

        } catch (Exception exception) {
            Logger.fatal(Text.valueOf("Unable to persist logging changes"), exception);
        }
    }

    /** TEMPLATE CREATOR **/
    private static LogbackConfigurable createConfigurable(@NotNull String path,
                                                          @NotNull String fileBase) {
        LogbackConfigurable configurable = new LogbackConfigurable();

        Timestamp timestamp = new Timestamp();
        // Defines ${byDate}, resolved when the configuration is applied.
        timestamp.setKey("byDate");
        timestamp.setDatePattern("yyyyMMdd");
        configurable.setTimestamps(List.of(timestamp));

        Encoder encoder = new Encoder();
        encoder.setPattern("%d{yyyy.MM.dd-HH:mm:ss-SSS} [%thread] %-5level %logger{36} - %msg%n");

        TimeBasedLNRollingPolicy rollingPolicy = new TimeBasedLNRollingPolicy();
        // Produces fileBase_yyyyMMdd.log in the log directory, which is the name shape the rotator
        // regex in the constructor expects.
        rollingPolicy.setFileNamePattern(Path.of(path, fileBase + "_" + "%d{yyyyMMdd}.log").toString());
        rollingPolicy.setMaxHistory(7);

        RollingFileLNAppender appender = new RollingFileLNAppender();
        appender.setName("DAILY_FILE");
        appender.setEncoder(encoder);
        // No file is set: logback then names the active file after the pattern, one per day. A set
        // file of the same name shape would collide with the pattern and stop the appender.
        appender.setAppend(Boolean.TRUE);
        appender.setRollingPolicy(rollingPolicy);
        configurable.setAppenders(List.of(appender));

        AppenderRef ref = appender.createRef();

        LogbackRoot root = new LogbackRoot();
        // INFO and DEBUG events are dropped unless a logger entry lowers the level.
        root.setLogLevel(LogLevel.WARN);
        root.setAppenderRefs(List.of(ref));
        configurable.setLogbackRoot(root);

        return configurable;
    }

    /** INSTANCE METHODS **/
    private void rotateLogFiles() {
        rotator.rotateLogs(logDirectory);
    }

}
