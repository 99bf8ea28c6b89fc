package com.lanvebex.basicServicesClasses;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.util.List;

public class JsonServices {
  public static String getString(JsonObject jsonObject, String key) {
    return jsonObject.getString(key);
  }

  public static List<String> getArrayToList(JsonObject jsonObject, String key) {
    return jsonObject.getJsonArray(key).getValuesAs(JsonString::getString);
  }
}
