package unnamed;

/**
 * Stand-in for the support library's ActivityCompat.OnRequestPermissionsResultCallback (the name
 * is the one the code gives it): receives the answer to a permission request.
 */
public interface dr {
  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
