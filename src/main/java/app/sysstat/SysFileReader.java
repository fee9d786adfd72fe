/*
 * Reads a file's first line and parses it as a decimal int.
 */
package app.sysstat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SysFileReader {

  /**
   * Read integer value from system files
   *
   */
  public static int readIntFromFile(String pathToFile) throws IOException {

    File sysFile = new File(pathToFile);
    FileReader fileReader = new FileReader(sysFile);
    BufferedReader bufferedReader = new BufferedReader(fileReader);

    // Read only first line
    String line = bufferedReader.readLine();
    bufferedReader.close();

    // An empty file gives a null line, and text such as a trailing space makes this throw
    // NumberFormatException.
    return Integer.valueOf(line).intValue();
  }
}
