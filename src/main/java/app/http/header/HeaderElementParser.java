/*
 * Parses a header value made of comma-separated elements into HeaderElement objects, where each
 * element is a name with an optional =value followed by semicolon-separated name=value parameters.
 * parse wraps a string in a buffer and cursor and hands them to parseElements, which calls
 * parseHeaderElement until the cursor reaches the end. parseHeaderElement reads the leading pair
 * with parseNameValuePair and, if that pair did not end at a comma, reads the parameters with
 * parseParameters. All steps share one cursor, and each step moves it past the delimiter it
 * stopped at, so the character just before the cursor tells the caller what ended the last pair.
 */
package app.http.header;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.HeaderValueParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.message.TokenParser;

import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

import java.util.ArrayList;
import java.util.BitSet;

public class HeaderElementParser implements HeaderValueParser {
    public static final HeaderElementParser INSTANCE = new HeaderElementParser();
    public static final HeaderElementParser DEFAULT = new HeaderElementParser();
    /**
     * Names stop at '=', ';' or ',' (char codes 61, 59, 44), so a bare name such as "gzip" in
     * "gzip;q=1" ends at the semicolon.
     */
    private static final BitSet NAME_TERMINATORS = TokenParser.INIT_BITSET(61, 59, 44);
    /**
     * Values stop only at ';' or ',', so a value may itself contain '='.
     */
    private static final BitSet VALUE_TERMINATORS = TokenParser.INIT_BITSET(59, 44);
    private final TokenParser tokenParser = TokenParser.INSTANCE;

    public HeaderElementParser() {
    }

    /**
     * When parser is null, the shared DEFAULT instance does the work; a null value fails
     * Args.notNull with an IllegalArgumentException.
     */
    public static HeaderElement[] parse(String value, HeaderValueParser parser) {
        Args.notNull(value, "Value");
        CharArrayBuffer buffer = new CharArrayBuffer(value.length());
        buffer.append(value);
        ParserCursor cursor = new ParserCursor(0, value.length());
        return (parser != null ? parser : DEFAULT).parseElements(buffer, cursor);
    }

    @Override
    public HeaderElement parseHeaderElement(CharArrayBuffer buffer, ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        NameValuePair nvp = this.parseNameValuePair(buffer, cursor);
        NameValuePair[] params = null;
        // parseNameValuePair has already stepped past its delimiter, so pos-1 holds that
        // delimiter: ',' means this element has no parameters, while ';' starts a list. For "a=1;
        // q=2, b", the pair a=1 ends at ';', so q=2 is read as a parameter, and b becomes the next
        // element.
        if(!cursor.atEnd() && buffer.charAt(cursor.getPos() - 1) != 44) {
            params = this.parseParameters(buffer, cursor);
        }

        return this.createHeaderElement(nvp.getName(), nvp.getValue(), params);
    }

    @Override
    public HeaderElement[] parseElements(CharArrayBuffer buffer, ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        ArrayList elements = new ArrayList();

        // Each parseHeaderElement call consumes at least one character when not at the end,
        // because parseNameValuePair always steps past the delimiter it reads, so this loop
        // terminates.
        while(!cursor.atEnd()) {
            HeaderElement element = this.parseHeaderElement(buffer, cursor);
            // empty elements are skipped
            if(element.getName().length() != 0 || element.getValue() != null) {
                elements.add(element);
            }
        }

        return (HeaderElement[])elements.toArray(new HeaderElement[elements.size()]);
    }

    /**
     * Overridable factory hook; parseHeaderElement builds every element through it.
     */
    protected HeaderElement createHeaderElement(String name, String value, NameValuePair[] params) {
        return new ParametrizedHeaderElement(name, value, params);
    }

    /**
     * Overridable factory hook for pairs that have a delimiter after the name.
     */
    protected NameValuePair createNameValuePair(String name, String value) {
        return new BasicNameValuePair(name, value);
    }

    public NameValuePair parseNameValuePair(CharArrayBuffer buffer, ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        String name = this.tokenParser.parseToken(buffer, cursor, NAME_TERMINATORS);
        if(cursor.atEnd()) {
            return new BasicNameValuePair(name, (String)null);
        } else {
            // The character after the name is consumed whatever it is; anything other than '='
            // (that is, ';' or ',') means the name carries no value.
            int valueChar = buffer.charAt(cursor.getPos());
            cursor.updatePos(cursor.getPos() + 1);
            if(valueChar != 61) {
                return this.createNameValuePair(name, (String)null);
            } else {
                String value = this.tokenParser.parseValue(buffer, cursor, VALUE_TERMINATORS);
                // Step past the ';' or ',' that ended the value so that callers can inspect it at
                // pos-1; at the end of input there is none to skip.
                if(!cursor.atEnd()) {
                    cursor.updatePos(cursor.getPos() + 1);
                }

                return this.createNameValuePair(name, value);
            }
        }
    }

    /**
     * Reads pairs until the end of input or until a pair ends at ',', leaving the cursor just
     * after that comma, where the next element starts.
     */
    public NameValuePair[] parseParameters(CharArrayBuffer buffer, ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        this.tokenParser.skipWhiteSpace(buffer, cursor);
        ArrayList params = new ArrayList();

        while(!cursor.atEnd()) {
            NameValuePair param = this.parseNameValuePair(buffer, cursor);
            params.add(param);
            // a comma ends the parameters of the current element
            if(buffer.charAt(cursor.getPos() - 1) == 44) {
                break;
            }
        }

        return (NameValuePair[])params.toArray(new NameValuePair[params.size()]);
    }
}
