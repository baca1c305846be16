/*
 * Static sign-in definitions: two Api objects, each pairing a name with a client builder and its
 * own client key, plus the profile and email scopes. The public api builds clients through
 * SignInClientBuilder, while the package-private internalApi uses DisabledClientBuilder, whose
 * buildClient always throws.
 */
package signin;

import com.google.android.gms.common.api.Scope;

/** Sign-in API definitions, client keys and scopes. */
public abstract class SignInApi {

  public static final googleapi.Api.ClientKey clientKey =
          new googleapi.Api.ClientKey();

  public static final googleapi.Api.ClientKey internalClientKey =
          new googleapi.Api.ClientKey();

  public static final googleapi.Api.ClientBuilder clientBuilder =
      new SignInClientBuilder();

  static final googleapi.Api.ClientBuilder internalClientBuilder =
      new DisabledClientBuilder();

  /** The "profile" scope. */
  public static final Scope profileScope = new Scope("profile");

  /** The "email" scope. */
  public static final Scope emailScope = new Scope("email");

  /** The sign-in API definition. */
  public static final googleapi.Api api =
          new googleapi.Api(
                  "SignIn.API",
                  clientBuilder,
                  clientKey);

  /**
   * Declared after its builder and key because static fields initialize in textual order; placed
   * earlier, it would receive nulls.
   */
  static final googleapi.Api internalApi =
          new googleapi.Api(
                  "SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
