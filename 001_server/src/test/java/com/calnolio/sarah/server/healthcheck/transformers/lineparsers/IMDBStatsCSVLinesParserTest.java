package com.calnolio.sarah.server.healthcheck.transformers.lineparsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.jupiter.api.Test;

/**
 * A line of the database load statistics becomes one field per column; a dash leaves a time out,
 * a broken number is refused.
 */
class IMDBStatsCSVLinesParserTest
{
    private static String[] line(String start, String finish, String created)
    {
        return new String[] { "db1", "admin", "10", "20", "30", "100", "200", "300", created, "5", "77", "1", "2", "3",
            start, finish, "4096", "8192" };
    }

    @Test
    void columnsBecomeFieldsAndADashLeavesTheTimeOut()
    {
        IMDBStatsCSVLinesParser parser = new IMDBStatsCSVLinesParser();
        ObjectNode node = parser.interpretStatsLine(JsonNodeFactory.instance.objectNode(),
            line("14.12.2026 - 09:30:15,250", "-", "42"));
        assertEquals("db1", node.get("imdb").asText());
        assertEquals(30L, node.get("totalLoadTime").longValue());
        assertEquals(42, node.get("createdObjects").intValue());
        assertEquals(8192L, node.get("transactionLogSize").longValue());
        long expected = LocalDateTime.of(2026, 12, 14, 9, 30, 15, 250_000_000)
            .toInstant(ZonedDateTime.now().getOffset()).toEpochMilli();
        assertEquals(expected, node.get("startTime").longValue());
        assertFalse(node.has("finishTime"));

        ObjectNode unparsable = parser.interpretStatsLine(JsonNodeFactory.instance.objectNode(),
            line("2026-12-14 09:30", "-", "42"));
        assertFalse(unparsable.has("startTime"));

        assertThrows(NumberFormatException.class, () -> parser.interpretStatsLine(
            JsonNodeFactory.instance.objectNode(), line("-", "-", "many")));
    }
}
