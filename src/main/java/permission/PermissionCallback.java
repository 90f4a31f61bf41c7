/*
 * Reports the outcome of a permission request: either all granted, or each permission that was
 * denied.
 */
package permission;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied(String permission);
}
