/*
 * Callback receiving the overall grant outcome plus the last request's arrays.
 */
package a.permmission6;

public interface OnPermmissionResult {
    public void OnPermmission(boolean access, String[] permissions, int[] grantResults);
}
