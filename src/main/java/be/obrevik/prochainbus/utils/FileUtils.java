package be.obrevik.prochainbus.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stores objects as JSON in the app's private files, one object per file name, and reads them
 * back with Gson.
 */
public class FileUtils {

    private Context mContext;
    private Gson mGson = new Gson();

    /**
     * The context is only kept here and used on each read or write, so it may be an activity that
     * is not attached yet.
     *
     * @param context context giving access to the private files
     */
    public FileUtils(Context context) {
        mContext = context;
    }

    /**
     * Reads the object stored under a file name.
     *
     * @param name file name
     * @param c    class of the stored object
     * @return the object read back, or null when nothing is stored
     */
    public Object GetFromFile(String name, Class c) {
        Object result = null;
        try (Reader reader = new InputStreamReader(mContext.openFileInput(name), StandardCharsets.UTF_8)) {
            result = mGson.fromJson(reader, c);
        } catch (FileNotFoundException e) {
            // Nothing stored yet
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces the content of a file with the JSON form of an object.
     *
     * @param name file name
     * @param o    object to store
     */
    public void WriteToFile(String name, Object o) {
        try (Writer writer = new OutputStreamWriter(mContext.openFileOutput(name, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            mGson.toJson(o, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties a file by writing a new, empty instance of its class.
     *
     * @param name file name
     * @param c    class of the stored object, which needs a no-argument constructor
     */
    public void ClearFile(String name, Class c) {
        try {
            WriteToFile(name, c.getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
