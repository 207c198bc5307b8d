/*
 * Configures the log-parsing base plugin for IMDB statistics logs. It runs on a 5-hour interval
 * under the type "IMDBStats", which also keys its entries in the offsets cache. Its German display
 * name and description are shown to users. It reports version 2. New lines are handled by a
 * multi-type transformer holding a JSON parser and an IMDB-statistics CSV parser.
 */
package com.calnolio.sarah.server.healthcheck.plugins;

import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.healthcheck.transformers.MultiTypeFileLinesTransformer;
import com.calnolio.healthcheck.transformers.lineparsers.FileLinesParser;
import com.calnolio.healthcheck.transformers.lineparsers.JSONLinesParser;
import com.calnolio.sarah.server.healthcheck.transformers.lineparsers.IMDBStatsCSVLinesParser;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

/**
 * Plugin that reads the CalnoLio IMDB statistics log files and generates {@link com.calnolio.healthcheck.model.dto.FileOffset}
 * instances for further processing.
 */
public class IMDBStatsHealthCheckPlugin extends LogParserHealthCheckPlugin implements ServerHealthCheckPlugin {

    /**
     * The directory is passed as a lambda, so SarahPathes is asked for it on every run rather than
     * once at construction.
     */
    public IMDBStatsHealthCheckPlugin() {
        super(5, HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType.HOURS,
                "IMDBStats",
                UIText.DE("IMDB-Statistiken"),
                UIText.DE("Übertragen von Statistiken zur Nutzung der CalnoLio-IMDB Technologie." +
                        " Dazu gehören Statistiken, wie die Laufzeit von Operationen" +
                        " oder Systemparameter zur Bestimmung der Auslastung des Systems."),
                () -> SarahPathes.getInstance().getIMDBStatisticsLogDir(),
                2,
                new MultiTypeFileLinesTransformer(
                        Arrays.asList(new FileLinesParser[]{
                                new JSONLinesParser(),
                                new IMDBStatsCSVLinesParser()
                        })
                )
        );
    }
}
