/*
 * Converts between a JSON array string and an ArrayList<String> with Gson, so Room can keep a
 * string list in one TEXT column; the two methods are inverse directions.
 */
package com.briraria.sia.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Convertor {


    @TypeConverter
    public static ArrayList<String> fromScript(String value) {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String arrayListToString(ArrayList<String> list) {
        return new Gson().toJson(list);
    }

}
