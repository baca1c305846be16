/*
 * Empty package-private abstract class with no members.
 */
package app.plus.client;

abstract class PlusBase {
}
