package cn.org.bjca.anysign.android.api.core.domain;

/** Build-wide switches of the SDK. */
public class AnySignBuild {

	/** Certificate algorithm named in the sign request ("RSA" or "SM2"). */
	public static String Default_Cert_EncAlg = "RSA";

	/** CameraActivity checks faces with Android's FaceDetector when true, else with the SDK's own detector. */
	public static boolean useSysBuiltInFaceDetecion = false;
}
