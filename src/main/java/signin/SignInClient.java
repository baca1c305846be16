package signin;

import app.signin.SignInCallbacks;

/**
 * A sign-in API client.
 */
public interface SignInClient extends googleapi.Api.Client {

  /**
   * Starts sign-in.
   *
   * @param callbacks listener that will receive callbacks when sign in completes
   */
  void signIn(SignInCallbacks callbacks);

  void connect();
}
