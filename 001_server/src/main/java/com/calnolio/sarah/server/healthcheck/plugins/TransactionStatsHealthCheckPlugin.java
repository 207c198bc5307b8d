/*
 * Configures the log-parsing base plugin for transaction statistics logs. It runs on a 5-minute
 * interval under the type "TransactionStats", which keys its cached line offsets apart from the
 * other log plugins. Its German texts are shown to users. It reports version 2. New lines are
 * handled by a transformer holding a JSON parser and a transaction-statistics CSV parser.
 */
package com.calnolio.sarah.server.healthcheck.plugins;

import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.healthcheck.transformers.MultiTypeFileLinesTransformer;
import com.calnolio.healthcheck.transformers.lineparsers.FileLinesParser;
import com.calnolio.healthcheck.transformers.lineparsers.JSONLinesParser;
import com.calnolio.sarah.server.healthcheck.transformers.lineparsers.TransactionStatsCSVLinesParser;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

/**
 * Plugin that reads the CalnoLio transactions statistics log files and generates
 * {@link com.calnolio.healthcheck.model.dto.FileOffset} instances for further processing.
 */
public class TransactionStatsHealthCheckPlugin extends LogParserHealthCheckPlugin implements ServerHealthCheckPlugin {

    /**
     * The log directory is supplied lazily, so SarahPathes resolves it on every run. Only the
     * interval, type, texts, directory and CSV parser differ from the IMDB statistics plugin.
     */
    public TransactionStatsHealthCheckPlugin() {
        super(5, HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType.MINUTES,
                "TransactionStats",
                UIText.DE("Systemstatistiken von Transaktionen"),
                UIText.DE("Übertragen von Statistiken zu Transaktionen auf der Datenbank." +
                        " Dazu gehören Statistiken wie die Laufzeit, Wartezeit, die Anzahl der veränderten" +
                        " Objekte und Art der Transaktion."),
                () -> SarahPathes.getInstance().getTransactionLogDir(),
                2,
                new MultiTypeFileLinesTransformer(
                        Arrays.asList(new FileLinesParser[]{
                                new JSONLinesParser(),
                                new TransactionStatsCSVLinesParser()
                        })
                )
        );
    }
}
