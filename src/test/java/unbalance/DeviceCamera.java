package unbalance;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The device's part of the camera: takePicture delivers the JPEG a test put in s_jpeg. */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera
{
	public static byte[] s_jpeg;

	@RealObject Camera m_real;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
	{
		if (jpeg != null) jpeg.onPictureTaken(s_jpeg, m_real);
	}
}
