/*
 * Holds request parameters in two maps, one for strings and one for file parts, which ConnectEasy
 * reads after setParam returns. Each put returns this, so calls can be chained.
 */
package org.veldevia.yslf.billlist.tools.connect;

import com.yolanda.nohttp.FileBinary;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ConnectList {

  private Map<String, String> map = null;
  private Map<String, FileBinary> mapFile = null;

  public ConnectList() {
    this.map = new HashMap<>();
    this.mapFile = new HashMap<>();
  }

  public ConnectList put(String key, String value) {
    // A null value is stored as an empty string, so the key is still sent.
    map.put(key, value == null ? "" : value);
    return this;
  }

  public ConnectList putEncode(String key, String value) {
    try {
      // For example, "a b&c" is stored as "a+b%26c". If encoding throws, as it does on null, the
      // raw value goes on to put.
      value = URLEncoder.encode(value, "utf-8");
    } catch (Exception e) {
    }
    put(key, value);
    return this;
  }

  public ConnectList put(String key, long value) {
    return put(key, "" + value);
  }

  public ConnectList put(String key, File file) {
    if (file != null)
      mapFile.put(key, new FileBinary(file));
    return this;
  }

  public Map<String, String> getMap() {
    return map;
  }

  public Map<String, FileBinary> getFileMap() {
    return mapFile;
  }

  public void setMap(Map<String, String> map) {
    this.map = map;
  }

}
