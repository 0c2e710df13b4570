/*
 * Builds the fixed list of seven stations shown on screen, each with a key and a display name. The
 * "gremio" and "inter" keys are the ones the activity matches for its match-days error.
 */
package com.valratro.alanperius.radioalan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StationsRepository {

    /**
     * Lista de estações exibidas.
     */
    public static List<RadioStation> getStations() {
        List<RadioStation> stations = new ArrayList<>();

        // 1) Rádio Gaúcha
        stations.add(new RadioStation(
                "gaucha",
                "Rádio Gaúcha"
        ));

        // 2) Rádio Guaíba
        stations.add(new RadioStation(
                "guaiba",
                "Rádio Guaíba"
        ));

        // 3) Rádio Bandeirantes
        stations.add(new RadioStation(
                "band",
                "Rádio Bandeirantes"
        ));

        // 4) Rádio Grenal
        stations.add(new RadioStation(
                "grenal",
                "Rádio Grenal"
        ));

        // 5) Rádio Grêmio
        stations.add(new RadioStation(
                "gremio",
                "Rádio Grêmio"
        ));

        // 6) Rádio Inter
        stations.add(new RadioStation(
                "inter",
                "Rádio Inter"
        ));

        // 7) ABC FM
        stations.add(new RadioStation(
                "abcfm",
                "ABC FM"
        ));

        // Each call builds a new list. Callers can read it, but add or remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(stations);
    }
}
