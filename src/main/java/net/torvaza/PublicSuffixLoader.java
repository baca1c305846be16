/*
 * Lazily builds one shared PublicSuffixMatcher from a bundled classpath resource using
 * double-checked locking on a volatile field. A missing resource gives a fallback matcher with
 * only the rule "com". An IOException is logged and leaves the field null, so that call returns
 * null and a later call tries again.
 */
package net.torvaza;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;

import app.logging.DebugLogger;
import org.apache.http.Consts;
import org.apache.http.util.Args;

public abstract class PublicSuffixLoader
  {
    private static volatile PublicSuffixMatcher instance;

    public static PublicSuffixMatcher getDefaultMatcher()
      {
        // The unsynchronized check skips locking once the field is set. Because the field is
        // volatile, other threads see a fully built matcher.
        if (instance == null)
          {

            synchronized (PublicSuffixLoader.class)
              {
                // Checked again under the lock because another thread may have finished loading
                // while this one waited.
                if (instance == null)
                  {
                    URL url = PublicSuffixLoader.class.getResource("/mozilla/public-suffix-list.txt");

                    if (url != null)
                      {
                        try
                          {
                            instance = loadFromUrl(url);
                          }
                        catch (IOException loadExc)
                          {
                            DebugLogger logger = new DebugLogger(PublicSuffixLoader.class);

                            if (logger.isWarnEnabled())
                              {
                                logger.warnWithThrowable("Failure loading public suffix list from default resource", loadExc);
                              }
                          }
                      }
                    else
                      {
                        // A null exceptions collection is accepted by the matcher and disables
                        // exception checks.
                        instance = new PublicSuffixMatcher(Arrays.asList("com"), null);
                      }
                  }
              }
          }

        return instance;
      }

    private static PublicSuffixMatcher loadFromStream(InputStream inStream) throws IOException
      {
        PublicSuffixListParser listParser = new PublicSuffixListParser();
        // Decoding as UTF-8 keeps Unicode rule text intact, so it can match the IDN.toUnicode keys
        // the matcher looks up.
        PublicSuffixData publicSuffixList = listParser.parse(new InputStreamReader(inStream, Consts.UTF_8));

        return new PublicSuffixMatcher(publicSuffixList.getRules(), publicSuffixList.getExceptions());
      }

    public static PublicSuffixMatcher loadFromUrl(URL url) throws IOException
      {
        Args.notNull(url, "URL");

        InputStream inStream = url.openStream();

        try
          {
            return loadFromStream(inStream);
          }
        finally
          {
            // Closing in finally releases the stream even when parsing throws.
            inStream.close();
          }
      }
  }
