/*
 * Immutable HTTP header with a required name and an optional raw value; getElements splits that
 * value into elements through HeaderElementParser's default parser, and toString renders the
 * header with the library's BasicLineFormatter.
 */
package app.http.header;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

import org.apache.http.message.BasicLineFormatter;

import org.apache.http.util.Args;

import java.io.Serializable;

public class BasicHeaderElement implements Header, Cloneable, Serializable {
    private final String name;
    private final String value;

    public BasicHeaderElement(String name, String value) {
        this.name = (String) Args.notNull(name, "Name");
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public HeaderElement[] getElements() {
        // A null value gives an empty array without parsing; a non-null value is parsed again on
        // every call, and the result is not kept.
        return this.value != null ? HeaderElementParser.parse(this.value, null) : new HeaderElement[0];
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return BasicLineFormatter.INSTANCE.formatHeader(null, this).toString();
    }
}
