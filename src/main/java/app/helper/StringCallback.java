/*
 * Callback that receives a single string result through onResult.
 */
package app.helper;

public interface StringCallback {
    void onResult(String valueStr);
}
