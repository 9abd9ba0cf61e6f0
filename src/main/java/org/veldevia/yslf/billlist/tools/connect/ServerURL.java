/*
 * Builds each server endpoint URL from one base address and holds the test-mode switch that gates
 * response logging.
 */
package org.veldevia.yslf.billlist.tools.connect;

public class ServerURL {

  private static final boolean IS_TEST_MODE = false;

  private static final String SERVER_IP = "http://203.0.113.10:8080";

  /**
   * These constants call getIP() once, when the class loads, so setting billlist.server after that
   * does not change them.
   */
  public static final String LOGIN = getIP() + "/BillListServer/user_login";
  public static final String REGISTER = getIP() + "/BillListServer/user_register";

  public static final String ALERT_NICK = getIP() + "/BillListServer/user_alertNick";
  public static final String ALERT_PASS = getIP() + "/BillListServer/user_alertPass";

  public static final String INFO_SAVE = getIP() + "/BillListServer/info_saveUserInfo";
  public static final String INFO_GET = getIP() + "/BillListServer/info_getUserInfo";

  // 服务器地址可由系统属性 billlist.server 指定
  public static String getIP() {
    return System.getProperty("billlist.server", SERVER_IP);
  }

  public static boolean isTest() {
    return IS_TEST_MODE;
  }

}
