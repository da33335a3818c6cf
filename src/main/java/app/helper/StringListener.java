/*
 * Listener that receives a single string result through onResult.
 */
package app.helper;

public interface StringListener {
    void onResult(String valueStr);
}
