/*
 * Parses one space-separated "name value" line into infoMap, keeping three counters and ignoring
 * every other name.
 */
package app.sysstat;

import app.util.DeviceUtils;

import java.util.HashMap;

public class VmstatParser {

  public static void parseVmstatLine(String vmstatLine, HashMap<String, Long> infoMap) {

    String[] values = vmstatLine.split(" ");
    if (values.length > 0) {
      String key = values[0];
      if (key.contains("pgpgin")) {
        // Page-in and page-out counts are converted with the "kb" unit, and the fault count is
        // stored as is. For example, "pgmajfault 42" stores PageFault 42.
        infoMap.put("PageIn", DeviceUtils.convertToBytes(Long.valueOf(Long.parseLong(values[1])), "kb"));
      } else if (key.contains("pgpgout")) {
        infoMap.put("PageOut", DeviceUtils.convertToBytes(Long.valueOf(Long.parseLong(values[1])), "kb"));
      } else if (key.contains("pgmajfault")) {
        infoMap.put("PageFault", Long.valueOf(Long.parseLong(values[1])));
      }
    }
  }
}
