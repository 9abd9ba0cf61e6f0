// Stand-in for NoHttp (com.yolanda.nohttp), which no registry serves: the answer
// of a request.
package com.yolanda.nohttp.rest;

public class Response<T> {

  private final String url;
  private final T result;

  public Response(String url, T result) {
    this.url = url;
    this.result = result;
  }

  public T get() {
    return result;
  }

  public String url() {
    return url;
  }
}
