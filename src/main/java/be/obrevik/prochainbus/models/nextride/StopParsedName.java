package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;

/**
 * A stop name split into its city and its name within the city.
 */
public class StopParsedName implements Serializable {

    private String city;
    private String name;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
