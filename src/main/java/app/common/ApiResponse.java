package app.common;

/**
 * Plain mutable holder that ApiClient.doFetch fills with the HTTP status code, the status line's
 * reason phrase (kept as accessToken) and the body text. The body stays null when the response has
 * no entity.
 */
public class ApiResponse {
    String accessToken;
    String responseBody;
    int statusCode;

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setAccessToken(String str) {
        this.accessToken = str;
    }

    public void setResponseBody(String str) {
        this.responseBody = str;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
