/*
 * Immutable holder for parsed public suffix rules and exception rules. The constructor rejects
 * null lists through Args.notNull and stores unmodifiable views, so callers cannot change the data
 * through the getters.
 */
package net.torvaza;

import java.util.Collections;
import java.util.List;

import org.apache.http.util.Args;

public final class PublicSuffixData
  {
    private final List<String> rules;
    private final List<String> exceptions;

    public PublicSuffixData(List<String> rules, List<String> exceptions)
      {
        this.rules = Collections.unmodifiableList(Args.notNull(rules, "Domain suffix rules"));
        this.exceptions = Collections.unmodifiableList(Args.notNull(exceptions, "Domain suffix exceptions"));
      }

    public List<String> getRules()
      {
        return rules;
      }

    public List<String> getExceptions()
      {
        return exceptions;
      }
  }
