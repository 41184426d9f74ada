// Stand-in API server (see ApiServer): the countries and provinces it offers. Id "0" is the
// "choose a country" entry the app expects first.
package server;

import java.util.Map;

final class Places {
    static final String[][] COUNTRIES = {
        {"0", "Elige un país"}, {"1", "Mexico"}, {"2", "España"}, {"3", "Argentina"}, {"4", "Colombia"}, {"5", "Chile"},
    };

    static final Map<String, String[][]> PROVINCES = Map.of(
        "1", new String[][] {{"101", "Ciudad de México"}, {"102", "Jalisco"}, {"103", "Nuevo León"}, {"104", "Puebla"}},
        "2", new String[][] {{"201", "Madrid"}, {"202", "Barcelona"}, {"203", "Valencia"}, {"204", "Sevilla"}},
        "3", new String[][] {{"301", "Buenos Aires"}, {"302", "Córdoba"}, {"303", "Mendoza"}},
        "4", new String[][] {{"401", "Bogotá"}, {"402", "Antioquia"}, {"403", "Valle del Cauca"}},
        "5", new String[][] {{"501", "Santiago"}, {"502", "Valparaíso"}, {"503", "Biobío"}});

    private Places() {}
}
