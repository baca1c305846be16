/*
 * Finds the registrable domain of a host name using suffix rules, wildcard rules ("*.x") and
 * exception rules. Rules and exceptions are stored as keys in ConcurrentHashMaps and used as
 * concurrent sets. isPublicSuffix reports a name as a public suffix when no registrable domain can
 * be found for it.
 */
package net.torvaza;

import java.net.IDN;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.Args;

public final class PublicSuffixMatcher
  {
    private final Map<String, String> rules;
    private final Map<String, String> exceptions;

    public PublicSuffixMatcher(Collection<String> rules, Collection<String> exceptions)
      {
        Args.notNull(rules, "Domain suffix rules");
        // Duplicate rules collapse into one key, and a null element throws NullPointerException
        // because ConcurrentHashMap rejects null keys.
        this.rules = new ConcurrentHashMap<String, String>(rules.size());

        for (String rule : rules)
          {
            this.rules.put(rule, rule);
          }

        if (exceptions != null)
          {
            this.exceptions = new ConcurrentHashMap<String, String>(exceptions.size());

            for (String exception : exceptions)
              {
                this.exceptions.put(exception, exception);
              }
          }
        else
          {
            this.exceptions = null;
          }
      }

    public String getRegistrableDomain(String domain)
      {
        if (domain == null)
          {
            return null;
          }
        if (domain.startsWith("."))
          {
            return null;
          }

        // Locale.ROOT avoids locale-specific case mapping such as the Turkish dotted i.
        domain = domain.toLowerCase(Locale.ROOT);
        String segment = domain;
        String result = null;

        while (segment != null)
          {
            if (exceptions != null && exceptions.containsKey(IDN.toUnicode(segment)))
              {
                return segment;
              }
            if (rules.containsKey(IDN.toUnicode(segment)))
              {
                break;
              }

            int nextdot = segment.indexOf('.');
            String nextSegment = nextdot != -1 ? segment.substring(nextdot + 1) : null;

            if (nextSegment != null && rules.containsKey("*." + IDN.toUnicode(nextSegment)))
              {
                break;
              }
            // A single-label segment never becomes a result, so a bare "com" with rule "com"
            // returns null.
            if (nextdot != -1)
              {
                result = segment;
              }
            segment = nextSegment;
          }

        return result;
      }

    /**
     * True for "com" or ".com" and false for "example.com". Any single-label name also gives true,
     * because getRegistrableDomain returns null for it.
     */
    public boolean isPublicSuffix(String domain)
      {
        if (domain == null)
          {
            return false;
          }
        if (domain.startsWith("."))
          {
            domain = domain.substring(1);
          }

        String domainRoot = getRegistrableDomain(domain);

        return domainRoot == null;
      }
  }
