/*
 * Static helpers for reading typed values from org.json objects and for writing a flat map as JSON
 * text. Each typed reader follows one pattern: a null object or empty key returns the default, and
 * otherwise the strict getter runs and a JSONException is printed and turned into the default. The
 * FromString variants first parse the text into a new JSONObject, and treat empty or malformed
 * text the same way. Path helpers chain single-key reads, and map helpers turn an object's values
 * into strings. toJson is the only public method; it builds a JSON string by hand, quoting every
 * value as a string.
 */
package cn.mirero.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作
 * 
 */
public final class JsonUtils {
    //非展示类
    private JsonUtils() {
        // Throwing instead of leaving the body empty blocks instantiation even through reflection;
        // every member is static.
        throw new AssertionError();
    }

    /**
     * Guards the stack-trace printing in every catch block; nothing in the class reassigns it, so
     * each caught JSONException is printed.
     */
    private static boolean logErrors = true;
	
    //以下分别为 long int double string 类型值的解析
    private static Long optLong(JSONObject jsonObject, String key, Long defaultValue) {
		// A missing key or a value the library can't read as a long throws JSONException, which
		// falls back to the default just as a null object or empty key does.
		if (jsonObject == null || StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				return jsonObject.getLong(key);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static Long optLongFromString(String jsonData, String key, Long defaultValue) {
		// A fresh JSONObject is parsed on every call; empty text and malformed JSON both give the
		// default, so callers can't tell them apart from a missing key.
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optLong(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static long optLong(JSONObject jsonObject, String key, long defaultValue) {
		// Boxes the default and unboxes the result, which is never null here because both branches
		// of the boxed version return a non-null value.
		return optLong(jsonObject, key, Long.valueOf(defaultValue));
	}

	private static long optLongFromString(String jsonData, String key, long defaultValue) {
		return optLongFromString(jsonData, key, Long.valueOf(defaultValue));
	}

	private static Integer optInt(JSONObject jsonObject, String key, Integer defaultValue) {
		if (jsonObject == null || StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				// Same fallback rules as optLong, read through getInt.
				return jsonObject.getInt(key);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static Integer optIntFromString(String jsonData, String key, Integer defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optInt(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static int optInt(JSONObject jsonObject, String key, int defaultValue) {
		return optInt(jsonObject, key, Integer.valueOf(defaultValue));
	}

	private static int optIntFromString(String jsonData, String key, int defaultValue) {
		return optIntFromString(jsonData, key, Integer.valueOf(defaultValue));
	}

	private static Double optDouble(JSONObject jsonObject, String key, Double defaultValue) {
		if (jsonObject == null || StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				// Same fallback rules as optLong, read through getDouble.
				return jsonObject.getDouble(key);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static Double optDoubleFromString(String jsonData, String key, Double defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optDouble(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	@SuppressWarnings("unused")
	private static double optDouble(JSONObject jsonObject, String key, double defaultValue) {
		return optDouble(jsonObject, key, Double.valueOf(defaultValue));
	}

	private static double optDoubleFromString(String jsonData, String key, double defaultValue) {
		return optDoubleFromString(jsonData, key, Double.valueOf(defaultValue));
	}

	private static String optString(JSONObject jsonObject, String key, String defaultValue) {
		if (jsonObject == null || StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				// Same fallback rules, read through getString; a null default comes back as null.
				return jsonObject.getString(key);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static String optStringFromString(String jsonData, String key, String defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optString(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	/**
	 * 一次性获取多个数据
	 *
	 */
	@SuppressWarnings("unused")
	private static String optStringByPath(JSONObject jsonObject, String defaultValue, String... keyArray) {
		// Walks the keys one at a time: the root is serialized to text, and each step reads one
		// key from the previous step's text and parses that text again. It returns the default
		// when LoginResult.isEmpty reports the key array empty or when a step yields null.
		if (jsonObject == null || LoginResult.isEmpty(keyArray)) {
			return defaultValue;
		}

		String result = jsonObject.toString();
		for (String key : keyArray) {
			result = optStringByPathFromString(result, defaultValue, key);
			if (result == null) {
				return defaultValue;
			}
		}
		return result;
	}

	// 只取第一个键的值
	private static String optStringByPathFromString(String jsonData, String defaultValue, String... keyArray) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		}

		// Only keyArray[0] is read, so the array must hold at least one key; optStringByPath
		// passes exactly one per call.
		String result = optStringFromString(jsonData, keyArray[0], defaultValue);
		if (result == null) {
			return defaultValue;
		}
		return result;
	}

	private static String[] optStringArray(JSONObject jsonObject, String key, String[] defaultValue) {

		if (StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				if (jsonArray != null) {
					// Elements are converted with getString in index order; one unreadable element
					// aborts the loop and returns the default rather than a partial array.
					String[] value = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						value[i] = jsonArray.getString(i);
					}
					return value;
				} else {
					return defaultValue;
				}
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}

	}

	private static String[] optStringArrayFromString(String jsonData, String key, String[] defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optStringArray(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

    private static List<String> optStringList(JSONObject jsonObject, String key,
			List<String> defaultValue) {
		if (StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				if (jsonArray != null) {
					// Same element rules as optStringArray, but the result is a new ArrayList,
					// which the caller may modify.
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(jsonArray.getString(i));
					}
					return list;
				} else {
					return defaultValue;
				}
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static List<String> optStringListFromString(String jsonData, String key,
			List<String> defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optStringList(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static JSONObject optJsonObject(JSONObject jsonObject, String key, JSONObject defaultValue) {

		if (jsonObject == null || StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {

			try {
				// Throws, and so returns the default, when the key is missing or its value is not
				// an object.
				return jsonObject.getJSONObject(key);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static JSONObject optJsonObjectFromString(String jsonData, String key, JSONObject defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optJsonObject(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static JSONObject optJsonObjectByPath(JSONObject jsonObject, JSONObject defaultValue, String... keyArray) {

		if (LoginResult.isEmpty(keyArray)) {
			return defaultValue;
		}
		// Descends one nested object per key: keys "a","b" on {"a":{"b":{"c":1}}} give {"c":1}. If
		// "a" is missing, optJsonObject returns the default, and a null default ends the walk
		// there.
		JSONObject result = jsonObject;
		for (String key : keyArray) {
			result = optJsonObject(result, key, defaultValue);
			if (result == null) {
				return defaultValue;
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	private static JSONObject optJsonObjectByPathFromString(String jsonData, JSONObject defaultValue, String... keyArray) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optJsonObjectByPath(jsonObject, defaultValue, keyArray);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	@SuppressWarnings("unused")
	private static JSONArray optJsonArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
		if (StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				return jsonObject.getJSONArray(key);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	@SuppressWarnings("unused")
	private static JSONArray optJsonArrayFromString(String jsonData, String key, JSONArray defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optJsonArray(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

    /**
     * Returns a primitive, so the Boolean default is unboxed on every fallback path and must not
     * be null.
     */
    private static boolean optBoolean(JSONObject jsonObject, String key, Boolean defaultValue) {
		if (StringHelper.isEmpty(key)) {
			return defaultValue;
		} else {
			try {
				return jsonObject.getBoolean(key);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

	private static boolean optBooleanFromString(String jsonData, String key, Boolean defaultValue) {
		if (StringHelper.isEmpty(jsonData)) {
			return defaultValue;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return optBoolean(jsonObject, key, defaultValue);
			} catch (JSONException e) {
				if (logErrors) {
					e.printStackTrace();
				}
				return defaultValue;
			}
		}
	}

    private static Map<String, String> getStringMap(JSONObject jsonObject, String key) {
        // Reads the key's value as a string and parses that string as a JSON object of its own; a
        // missing key passes null on to parseStringMap.
        return parseStringMap(optString(jsonObject, key, null));
    }

    private static Map<String, String> getStringMapFromString(String jsonData, String key) {
        // Null text gives null, empty text gives an empty HashMap, and malformed JSON gives null.
        if (jsonData == null) {
            return null;
        }
        if (jsonData.length() == 0) {
            return new HashMap<String, String>();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return getStringMap(jsonObject, key);
        } catch (JSONException e) {
            if (logErrors) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static Map<String, String> toStringMap(JSONObject sourceObj) {
        // Every value is stored as a string through optString, with "" when it can't be read;
        // being a HashMap, the result keeps no key order.
        Map<String, String> keyAndValueMap = new HashMap<String, String>();
        for (Iterator iter = sourceObj.keys(); iter.hasNext(); ) {
            String key = (String) iter.next();
            MapHelper.put(keyAndValueMap, key, optString(sourceObj, key, ""));
        }
        return keyAndValueMap;
    }

    private static Map<String, String> parseStringMap(String source) {
        // Returns null, not an empty map, for empty or malformed input.
        if (StringHelper.isEmpty(source)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(source);
            return toStringMap(jsonObject);
        } catch (JSONException e) {
            if (logErrors) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Writes every value as a quoted string: a null value becomes "null" in quotes, the number 5
     * becomes "5", and a nested map is written as its toString text. Example: a map holding key a
     * with value x"y gives {"a":"x\"y"}. Keys appear in the map's iteration order.
     */
    public static String toJson(Map<String, Object> data) {
        // A null map gives null, not the text {} .
        if (data == null) {
            return null;
        }
        StringBuffer jsonString = new StringBuffer();
        jsonString.append("{");
        Set<String> keys = data.keySet();
        for (String key : keys) {
            jsonString.append("\"");
            // 转义反斜杠和引号，避免破坏 JSON 结构
            jsonString.append(String.valueOf(key).replace("\\", "\\\\").replace("\"", "\\\""));
            jsonString.append("\":");
            jsonString.append("\"");
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again. Control characters become unicode escapes.
            String value = String.valueOf(data.get(key)).replace("\\", "\\\\").replace("\"", "\\\"");
            for (char c = 0; c < ' '; c++) {
                value = value.replace(String.valueOf(c), String.format("\\u%04x", (int) c));
            }
            jsonString.append(value);
            jsonString.append("\",");
        }
        // 去掉末尾多余的逗号
        if (jsonString.charAt(jsonString.length() - 1) == ',') {
            // Each entry ends in a comma, so only the final one is removed; for an empty map the
            // last char is "{", nothing is deleted and the result is {}.
            jsonString.delete(jsonString.length()-1, jsonString.length());
        }
        jsonString.append("}");
        return jsonString.toString();
    }

}
