/*
 * Declares the Java entry points of a native engine. Every method is static and native, so all the
 * work happens in the library loaded below. Image data crosses the boundary as int or byte arrays
 * with an explicit width and height, and results come back as strings, numbers or arrays.
 */
package unbalance;

public class tesoueng{

	public native static void nativeInit(String path);

	public native static void TestJNI(Object obj, TesouObject tesou);
	public native static float GetProgress(Object obj);
	public native static String DoTesouProcEx(
			Object obj, TesouObject tesou,
			String baseresource_path,
			int img_w, int img_h,
			int viewer_w);
	public native static String DoTesou(
			int buff[],
			int img_w, int img_h,
			int viewer_w,
			String baseresource_path);
	public native static String DoTesouProc(String dno);

	public native static void SetBitmapData(
			int buff[],
			int img_w, int img_h);
	public native static void SetBitmapDataByte(
			byte buff[],
			int img_w, int img_h);
	public native static void SetYUVData(
			byte buff[],
			int img_w, int img_h);
	public native static void GetRect();
	public native static void ChangeFilePermission(
			String path);
	public native static void CreateSaveTesouDir(
			String path);
	// gray
	public native static void GetGrayImage(
			int buff[]);
	public native static int GetGrayImageW();
	public native static int GetGrayImageH();
	public native static int GetGrayImageSize();

	public native static String getKey();
	public native static void GetLineData(int Idx, int Size, float LineXY[]);
	public native static int GetFCheckNo();
	public native static int GetCalcTesouTime();
	public native static void ObjectFree();

	static {
		// Runs once when the class is first initialized, before any native method here can be
		// called. On Android it loads libtesoueng.so and throws UnsatisfiedLinkError if the
		// library is absent.
		System.loadLibrary("tesoueng");
	}

	public native static boolean isRev();
}
