/**
 * Declares two native methods, one turning off a drive-not-ready message and a static one
 * converting a path to short form; both need their native library loaded.
 */
public class hlcDriveNotReady {

	public native void turnOffDriveNotReadyMessage();

	public static native String longToShortPath(String path);
}
