/*
 * Value object for one header element: a required name, an optional value and a parameter array
 * that is never null, since a null array becomes an empty one. The constructor stores the caller's
 * array as given, while getParameters returns a copy; lookup by name ignores case. equals and
 * hashCode both cover name, value and parameters in order, and toString renders them as
 * name=value; p1; p2.
 */
package app.http.header;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

public class ParametrizedHeaderElement implements HeaderElement, Cloneable {
    private final String name;
    private final String value;
    private final NameValuePair[] params;

    public ParametrizedHeaderElement(String name, String value) {
        this(name, value, null);
    }

    public ParametrizedHeaderElement(String name, String value, NameValuePair[] params) {
        this.name = (String)Args.notNull(name, "Name");
        this.value = value;
        if (params != null) {
            this.params = params;
        } else {
            this.params = new NameValuePair[0];
        }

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
    public NameValuePair[] getParameters() {
        // Returns a clone of the array, so callers cannot replace or reorder the stored entries;
        // the pair objects themselves are shared.
        return (NameValuePair[])this.params.clone();
    }

    @Override
    public NameValuePair getParameterByName(String name) {
        Args.notNull(name, "Name");
        NameValuePair[] paramArray = this.params;
        int count = paramArray.length;

        for(int i = 0; i < count; ++i) {
            NameValuePair param = paramArray[i];
            // Matching ignores case, so "Q" finds "q"; with duplicate names the first in array
            // order wins, and null is returned when none match.
            if (param.getName().equalsIgnoreCase(name)) {
                return param;
            }
        }

        return null;
    }

    @Override
    public NameValuePair getParameter(int index) {
        // An index outside 0..count-1 throws ArrayIndexOutOfBoundsException.
        return this.params[index];
    }

    @Override
    public int getParameterCount() {
        return this.params.length;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object instanceof ParametrizedHeaderElement) {
            ParametrizedHeaderElement that = (ParametrizedHeaderElement)object;
            // LangUtils.equals compares the arrays element by element in order, so the same
            // parameters in a different order are unequal; value may be null on either side.
            return !this.name.equals(that.name) ? false : (!LangUtils.equals(this.value, that.value) ? false : LangUtils.equals(this.params, that.params));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds name, value and then each parameter into the hash in array order, matching exactly
        // what equals compares.
        int hash = 17;
        hash = LangUtils.hashCode(hash, this.name);
        hash = LangUtils.hashCode(hash, this.value);
        NameValuePair[] arr = this.params;
        int len = arr.length;

        for(int i = 0; i < len; ++i) {
            NameValuePair element = arr[i];
            hash = LangUtils.hashCode(hash, element);
        }

        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares this parameter array.
        return super.clone();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.name);
        if(this.value != null) {
            buf.append("=");
            buf.append(this.value);
        }

        NameValuePair[] paramArray = this.params;
        int count = paramArray.length;

        for(int i = 0; i < count; ++i) {
            NameValuePair param = paramArray[i];
            buf.append("; ");
            // Each parameter is rendered by its own toString; for BasicNameValuePair, name gzip
            // with null value and parameter q=0.5 gives "gzip; q=0.5".
            buf.append(param);
        }

        return buf.toString();
    }
}
