package app.sync;

/**
 * Exception thrown when the server answers a sync with payment required.
 */
public class PaymentRequiredException extends Exception {
}
