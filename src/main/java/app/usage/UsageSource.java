/*
 * Contract for a usage source with a readable and settable baseline value, a reset, and export as
 * a JSON array.
 */
package app.usage;

import org.json.JSONArray;

public interface UsageSource {

   long getBaseline();

   void setBaseline(long baseline);

   void reset();

   JSONArray toJsonArray();
}
