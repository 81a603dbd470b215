package be.obrevik.prochainbus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import be.obrevik.prochainbus.AppTestBase;
import be.obrevik.prochainbus.models.nextride.Path;

/**
 * None stored reads as null (FileUtils); a path is stored once though each read gives a new
 * instance, is removed by an equal path, differs by its direction; a clear leaves an empty list.
 */
public class FavoritesUtilsTest extends AppTestBase {

    private static Path path(String headsign) {
        return new Gson().fromJson("{stop:{stop_id:'8031'},route:{route_id:'STIB_71'},direction:{direction_headsign:'"
                + headsign + "'}}", Path.class);
    }

    @Test
    public void storedOnceRemovedByAnEqualPathAndCleared() {
        assertNull(FavoritesUtils.getFavorites(app));
        assertFalse(FavoritesUtils.checkFavorites(path("Delta"), app));
        FavoritesUtils.addToFavorite(path("Delta"), app);
        FavoritesUtils.addToFavorite(path("Delta"), app);
        FavoritesUtils.addToFavorite(path("De Brouckère"), app);
        assertEquals(2, FavoritesUtils.getFavorites(app).getPaths().size());

        FavoritesUtils.removeFromFavorite(path("Delta"), app);
        assertFalse(FavoritesUtils.checkFavorites(path("Delta"), app));
        assertTrue(FavoritesUtils.checkFavorites(path("De Brouckère"), app));

        FavoritesUtils.clearFavorites(app);
        assertTrue(FavoritesUtils.getFavorites(app).getPaths().isEmpty());
    }
}
