package server;

import com.renlavel.App;

import org.json.JSONException;
import org.junit.rules.ExternalResource;

/**
 * The replacement server for one test, as a JUnit rule: before the test it starts on a free
 * loopback port, with the app's base URL pointed at it, and after the test it stops. A test that
 * needs a server for only part of its run calls before and after itself. setPaid lives here,
 * among the tests, as the only way to make an account paid.
 */
public class TestServer extends ExternalResource {
    public final ApiServer api = new ApiServer(0);

    @Override
    public void before() {
        api.start();
        App.syncBaseUrl = api.baseUrl();
    }

    @Override
    public void after() {
        api.stop();
    }

    /** Sets the renewal date (yyyyMMdd) of the account with this login: future is paid, past is expired. */
    public void setPaid(String login, String renewalDate) throws JSONException {
        api.findByLogin(login).info.put("rdt", renewalDate);
    }
}
