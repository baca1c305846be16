package server;

import com.renlavel.App;

import org.json.JSONException;

/**
 * The replacement server for one test: started on a free loopback port, with the app's base URL
 * pointed at it. setPaid lives here, among the tests, as the only way to make an account paid.
 */
public class TestServer {
    public final ApiServer api = new ApiServer(0);

    public TestServer() {
        api.start();
        App.syncBaseUrl = api.baseUrl();
    }

    public void stop() {
        api.stop();
    }

    /** Sets the renewal date (yyyyMMdd) of the account with this login: future is paid, past is expired. */
    public void setPaid(String login, String renewalDate) throws JSONException {
        api.findByLogin(login).info.put("rdt", renewalDate);
    }
}
