/*
 * Two callbacks: one fills the request parameters, the other takes the response text or null.
 */
package org.veldevia.yslf.billlist.tools.connect;

public interface ConnectListener {

  // 用于对连接传出的数据进行设置
  public ConnectList setParam(ConnectList list, int what);

  // 接受参数
  public void onResponse(String data, int what);

}
