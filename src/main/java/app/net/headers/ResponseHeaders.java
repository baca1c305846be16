/*
 * Returns the value of the first response header with the given name, or null when the response
 * has none.
 */
package app.net.headers;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import app.net.HeaderName;

public abstract class ResponseHeaders
  {
    public static String getHeaderValue(HttpResponse response, HeaderName name)
      {
        Header header = response.getFirstHeader(name.getName());

        return header != null ? header.getValue() : null;
      }
  }
