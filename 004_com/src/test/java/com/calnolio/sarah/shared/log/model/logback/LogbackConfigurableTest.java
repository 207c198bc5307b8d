/*
 * The first test fills every part of the model, renders it with getLNElement, reads the element
 * into a fresh instance and compares the two by equals. The second test renders one appender,
 * overwrites the class attributes of its filter and rolling policy with names no type knows, and
 * reads it back through the same lookup-then-init path the server uses.
 */
package com.calnolio.sarah.shared.log.model.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.calnolio.sarah.shared.log.model.logback.appender.LNAppender;
import com.calnolio.sarah.shared.log.model.logback.appender.LNAppenderType;
import com.calnolio.sarah.shared.log.model.logback.appender.RollingFileLNAppender;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.EvaluatorLNAppenderFilter;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.LevelLNAppenderFilter;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.ThresholdLNAppenderFilter;
import com.calnolio.sarah.shared.log.model.logback.filter.appender.evaluator.JaninoEventLNEvaluator;
import com.calnolio.sarah.shared.log.model.logback.filter.util.FilterReply;
import com.calnolio.sarah.shared.log.model.logback.policy.FixedWindowLNRollingPolicy;
import com.calnolio.sarah.shared.log.model.logback.policy.LNTriggeringPolicy;
import com.calnolio.sarah.shared.log.model.logback.policy.SizeAndTimeBasedLNRollingPolicy;
import com.calnolio.sarah.shared.log.model.logback.filter.turbo.MDCLNTurboFilter;
import com.calnolio.sarah.shared.log.model.logback.formatting.Timestamp;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackLogger;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackRoot;

import java.util.List;

import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * The admin client edits the server's logback configuration as this model; the server keeps it as XML and
 * reads it back at start, choosing each appender, filter and policy again by the logback class it names.
 */
class LogbackConfigurableTest
{
    /**
     * The class attribute has to pick the concrete appender type before initByLNElement runs,
     * because that type decides which children and attributes are read.
     */
    private static LNAppender readBack(LNElement element)
    {
        LNAppender appender = LNAppenderType.lookup(element.getAttribute(LNAppender.CLASS_NAME));
        appender.initByLNElement(element);
        return appender;
    }

    @Test
    void aWholeConfigurationSurvivesTheRoundTrip()
    {
        RollingFileLNAppender appender = new RollingFileLNAppender();
        appender.setName("SERVER");
        appender.setFile("logs/server.log");
        appender.setAppend(true);
        // The appender already holds an encoder, so only its pattern is set here.
        appender.getEncoder().setPattern("%level %msg%n");

        LevelLNAppenderFilter level = new LevelLNAppenderFilter();
        level.setLevel(LogLevel.WARN);
        level.setOnMatch(FilterReply.ACCEPT);
        level.setOnMismatch(FilterReply.DENY);
        JaninoEventLNEvaluator janino = new JaninoEventLNEvaluator();
        janino.setExpression("return message.contains(\"x\");");
        // A list of several matchers checks that more than one entry survives, not just a single
        // value.
        janino.setMatchers(List.of("first", "second"));
        EvaluatorLNAppenderFilter evaluator = new EvaluatorLNAppenderFilter();
        evaluator.setEvaluator(janino);
        evaluator.setOnMismatch(FilterReply.DENY);
        ThresholdLNAppenderFilter threshold = new ThresholdLNAppenderFilter();
        threshold.setLevel(LogLevel.ERROR);
        // Three different filter kinds in one list, so the read-back must recreate each one by its
        // class attribute.
        appender.setFilters(List.of(level, evaluator, threshold));

        // A size-and-time policy differs from the default that a new appender holds, so equality
        // proves the policy type was read back.
        SizeAndTimeBasedLNRollingPolicy rolling = new SizeAndTimeBasedLNRollingPolicy();
        rolling.setFileNamePattern("logs/server.%d.%i.log.gz");
        rolling.setMaxHistory(30);
        rolling.setTotalSizeCap("1GB");
        rolling.setCleanHistoryOnStart(true);
        rolling.setMaxFileSize("10MB");
        appender.setRollingPolicy(rolling);
        // The triggering policy is stored apart from the rolling policy and gets its own size.
        LNTriggeringPolicy triggering = new LNTriggeringPolicy();
        triggering.setMaxFileSize("20MB");
        appender.setTriggeringPolicy(triggering);

        Timestamp byDate = new Timestamp();
        byDate.setKey("byDate");
        byDate.setDatePattern("yyyyMMdd");
        MDCLNTurboFilter mdc = new MDCLNTurboFilter();
        mdc.setMdcKey("user");
        mdc.setValue("admin");
        mdc.setOnMatch(FilterReply.ACCEPT);
        LogbackLogger logger = new LogbackLogger();
        logger.setName("com.calnolio.sarah");
        logger.setLogLevel(LogLevel.DEBUG);
        LogbackRoot root = new LogbackRoot();
        root.setLogLevel(LogLevel.WARN);
        // The root refers to the appender only through the reference created from it, not by
        // holding the appender itself.
        root.setAppenderRefs(List.of(appender.createRef()));

        LogbackConfigurable config = new LogbackConfigurable();
        config.setTimestamps(List.of(byDate));
        config.setTurboFilters(List.of(mdc));
        config.setAppenders(List.of(appender));
        config.setLogbackLoggers(List.of(logger));
        config.setLogbackRoot(root);

        LogbackConfigurable read = new LogbackConfigurable();
        // A fresh instance is used, so every value that is compared must come from the element.
        read.initByLNElement(config.getLNElement());
        assertEquals(config, read);
        // Besides the overall equality, these checks confirm that the timestamp list and the
        // concrete appender class come back as they were.
        assertEquals(List.of(byDate), read.getTimestamps());
        assertInstanceOf(RollingFileLNAppender.class, read.getAppenders().get(0));
    }

    @Test
    void unknownFilterClassesAreDroppedAndAnUnknownRollingPolicyKeepsTheDefault()
    {
        RollingFileLNAppender appender = new RollingFileLNAppender();
        appender.setFilters(List.of(new LevelLNAppenderFilter()));
        LNElement element = appender.getLNElement();
        // Only the class attribute changes; the rest of the filter element stays as rendered.
        element.getChild(LNAppender.FILTER_NAME).setAttribute("class", "com.example.UnknownFilter");
        element.getChild(RollingFileLNAppender.ROLLING_POLICY_NAME).setAttribute("class", "com.example.UnknownPolicy");

        RollingFileLNAppender read = (RollingFileLNAppender) readBack(element);
        // The filter with an unknown class is dropped rather than failing the read, which leaves
        // an empty list.
        assertEquals(List.of(), read.getFilters());
        // An unknown policy class leaves the policy that a new RollingFileLNAppender starts with,
        // which is a fixed-window policy.
        assertInstanceOf(FixedWindowLNRollingPolicy.class, read.getRollingPolicy());
    }
}
