package be.obrevik.prochainbus.models.nextride;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stored list of paths (stop, route and direction), as written to the favorites and recents
 * files.
 */
public class Paths implements Serializable {

    private ArrayList<Path> paths = new ArrayList<>();

    public ArrayList<Path> getPaths() {
        return paths;
    }
}
