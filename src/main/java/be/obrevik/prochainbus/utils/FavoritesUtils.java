package be.obrevik.prochainbus.utils;

import android.content.Context;

import be.obrevik.prochainbus.R;
import be.obrevik.prochainbus.models.nextride.Path;
import be.obrevik.prochainbus.models.nextride.Paths;

/**
 * Reads and changes the favorite paths, stored as Paths in the favorites file. A path is stored
 * once: two paths are the same when Path.equals says so.
 */
public final class FavoritesUtils {

    private FavoritesUtils() {
    }

    /**
     * @param context context giving access to the favorites file
     * @return the stored favorites, or null when none were ever stored
     */
    public static Paths getFavorites(Context context) {
        FileUtils fu = new FileUtils(context);
        return (Paths) fu.GetFromFile(context.getString(R.string.FavoriteFile), Paths.class);
    }

    /**
     * @param path    path looked for
     * @param context context giving access to the favorites file
     * @return true when the path is already a favorite
     */
    public static boolean checkFavorites(Path path, Context context) {
        Paths favorites = getFavorites(context);
        return favorites != null && favorites.getPaths().contains(path);
    }

    /**
     * Adds the path to the favorites, unless it is already there.
     *
     * @param path    path to add
     * @param context context giving access to the favorites file
     */
    public static void addToFavorite(Path path, Context context) {
        Paths favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new Paths();
        }
        if (!favorites.getPaths().contains(path)) {
            favorites.getPaths().add(path);
            new FileUtils(context).WriteToFile(context.getString(R.string.FavoriteFile), favorites);
        }
    }

    /**
     * Removes the path from the favorites.
     *
     * @param path    path to remove
     * @param context context giving access to the favorites file
     */
    public static void removeFromFavorite(Path path, Context context) {
        Paths favorites = getFavorites(context);
        if (favorites != null && favorites.getPaths().remove(path)) {
            new FileUtils(context).WriteToFile(context.getString(R.string.FavoriteFile), favorites);
        }
    }

    /**
     * Removes every favorite.
     *
     * @param context context giving access to the favorites file
     */
    public static void clearFavorites(Context context) {
        new FileUtils(context).ClearFile(context.getString(R.string.FavoriteFile), Paths.class);
    }
}
