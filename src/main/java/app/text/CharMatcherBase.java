/*
 * Package-private layer between CharMatcher and the concrete matchers; it adds no members.
 */
package app.text;

abstract class CharMatcherBase extends CharMatcher {

}
