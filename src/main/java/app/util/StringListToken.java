/*
 * Gson type token capturing List<String>, for deserialising JSON string arrays.
 */
package app.util;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public class StringListToken extends TypeToken<List<String>> {

}
