/*
 * Turns public suffix list text into rule and exception lists. It reads one entry per line, skips
 * blank and "//" comment lines, strips one leading dot and sorts lines starting with "!" into the
 * exceptions.
 */
package net.torvaza;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class PublicSuffixListParser
  {
    // Reads one line, keeping only the text before the first whitespace.
    // Returns false at end of input or when the kept text exceeds 256 characters.
    private boolean readLine(Reader reader, StringBuilder builder) throws IOException
      {
        builder.setLength(0);
        boolean hitWhitespace = false;
        int i;

        for (; ;)
          {
            i = reader.read();
            char c = (char) i;
            if (i == -1 || c == '\n')
              {
                break;
              }
            // Carriage returns count as whitespace, so CRLF line endings leave no trailing '\r' in
            // the entry.
            if (Character.isWhitespace(c))
              {
                hitWhitespace = true;
              }
            if (!hitWhitespace)
              {
                builder.append(c);
              }
            // Only kept text counts towards the limit: after whitespace the builder stops growing,
            // so a long trailing comment cannot cause the overflow.
            if (builder.length() > 256)
              {
                return false;
              }
          }

        // A last line with no trailing newline still leaves its text in the builder, even though
        // this returns false.
        return i != -1;
      }

    public PublicSuffixData parse(Reader reader) throws IOException
      {
        List<String> rules = new ArrayList<String>();
        List<String> exceptions = new ArrayList<String>();

        BufferedReader bufReader = new BufferedReader(reader);
        StringBuilder builder = new StringBuilder(256);
        boolean more = true;

        while (more)
          {
            // The builder is processed even when more is false, so a final unterminated line is
            // kept. A false result caused by the overflow limit ends parsing once that line has
            // been handled.
            more = readLine(bufReader, builder);
            String line = builder.toString();

            if (line.isEmpty())
              {
                continue;
              }
            if (line.startsWith("//"))
              {
                continue;
              }
            // For example ".com" becomes "com". The dot is stripped before the "!" test, so ".!x"
            // becomes exception "x".
            if (line.startsWith("."))
              {
                line = line.substring(1);
              }

            boolean isException = line.startsWith("!");

            if (isException)
              {
                line = line.substring(1);
              }
            if (isException)
              {
                exceptions.add(line);
              }
            else
              {
                rules.add(line);
              }
          }

        return new PublicSuffixData(rules, exceptions);
      }
  }
