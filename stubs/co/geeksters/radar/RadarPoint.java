// Stand-in for the radar library (not served by any registry): a named point on the map, by
// latitude and longitude; the last value is kept as given and not drawn.
package co.geeksters.radar;

public class RadarPoint {
    final String name;
    final float latitude, longitude, angle;

    public RadarPoint(String name, float latitude, float longitude, float angle) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.angle = angle;
    }

    public String getName() {
        return name;
    }
}
