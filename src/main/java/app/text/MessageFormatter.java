/*
 * Fills each %s in order with the string form of the next argument, with null becoming "null", and
 * appends arguments beyond the placeholders as " [a, b]"; placeholders beyond the arguments stay
 * as a literal %s. The args array is overwritten in place with those strings.
 */
package app.text;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lenient "%s" template formatting; arguments left over are appended in square brackets.
 */
public abstract class MessageFormatter {
  public static String lenientFormat(
          String template, Object... args) {
    for (int passpt = 0; passpt < args.length; ++passpt) {
      Object arg = args[passpt];

      args[passpt] = arg == null
              ? "null"
              : callToString(arg);
    }

    // Sized for the template plus about 16 chars per argument to limit regrowth.
    StringBuilder blbufr = new StringBuilder(template.length() + 16 * args.length);

    int tmpltx = 0, sarrx = 0, argcnt = 0;
    // Stops when arguments or placeholders run out, whichever comes first. Example: ("a %s b %s",
    // 1) gives "a 1 b %s", and ("x %s", 1, 2) gives "x 1 [2]".
    while (sarrx < args.length && (argcnt = template.indexOf("%s", tmpltx)) != -1) {

      char[] cb = new char[Math.max(argcnt - tmpltx, 0)];
      template.getChars(tmpltx, argcnt, cb, 0);

      String blk = String.valueOf(cb);
      blbufr.append(blk);
      blbufr.append(args[sarrx]);

      tmpltx = (argcnt) + 2 /*'%','s'*/;
      sarrx++;
    }

    int tlen = template.length() - tmpltx;
    char[] cb = new char[Math.max(tlen, 0)];
    template.getChars(tmpltx, template.length(), cb, 0);


    String blk = String.valueOf(cb);

    blbufr.append(blk);

    if (sarrx < args.length) {

      blbufr.append(" [");
      blbufr.append(args[sarrx]);
      for (int i = sarrx + 1; i < args.length; i++) {
        blbufr.append(", ");
        blbufr.append(args[i]);
      }
      blbufr.append(']');
    }

    return blbufr.toString();
  }

  /**
   * A toString that throws is logged as a WARNING through java.util.logging and replaced by text
   * naming the object's class, identity hash and exception class, so one bad argument cannot abort
   * formatting.
   */
  private static String callToString(Object o) {
    try {
      return o.toString();
    } catch (Exception e) {

      String objectToString = o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));

      Logger.getLogger("com.google.common.base.Strings")
              .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                      "Exception during lenientFormat for " + objectToString, e);
      return "<" + objectToString + " threw " + e.getClass().getName() + ">";
    }
  }

}
