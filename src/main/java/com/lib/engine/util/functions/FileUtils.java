package com.lib.engine.util.functions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility functions to load files for most versatile use
 */
public final class FileUtils {

    /**
     * Load the internal JSON file as a JSON Object.
     *
     * @param nameWithExtension the name of the file to load including the extension.
     * @return the created JSON Object.
     */
    public static JSONObject loadJSONObjectFromInternal(String nameWithExtension) {
        // Missing internal files throw, unlike the local loaders below.
        FileHandle fileHandle = Gdx.files.internal(nameWithExtension);
        if(!fileHandle.exists()) {
            throw new IllegalArgumentException(String.format("No file named %s is found in internal", nameWithExtension));
        }

        // Text that is not a JSON object throws org.json's JSONException.
        return new JSONObject(fileHandle.readString());
    }

    /**
     * Load the internal JSON file as a JSON Array.
     *
     * @param nameWithExtension the name of the file to load including the extension.
     * @return the created JSON Array.
     */
    public static JSONArray loadJSONArrayFromInternal(String nameWithExtension) {
        FileHandle fileHandle = Gdx.files.internal(nameWithExtension);
        if(!fileHandle.exists()) {
            throw new IllegalArgumentException(String.format("No file named %s is found in internal", nameWithExtension));
        }

        // Text that is not a JSON array throws JSONException.
        return new JSONArray(fileHandle.readString());
    }

    /**
     * Load a saved file as a JSON Object.
     *
     * @param nameWithExtension the name of the file to load including the extension.
     * @return the created JSON Object or, in case the file does not exists, an empty one.
     */
    public static JSONObject loadJSONObjectFromLocal(String nameWithExtension) {
        // A missing local file counts as no saved data and yields an empty object, so first runs
        // need no file.
        FileHandle fileHandle = Gdx.files.local(nameWithExtension);
        if(!fileHandle.exists()) {
            return new JSONObject();
        }
        // A file that exists but holds a bad object still throws JSONException.
        return new JSONObject(fileHandle.readString());
    }

    /**
     * Load a saved file as a JSON Array.
     *
     * @param nameWithExtension the name of the file to load including the extension.
     * @return the created JSON Array or, in case the file does not exists, an empty one.
     */
    public static JSONArray loadJSONArrayFromLocal(String nameWithExtension) {
        FileHandle fileHandle = Gdx.files.local(nameWithExtension);
        if(!fileHandle.exists()) {
            // A missing local file yields an empty array instead of an error.
            return new JSONArray();
        }
        return new JSONArray(fileHandle.readString());
    }

    /**
     * Write a JSON Object to a file in the local memory.
     *
     * @param nameWithExtension the name of the file to write.
     */
    public static void writeJSONObject(String nameWithExtension, JSONObject jsonObject) {
        FileHandle fileHandle = Gdx.files.local(nameWithExtension);
        // false overwrites the whole file instead of appending to it.
        fileHandle.writeString(jsonObject.toString(), false);
    }

    /**
     * Write a JSON Array to a file in the local memory.
     *
     * @param nameWithExtension the name of the file to write.
     */
    public static void writeJSONArray(String nameWithExtension, JSONArray jsonArray) {
        FileHandle fileHandle = Gdx.files.local(nameWithExtension);
        // false overwrites the file instead of appending to it.
        fileHandle.writeString(jsonArray.toString(), false);
    }

    /**
     * Write a String to a file in the local memory.
     *
     * @param nameWithExtension the name of the file to write.
     * @param value the string to write to the file
     */
    public static void writeString(String nameWithExtension, String value) {
        FileHandle fileHandle = Gdx.files.local(nameWithExtension);
        // false overwrites the file instead of appending to it.
        fileHandle.writeString(value, false);
    }

    /**
     * Read an internal file as a string with carriage returns removed
     *
     * @param path the path to the file
     * @return the string of the file
     */
    public static String readFileFromInternal(String path) {
        // Stripping carriage returns makes Windows and Unix line endings read the same. A missing
        // file throws from libGDX.
        return Gdx.files.internal(path).readString().replace("\r", "");
    }
}
